package com.starmicronics.starioextension;

import java.util.List;

class QrCodeCommands {
    // ESC GS y S 0/1/2: model, level, cell; ESC GS y D 1 0 nL nH data; ESC GS y P print
    static void appendQrCode(List<byte[]> commandList, byte[] data, ICommandBuilder.QrCodeModel model, ICommandBuilder.QrCodeLevel level, int cell) {
        commandList.add(new byte[]{0x1b, 0x1d, 0x79, 0x53, 0x30, (byte) (model.ordinal() + 1)});
        commandList.add(new byte[]{0x1b, 0x1d, 0x79, 0x53, 0x31, (byte) level.ordinal()});
        commandList.add(new byte[]{0x1b, 0x1d, 0x79, 0x53, 0x32, (byte) Math.max(1, Math.min(cell, 8))});
        commandList.add(new byte[]{0x1b, 0x1d, 0x79, 0x44, 0x31, 0x00, (byte) data.length, (byte) (data.length >> 8)});
        commandList.add(data.clone());
        commandList.add(new byte[]{0x1b, 0x1d, 0x79, 0x50});
    }
}
