package com.starmicronics.starioextension;

import java.util.List;

class DocumentCommands {
    static void beginDocument(List<byte[]> commandList) {
        commandList.add(new byte[]{0x1b, 0x1d, 0x03, 0x03, 0x00, 0x00}); // ESC GS ETX 3 0 0: document start
    }
}
