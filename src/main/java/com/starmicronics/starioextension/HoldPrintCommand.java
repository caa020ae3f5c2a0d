/*
 * Appends no bytes for any HoldPrintType.
 */
package com.starmicronics.starioextension;

import java.util.List;

class HoldPrintCommand {
    static void append(List<byte[]> commandList, ICommandBuilder.HoldPrintType type) {
    }
}
