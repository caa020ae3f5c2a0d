/*
 * Adds the ESC GS P 4 vertical position as two little-endian bytes.
 */
package com.starmicronics.starioextension;

import java.util.List;

class PageModeVerticalCommands {
    static void appendPageModeVerticalAbsolutePosition(List<byte[]> commandList, int position) {
        // Clamped to 0-65535, so 70000 sends 65535.
        position = Math.max(0, Math.min(position, 0xffff));
        commandList.add(new byte[]{0x1b, 0x1d, 0x50, 0x34, (byte) position, (byte) (position >> 8)}); // ESC GS P 4 nL nH
    }
}
