package com.starmicronics.starioextension;

import java.util.List;

class Pdf417Commands {
    // ESC GS x S 0/1/2/3: size (rows, columns), level, module width, aspect; ESC GS x D data; ESC GS x P print
    static void appendPdf417(List<byte[]> commandList, byte[] data, int rows, int columns, ICommandBuilder.Pdf417Level level, int module, int aspect) {
        commandList.add(new byte[]{0x1b, 0x1d, 0x78, 0x53, 0x30, 0x01, (byte) rows, (byte) columns});
        commandList.add(new byte[]{0x1b, 0x1d, 0x78, 0x53, 0x31, (byte) level.ordinal()});
        commandList.add(new byte[]{0x1b, 0x1d, 0x78, 0x53, 0x32, (byte) Math.max(1, Math.min(module, 10))});
        commandList.add(new byte[]{0x1b, 0x1d, 0x78, 0x53, 0x33, (byte) Math.max(1, Math.min(aspect, 10))});
        commandList.add(new byte[]{0x1b, 0x1d, 0x78, 0x44, (byte) data.length, (byte) (data.length >> 8)});
        commandList.add(data.clone());
        commandList.add(new byte[]{0x1b, 0x1d, 0x78, 0x50});
    }
}
