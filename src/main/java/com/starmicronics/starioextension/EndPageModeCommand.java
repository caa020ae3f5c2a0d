package com.starmicronics.starioextension;

import java.util.List;

class EndPageModeCommand {
    static void append(List<byte[]> commandList) {
        commandList.add(new byte[]{0x0C}); // FF: print the page and return to standard mode
    }
}
