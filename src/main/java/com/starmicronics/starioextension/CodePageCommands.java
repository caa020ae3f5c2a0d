package com.starmicronics.starioextension;

import java.util.List;

class CodePageCommands {
    // ESC GS t n, n in the order of CodePageType; UTF8 is selected by ESC GS ) U 02 00 30 01
    private static final int[] CODES = {1, 2, 4, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 32, 33, 34, -1, 255};

    static void appendCodePage(List<byte[]> commandList, ICommandBuilder.CodePageType codePageType) {
        if (codePageType == ICommandBuilder.CodePageType.UTF8) {
            commandList.add(new byte[]{0x1b, 0x1d, 0x29, 0x55, 0x02, 0x00, 0x30, 0x01});
        } else {
            commandList.add(new byte[]{0x1b, 0x1d, 0x74, (byte) CODES[codePageType.ordinal()]});
        }
    }
}
