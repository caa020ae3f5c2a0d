/*
 * Adds no bytes to the command list for any type.
 */
package com.starmicronics.starioextension;

import java.util.List;

class PaperPresentStatusCommand {
    static void append(List<byte[]> commandList, ICommandBuilder.PaperPresentStatusType type) {
    }
}
