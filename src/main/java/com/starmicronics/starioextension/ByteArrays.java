/*
 * Flattens a list of byte arrays into one: computeTotalLength sizes the result, then concatenate
 * copies each array in list order at a running offset, so an empty list yields a zero-length
 * array.
 */
package com.starmicronics.starioextension;

import java.util.List;

class ByteArrays {
    static int computeTotalLength(List<byte[]> commands) {
        int total = 0;
        for (byte[] command : commands) total += command.length;
        return total;
    }

    static byte[] concatenate(List<byte[]> commands) {
        int offset = 0;
        byte[] result = new byte[computeTotalLength(commands)];
        for (byte[] command : commands) {
            System.arraycopy(command, 0, result, offset, command.length);
            offset += command.length;
        }
        return result;
    }
}
