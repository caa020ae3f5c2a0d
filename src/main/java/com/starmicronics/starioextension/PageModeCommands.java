package com.starmicronics.starioextension;

import android.graphics.Rect;

import java.util.List;

class PageModeCommands {
    // ESC GS P 0: page mode; ESC GS P 3 x y dx dy: print region in dots; then the direction
    static void beginPageMode(List<byte[]> commandList, Rect printAreaInDots, ICommandBuilder.BitmapConverterRotation rotation) {
        int x = printAreaInDots.left, y = printAreaInDots.top, dx = printAreaInDots.width(), dy = printAreaInDots.height();
        commandList.add(new byte[]{0x1b, 0x1d, 0x50, 0x30});
        commandList.add(new byte[]{0x1b, 0x1d, 0x50, 0x33, (byte) x, (byte) (x >> 8), (byte) y, (byte) (y >> 8),
                (byte) dx, (byte) (dx >> 8), (byte) dy, (byte) (dy >> 8)});
        PageModeRotationCommands.appendPageModeRotation(commandList, rotation);
    }
}
