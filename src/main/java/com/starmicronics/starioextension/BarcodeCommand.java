package com.starmicronics.starioextension;

import android.graphics.Bitmap;

import com.starmicronics.starioextension.ICommandBuilder.BarcodeSymbology;

import java.util.HashMap;
import java.util.List;

class BarcodeCommand {
    static void append(List<byte[]> commandList, byte[] data, BarcodeSymbology symbology, ICommandBuilder.BarcodeWidth width, int height, boolean hri) {
        if (symbology == BarcodeSymbology.Codabar) {
            // ESC/POS cannot take the narrow/wide width modes, so Codabar is drawn and printed as a bitmap.
            CodabarBarcodeEncoder encoder = new CodabarBarcodeEncoder(0);
            encoder.appendCodabarBarcode(data, width);
            Bitmap bitmap = encoder.createBitmap(height, hri);
            if (bitmap != null) {
                BitmapCommand.append(commandList, new PrintSettings(bitmap, false, -1, false, ICommandBuilder.BitmapConverterRotation.Normal), 0, false, false);
            }
            return;
        }
        int m = new HashMap<BarcodeSymbology, Integer>() {{
            put(BarcodeSymbology.UPCA, 65);
            put(BarcodeSymbology.UPCE, 66);
            put(BarcodeSymbology.JAN13, 67);
            put(BarcodeSymbology.JAN8, 68);
            put(BarcodeSymbology.Code39, 69);
            put(BarcodeSymbology.ITF, 70);
            put(BarcodeSymbology.Code93, 72);
            put(BarcodeSymbology.Code128, 73);
        }}.get(symbology);
        byte[] prefix = (symbology == BarcodeSymbology.Code128) ? new byte[]{0x7B, 0x42} : new byte[0]; // "{B": code set B
        commandList.add(new byte[]{0x1D, 0x48, (byte) (hri ? 2 : 0)}); // GS H n
        commandList.add(new byte[]{0x1D, 0x68, (byte) Math.max(1, Math.min(255, height))}); // GS h n
        commandList.add(new byte[]{0x1D, 0x77, (byte) (2 + width.ordinal() % 3)}); // GS w n: 2, 3 or 4 dots as in the width mode
        commandList.add(new byte[]{0x1D, 0x6B, (byte) m, (byte) (prefix.length + data.length)}); // GS k m n
        commandList.add(prefix);
        commandList.add(data.clone());
    }
}
