/*
 * Appends ESC R with Legal mapped to 64 and every other type sent as its ordinal, so Korea sends
 * 13 and Ireland 14.
 */
package com.starmicronics.starioextension;

import java.util.List;

class InternationalCommands {
    static void appendInternational(List<byte[]> commandList, ICommandBuilder.InternationalType internationalType) {
        int n = (internationalType == ICommandBuilder.InternationalType.Legal) ? 64 : internationalType.ordinal();
        commandList.add(new byte[]{0x1b, 0x52, (byte) n}); // ESC R n
    }
}
