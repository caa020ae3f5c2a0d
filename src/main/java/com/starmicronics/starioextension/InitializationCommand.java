/*
 * Appends ESC @ for any InitializationType; the argument is not read.
 */
package com.starmicronics.starioextension;

import java.util.List;

class InitializationCommand {
    static void append(List<byte[]> commandList, ICommandBuilder.InitializationType initialization) {
        commandList.add(new byte[]{0x1B, 0x40}); // ESC @
    }
}
