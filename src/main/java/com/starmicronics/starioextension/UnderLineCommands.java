package com.starmicronics.starioextension;

import java.util.List;

class UnderLineCommands {
    static void appendUnderLine(List<byte[]> commandList, boolean enabled) {
        commandList.add(new byte[]{0x1b, 0x2d, (byte) (enabled ? 0x01 : 0x00)}); // ESC - n
    }
}
