package com.starmicronics.starioextension;

import java.util.List;

class EndPageModeCommands {
    static void endPageMode(List<byte[]> commandList) {
        commandList.add(new byte[]{0x1b, 0x1d, 0x50, 0x37}); // ESC GS P 7: print the page, back to standard mode
    }
}
