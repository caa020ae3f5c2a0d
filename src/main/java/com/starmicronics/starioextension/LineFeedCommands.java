/*
 * Feeds lines with ESC a, at most 127 per command: 300 sends 127, 127, then 46, and zero or less
 * sends nothing.
 */
package com.starmicronics.starioextension;

import java.util.List;

class LineFeedCommands {
    static void appendLineFeeds(List<byte[]> commandList, int lineCount) {
        for (; lineCount > 0; lineCount -= 127) {
            commandList.add(new byte[]{0x1b, 0x61, (byte) Math.min(lineCount, 127)}); // ESC a n
        }
    }
}
