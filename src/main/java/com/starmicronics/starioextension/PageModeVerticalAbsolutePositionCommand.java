package com.starmicronics.starioextension;

import java.util.List;

class PageModeVerticalAbsolutePositionCommand {
    static void append(List<byte[]> commandList, int mm) {
        int dots = mm * 8; // 8 dots per mm at 203 dpi
        commandList.add(new byte[]{0x1D, 0x24, (byte) dots, (byte) (dots >> 8)}); // GS $ nL nH
    }
}
