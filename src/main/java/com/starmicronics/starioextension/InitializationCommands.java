package com.starmicronics.starioextension;

import java.util.List;

class InitializationCommands {
    static void appendInitialization(List<byte[]> commandList, ICommandBuilder.InitializationType initializationType) {
        commandList.add(new byte[]{0x1b, 0x40}); // ESC @
    }
}
