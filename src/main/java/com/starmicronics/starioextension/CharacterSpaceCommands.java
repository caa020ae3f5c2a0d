/*
 * Appends ESC SP with the space clamped to 0..15, a narrower range than CharacterSpaceCommand's;
 * 20 sends 15.
 */
package com.starmicronics.starioextension;

import java.util.List;

class CharacterSpaceCommands {
    static void appendCharacterSpace(List<byte[]> commandList, int space) {
        commandList.add(new byte[]{0x1b, 0x20, (byte) Math.max(0, Math.min(space, 15))}); // ESC SP n
    }
}
