/*
 * Builds one ESC D command that sets tab stops from the positions, ended by a 0 byte.
 */
package com.starmicronics.starioextension;

import java.util.List;

class HorizontalTabPositionCommand {
    static void append(List<byte[]> commandList, int[] positions) {
        // Two header bytes, one per position, and the terminator; the last byte is never written,
        // so it stays 0, and an empty array sends ESC D NUL.
        byte[] command = new byte[positions.length + 3]; // ESC D n1 ... nk NUL
        command[0] = 0x1B;
        command[1] = 0x44;
        for (int i = 0; i < positions.length; i++) {
            // Each position keeps only its low eight bits, so 260 is sent as 4.
            command[i + 2] = (byte) positions[i];
        }
        commandList.add(command);
    }
}
