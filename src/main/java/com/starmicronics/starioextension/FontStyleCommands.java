/*
 * Appends ESC RS F with the FontStyleType ordinal, A 0 and B 1, so the enum order sets the byte.
 */
package com.starmicronics.starioextension;

import java.util.List;

class FontStyleCommands {
    static void appendFontStyle(List<byte[]> commandList, ICommandBuilder.FontStyleType fontStyleType) {
        commandList.add(new byte[]{0x1b, 0x1e, 0x46, (byte) fontStyleType.ordinal()}); // ESC RS F n
    }
}
