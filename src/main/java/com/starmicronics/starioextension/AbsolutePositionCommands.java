/*
 * Clamps the position to 0..65535 before splitting it low byte first, so -5 sends 0 0 and 70000
 * sends FF FF.
 */
package com.starmicronics.starioextension;

import java.util.List;

class AbsolutePositionCommands {
    static void appendAbsolutePosition(List<byte[]> commandList, int position) {
        position = Math.max(0, Math.min(position, 0xffff));
        commandList.add(new byte[]{0x1b, 0x1d, 0x41, (byte) position, (byte) (position >> 8)}); // ESC GS A nL nH
    }
}
