/*
 * Builds a QR code from GS ( k commands: model, module size and error level, then the stored data,
 * then print.
 */
package com.starmicronics.starioextension;

import java.util.List;

class QrCodeCommand {
    static void append(List<byte[]> commandList, byte[] data, ICommandBuilder.QrCodeModel model, ICommandBuilder.QrCodeLevel level, int cell) {
        // GS ( k with cn 49: model, module size, error level, store data, print.
        commandList.add(new byte[]{0x1D, 0x28, 0x6B, 0x04, 0x00, 0x31, 0x41, (byte) (model == ICommandBuilder.QrCodeModel.No1 ? 0x31 : 0x32), 0x00});
        // Module size clamps to 1-16.
        commandList.add(new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, (byte) Math.max(1, Math.min(16, cell))});
        commandList.add(new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x45, (byte) (0x30 + level.ordinal())});
        // Counts the three bytes after pL pH plus the data: 300 data bytes give 303, sent as 0x2F
        // then 0x01.
        int length = data.length + 3;
        commandList.add(new byte[]{0x1D, 0x28, 0x6B, (byte) length, (byte) (length >> 8), 0x31, 0x50, 0x30});
        commandList.add(data.clone());
        commandList.add(new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30});
    }
}
