/*
 * Starts page mode with ESC L, then sets the print area from the Rect, then appends the rotation
 * through PageModeRotationCommand, in that order.
 */
package com.starmicronics.starioextension;

import android.graphics.Rect;

import java.util.List;

class BeginPageModeCommand {
    static void append(List<byte[]> commandList, Rect printAreaSize, ICommandBuilder.BitmapConverterRotation rotation) {
        commandList.add(new byte[]{0x1B, 0x4C}); // ESC L
        // Left, top, width and height each go as two bytes, low then high: a left of 300 sends
        // 0x2C then 0x01, and values above 65535 lose their upper bits.
        commandList.add(new byte[]{0x1B, 0x57, // ESC W xL xH yL yH dxL dxH dyL dyH
                (byte) printAreaSize.left, (byte) (printAreaSize.left >> 8),
                (byte) printAreaSize.top, (byte) (printAreaSize.top >> 8),
                (byte) printAreaSize.width(), (byte) (printAreaSize.width() >> 8),
                (byte) printAreaSize.height(), (byte) (printAreaSize.height() >> 8)});
        PageModeRotationCommand.append(commandList, rotation);
    }
}
