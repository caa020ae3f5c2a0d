package com.starmicronics.starioextension;

import java.util.List;

class BarcodeCommands {
    // ESC b n1 n2 n3 n4 d... RS: n1 symbology '0'..'8', n2 text and line feed, n3 width mode '1'..'9', n4 height
    static void appendBarcode(List<byte[]> commandList, byte[] barcodeContent, ICommandBuilder.BarcodeSymbology symbology, ICommandBuilder.BarcodeWidth width, int height, boolean showText) {
        height = Math.max(1, Math.min(height, 255));
        commandList.add(new byte[]{
                0x1b, 0x62, (byte) ('0' + symbology.ordinal()), (byte) (showText ? '2' : '1'),
                (byte) ('1' + width.ordinal() % 9), (byte) height
        });
        commandList.add(barcodeContent.clone());
        commandList.add(new byte[]{0x1e});
    }
}
