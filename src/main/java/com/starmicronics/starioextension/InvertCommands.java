/*
 * Turns inverted printing on with ESC 4 and off with ESC 5, with no argument byte.
 */
package com.starmicronics.starioextension;

import java.util.List;

class InvertCommands {
    static void appendInvert(List<byte[]> commandList, boolean enabled) {
        commandList.add(new byte[]{0x1b, (byte) (enabled ? 0x34 : 0x35)}); // ESC 4 / ESC 5
    }
}
