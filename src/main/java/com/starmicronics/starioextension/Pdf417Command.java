/*
 * Sends a PDF417 symbol as GS ( k commands: the settings first, then the stored data, then the
 * print request.
 */
package com.starmicronics.starioextension;

import java.util.List;

class Pdf417Command {
    static void append(List<byte[]> commandList, byte[] data, int rows, int columns, ICommandBuilder.Pdf417Level level, int width, int height) {
        // GS ( k with cn 48: columns, rows, module width, row height, error level, store data, print.
        commandList.add(new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x30, 0x41, (byte) Math.max(0, Math.min(30, columns))});
        // Columns clamp to 0-30, rows to 0-90, and module width and row height to 2-8, so a width
        // of 1 sends 2.
        commandList.add(new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x30, 0x42, (byte) Math.max(0, Math.min(90, rows))});
        commandList.add(new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x30, 0x43, (byte) Math.max(2, Math.min(8, width))});
        commandList.add(new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x30, 0x44, (byte) Math.max(2, Math.min(8, height))});
        commandList.add(new byte[]{0x1D, 0x28, 0x6B, 0x04, 0x00, 0x30, 0x45, 0x30, (byte) (0x30 + level.ordinal())});
        // Counts the three bytes after pL pH plus the data: 10 data bytes give 13, sent as 13 then
        // 0.
        int length = data.length + 3;
        commandList.add(new byte[]{0x1D, 0x28, 0x6B, (byte) length, (byte) (length >> 8), 0x30, 0x50, 0x30});
        commandList.add(data.clone());
        commandList.add(new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x30, 0x51, 0x30});
    }
}
