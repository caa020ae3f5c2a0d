/*
 * Appends no bytes for any BlackMarkType; commandList is left unchanged.
 */
package com.starmicronics.starioextension;

import java.util.List;

class BlackMarkCommand {
    static void append(List<byte[]> commandList, ICommandBuilder.BlackMarkType type) {
    }
}
