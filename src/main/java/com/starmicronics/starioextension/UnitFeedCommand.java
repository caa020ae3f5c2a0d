/*
 * Adds one ESC J n feed with unit clamped to 0-255, so 300 sends 255.
 */
package com.starmicronics.starioextension;

import java.util.List;

class UnitFeedCommand {
    static void append(List<byte[]> commandList, int unit) {
        commandList.add(new byte[]{0x1B, 0x4A, (byte) Math.max(0, Math.min(255, unit))}); // ESC J n
    }
}
