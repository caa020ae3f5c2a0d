/*
 * Appends ESC RS m with the BlackMarkType ordinal as n: Invalid 0, Valid 1, ValidWithDetection 2.
 */
package com.starmicronics.starioextension;

import java.util.List;

class BlackMarkCommands {
    static void appendBlackMark(List<byte[]> commandList, ICommandBuilder.BlackMarkType blackMarkType) {
        commandList.add(new byte[]{0x1b, 0x1e, 0x6d, (byte) blackMarkType.ordinal()}); // ESC RS m n
    }
}
