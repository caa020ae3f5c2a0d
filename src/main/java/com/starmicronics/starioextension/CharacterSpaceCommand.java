/*
 * Appends ESC SP with n clamped to 0..255 so it fits one byte; -5 sends 0 and 300 sends 255.
 */
package com.starmicronics.starioextension;

import java.util.List;

class CharacterSpaceCommand {
    static void append(List<byte[]> commandList, int n) {
        commandList.add(new byte[]{0x1B, 0x20, (byte) Math.max(0, Math.min(255, n))}); // ESC SP n
    }
}
