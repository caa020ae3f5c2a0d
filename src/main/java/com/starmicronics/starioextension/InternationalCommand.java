package com.starmicronics.starioextension;

import java.util.List;

class InternationalCommand {
    static void append(List<byte[]> commandList, ICommandBuilder.InternationalType internationalType) {
        // ESC R n: USA (0) to Korea (13) in enum order; ESC/POS has no Ireland or Legal set.
        if (internationalType.ordinal() <= ICommandBuilder.InternationalType.Korea.ordinal()) {
            commandList.add(new byte[]{0x1B, 0x52, (byte) internationalType.ordinal()});
        }
    }
}
