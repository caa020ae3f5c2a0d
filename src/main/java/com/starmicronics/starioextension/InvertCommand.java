/*
 * Appends GS B with n 1 to turn reversed printing on and 0 to turn it off.
 */
package com.starmicronics.starioextension;

import java.util.List;

class InvertCommand {
    static void append(List<byte[]> commandList, boolean invert) {
        commandList.add(new byte[]{0x1D, 0x42, (byte) (invert ? 1 : 0)}); // GS B n
    }
}
