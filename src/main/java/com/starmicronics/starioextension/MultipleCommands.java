/*
 * Sets character size with ESC i, each factor clamped to 1..6 and sent minus one, height first:
 * width 2, height 3 sends 2 then 1.
 */
package com.starmicronics.starioextension;

import java.util.List;

class MultipleCommands {
    static void appendMultiple(List<byte[]> commandList, int width, int height) {
        width = Math.max(1, Math.min(width, 6));
        height = Math.max(1, Math.min(height, 6));
        commandList.add(new byte[]{0x1b, 0x69, (byte) (height - 1), (byte) (width - 1)}); // ESC i n1 n2
    }
}
