/*
 * Adds ESC - n, with n set to 1 for underline on and 0 for off.
 */
package com.starmicronics.starioextension;

import java.util.List;

class UnderLineCommand {
    static void append(List<byte[]> commandList, boolean underline) {
        commandList.add(new byte[]{0x1B, 0x2D, (byte) (underline ? 1 : 0)}); // ESC - n
    }
}
