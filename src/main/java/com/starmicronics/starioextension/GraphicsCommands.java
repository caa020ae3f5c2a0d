package com.starmicronics.starioextension;

import java.util.List;

class GraphicsCommands {
    // ESC GS S 1 xL xH yL yH 0 d...: raster image, x in bytes, y in dots; compression is not sent
    static void appendBitmap(List<byte[]> commandList, PrintSettings printSettings, int position, boolean useAbsolutePosition, boolean compression) {
        if (useAbsolutePosition) {
            AbsolutePositionCommands.appendAbsolutePosition(commandList, position);
        }
        RasterBitmap raster = new RasterBitmap(printSettings);
        commandList.add(new byte[]{
                0x1b, 0x1d, 0x53, 0x01, (byte) raster.widthBytes, (byte) (raster.widthBytes >> 8),
                (byte) raster.height, (byte) (raster.height >> 8), 0x00
        });
        commandList.add(raster.data);
    }

    // page mode places the same raster image inside its print region
    static void appendPageModeBitmap(List<byte[]> commandList, PrintSettings printSettings, int position, boolean useAbsolutePosition, boolean compression) {
        appendBitmap(commandList, printSettings, position, useAbsolutePosition, compression);
    }
}
