/*
 * Adds ESC RS A n, where n is the printable area type's ordinal, so reordering that enum changes
 * the byte sent.
 */
package com.starmicronics.starioextension;

import java.util.List;

class PrintableAreaCommands {
    static void appendPrintableArea(List<byte[]> commandList, ICommandBuilder.PrintableAreaType printableAreaType) {
        commandList.add(new byte[]{0x1b, 0x1e, 0x41, (byte) printableAreaType.ordinal()}); // ESC RS A n
    }
}
