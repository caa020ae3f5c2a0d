package com.starmicronics.starioextension;

import java.util.List;

class EndDocumentCommands {
    static void endDocument(List<byte[]> commandList) {
        commandList.add(new byte[]{0x1b, 0x1d, 0x03, 0x04, 0x00, 0x00}); // ESC GS ETX 4 0 0: document end
    }
}
