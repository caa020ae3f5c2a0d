/*
 * Appends no bytes for any LabelType.
 */
package com.starmicronics.starioextension;

import java.util.List;

class LabelCommand {
    static void append(List<byte[]> commandList, ICommandBuilder.LabelType type) {
    }
}
