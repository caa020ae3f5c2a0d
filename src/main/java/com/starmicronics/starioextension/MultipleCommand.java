/*
 * Sets character size with GS !, each factor clamped to 1..8; width minus one goes in the high
 * nibble and height minus one in the low, so width 2, height 3 gives 0x12.
 */
package com.starmicronics.starioextension;

import java.util.List;

class MultipleCommand {
    static void append(List<byte[]> commandList, int width, int height) {
        int w = Math.max(1, Math.min(8, width)) - 1;
        int h = Math.max(1, Math.min(8, height)) - 1;
        commandList.add(new byte[]{0x1D, 0x21, (byte) ((w << 4) | h)}); // GS ! n
    }
}
