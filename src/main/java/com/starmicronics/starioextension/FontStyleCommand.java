/*
 * Appends ESC M with n 1 only for font B; A sends 0.
 */
package com.starmicronics.starioextension;

import java.util.List;

class FontStyleCommand {
    static void append(List<byte[]> commandList, ICommandBuilder.FontStyleType fontStyle) {
        commandList.add(new byte[]{0x1B, 0x4D, (byte) (fontStyle == ICommandBuilder.FontStyleType.B ? 1 : 0)}); // ESC M n
    }
}
