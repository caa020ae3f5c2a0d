/*
 * Sends the alignment's enum ordinal as n, so the enum's declaration order decides the code sent.
 */
package com.starmicronics.starioextension;

import java.util.List;

class AlignmentCommands {
    static void appendAlignment(List<byte[]> commandList, ICommandBuilder.AlignmentPosition alignmentPosition) {
        commandList.add(new byte[]{0x1b, 0x1d, 0x61, (byte) alignmentPosition.ordinal()}); // ESC GS a n
    }
}
