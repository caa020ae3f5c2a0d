/*
 * Feeds lines with LF bytes, one list entry per line.
 */
package com.starmicronics.starioextension;

import java.util.List;

class LineFeedCommand {
    static void append(List<byte[]> commandList) {
        commandList.add(new byte[]{0x0A}); // LF
    }

    /**
     * A count of zero or less appends nothing; 3 adds three separate one-byte entries.
     */
    static void append(List<byte[]> commandList, int count) {
        for (int i = 0; i < count; i++) {
            append(commandList);
        }
    }
}
