/*
 * Appends ESC E with n 1 to turn emphasis on and 0 to turn it off.
 */
package com.starmicronics.starioextension;

import java.util.List;

class EmphasisCommand {
    static void append(List<byte[]> commandList, boolean emphasis) {
        commandList.add(new byte[]{0x1B, 0x45, (byte) (emphasis ? 1 : 0)}); // ESC E n
    }
}
