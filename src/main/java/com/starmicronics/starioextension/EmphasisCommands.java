/*
 * Turns emphasis on with ESC E and off with ESC F, two commands rather than one with an argument.
 */
package com.starmicronics.starioextension;

import java.util.List;

class EmphasisCommands {
    static void appendEmphasis(List<byte[]> commandList, boolean enabled) {
        commandList.add(new byte[]{0x1b, (byte) (enabled ? 0x45 : 0x46)}); // ESC E / ESC F
    }
}
