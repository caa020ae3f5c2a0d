package com.starmicronics.starioextension;

import java.util.List;

/**
 * Appends data bytes as they are; both command sets take them alike.
 */
class ByteCommand {
    static void append(List<byte[]> commandList, byte[] data) {
        commandList.add(data.clone());
    }

    static void append(List<byte[]> commandList, byte data) {
        commandList.add(new byte[]{data});
    }
}
