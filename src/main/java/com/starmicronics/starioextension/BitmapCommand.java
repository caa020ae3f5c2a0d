/*
 * Turns PrintSettings into a raster image through RasterBitmap and appends it as GS v 0,
 * optionally after an absolute position.
 */
package com.starmicronics.starioextension;

import java.util.List;

class BitmapCommand {
    static void append(List<byte[]> commandList, PrintSettings printSettings, int position, boolean useAbsolutePosition, boolean compression) {
        if (useAbsolutePosition) {
            AbsolutePositionCommand.append(commandList, position);
        }
        RasterBitmap raster = new RasterBitmap(printSettings);
        // widthBytes and height each go as two bytes, low then high, with m 0 for normal scale;
        // the image data follows as its own list entry right after this header.
        commandList.add(new byte[]{0x1D, 0x76, 0x30, 0x00, // GS v 0 m xL xH yL yH; ESC/POS has no compressed form
                (byte) raster.widthBytes, (byte) (raster.widthBytes >> 8), (byte) raster.height, (byte) (raster.height >> 8)});
        commandList.add(raster.data);
    }

    /**
     * Page mode sends the same position and GS v 0 bytes as standard mode.
     */
    static void appendInPageMode(List<byte[]> commandList, PrintSettings printSettings, int position, boolean useAbsolutePosition, boolean compression) {
        append(commandList, printSettings, position, useAbsolutePosition, compression);
    }
}
