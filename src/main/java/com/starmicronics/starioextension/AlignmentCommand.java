package com.starmicronics.starioextension;

import java.util.List;

class AlignmentCommand {
    static void append(List<byte[]> commandList, ICommandBuilder.AlignmentPosition alignment) {
        commandList.add(new byte[]{0x1B, 0x61, (byte) alignment.ordinal()}); // ESC a n: 0 left, 1 center, 2 right
    }
}
