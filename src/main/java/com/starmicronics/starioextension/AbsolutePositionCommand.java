/*
 * Adds ESC $ with the position split low byte first: 300 gives nL 0x2C and nH 0x01.
 */
package com.starmicronics.starioextension;

import java.util.List;

class AbsolutePositionCommand {
    static void append(List<byte[]> commandList, int position) {
        commandList.add(new byte[]{0x1B, 0x24, (byte) position, (byte) (position >> 8)}); // ESC $ nL nH
    }
}
