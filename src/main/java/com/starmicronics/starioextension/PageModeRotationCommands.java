package com.starmicronics.starioextension;

import java.util.List;

class PageModeRotationCommands {
    static void appendPageModeRotation(List<byte[]> commandList, ICommandBuilder.BitmapConverterRotation rotation) {
        byte n = new byte[]{0, 1, 3, 2}[rotation.ordinal()]; // Normal, Right90, Left90, Rotate180
        commandList.add(new byte[]{0x1b, 0x1d, 0x50, 0x32, n}); // ESC GS P 2 n
    }
}
