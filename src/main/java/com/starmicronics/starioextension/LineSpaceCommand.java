/*
 * Appends ESC 3 with n clamped to 0..255 so it fits one byte; 400 sends 255.
 */
package com.starmicronics.starioextension;

import java.util.List;

class LineSpaceCommand {
    static void append(List<byte[]> commandList, int n) {
        commandList.add(new byte[]{0x1B, 0x33, (byte) Math.max(0, Math.min(255, n))}); // ESC 3 n
    }
}
