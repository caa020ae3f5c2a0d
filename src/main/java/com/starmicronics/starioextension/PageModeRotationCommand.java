/*
 * Turns a bitmap rotation into the page-mode print direction and adds it as one ESC T n command.
 */
package com.starmicronics.starioextension;

import java.util.List;

class PageModeRotationCommand {
    static void append(List<byte[]> commandList, ICommandBuilder.BitmapConverterRotation rotation) {
        commandList.add(new byte[]{0x1B, 0x54, direction(rotation)}); // ESC T n
    }

    /**
     * Left90 gives 1, Rotate180 gives 2, Right90 gives 3, and anything else gives 0.
     */
    static byte direction(ICommandBuilder.BitmapConverterRotation rotation) {
        switch (rotation) {
            case Left90: return 1;
            case Rotate180: return 2;
            case Right90: return 3;
            default: return 0;
        }
    }
}
