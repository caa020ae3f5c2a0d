/*
 * Splits a feed into ESC J steps of at most 255 each: 600 gives 255, 255 and 90, and zero or less
 * adds nothing.
 */
package com.starmicronics.starioextension;

import java.util.List;

class UnitFeedCommands {
    static void appendUnitFeed(List<byte[]> commandList, int unit) {
        for (; unit > 0; unit -= 255) {
            commandList.add(new byte[]{0x1b, 0x4a, (byte) Math.min(unit, 255)}); // ESC J n
        }
    }
}
