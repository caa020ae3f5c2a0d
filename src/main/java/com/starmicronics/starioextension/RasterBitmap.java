/*
 * Builds the print raster in two steps. It first sizes the rotated image, then takes each output
 * dot from the source bitmap through the inverse of the rotation and sets a bit where that pixel
 * is dark.
 */
package com.starmicronics.starioextension;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * The 1-bit raster both builders print a bitmap from: the PrintSettings' bitmap rotated, scaled to
 * its width, with transparent and light pixels white and dark pixels printed. Rows run top to
 * bottom, each widthBytes long, the leftmost dot in the high bit of the first byte.
 */
class RasterBitmap {
    final int width;
    final int height;
    /**
     * Bytes per row are rounded up, so a 150-dot row needs 19 bytes and its last 2 bits stay
     * blank.
     */
    final int widthBytes;
    final byte[] data;

    RasterBitmap(PrintSettings printSettings) {
        Bitmap bitmap = printSettings.bitmap;
        ICommandBuilder.BitmapConverterRotation rotation = printSettings.rotation;
        boolean quarterTurn = rotation == ICommandBuilder.BitmapConverterRotation.Right90
                || rotation == ICommandBuilder.BitmapConverterRotation.Left90;
        int rotatedWidth = quarterTurn ? bitmap.getHeight() : bitmap.getWidth();
        int rotatedHeight = quarterTurn ? bitmap.getWidth() : bitmap.getHeight();

        int targetWidth = rotatedWidth;
        // Only a positive bitmapWidth changes the width, and without fitToWidth it can only shrink
        // it. With a rotated width of 300, a bitmapWidth of 150 gives 150, while 600 leaves it at
        // 300.
        if (printSettings.bitmapWidth > 0 && (printSettings.fitToWidth || rotatedWidth > printSettings.bitmapWidth)) {
            targetWidth = printSettings.bitmapWidth;
        }
        width = targetWidth;
        // Height keeps the aspect ratio and is never below 1: a height of 400 scaled from 300 to
        // 150 wide gives 200. The long cast keeps the product from overflowing int.
        height = Math.max(1, (int) ((long) rotatedHeight * targetWidth / rotatedWidth));
        widthBytes = (width + 7) / 8;
        data = new byte[widthBytes * height];

        for (int y = 0; y < height; y++) {
            // Nearest-neighbour sampling maps each output row and column back to one row and
            // column of the rotated image.
            int rotatedY = (int) ((long) y * rotatedHeight / height);
            for (int x = 0; x < width; x++) {
                int rotatedX = (int) ((long) x * rotatedWidth / width);
                int sourceX;
                int sourceY;
                // Maps the rotated coordinate back to a source pixel; for Right90 the rotated
                // top-left comes from the source's bottom-left.
                if (rotation == ICommandBuilder.BitmapConverterRotation.Right90) {
                    sourceX = rotatedY;
                    sourceY = bitmap.getHeight() - 1 - rotatedX;
                } else if (rotation == ICommandBuilder.BitmapConverterRotation.Left90) {
                    sourceX = bitmap.getWidth() - 1 - rotatedY;
                    sourceY = rotatedX;
                } else if (rotation == ICommandBuilder.BitmapConverterRotation.Rotate180) {
                    sourceX = bitmap.getWidth() - 1 - rotatedX;
                    sourceY = bitmap.getHeight() - 1 - rotatedY;
                } else {
                    sourceX = rotatedX;
                    sourceY = rotatedY;
                }
                if (isDark(bitmap.getPixel(sourceX, sourceY))) {
                    // Dot x sets bit 0x80 >> (x % 8) of byte x / 8 in its row, so x = 10 sets 0x20
                    // in the second byte.
                    data[y * widthBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
    }

    private static boolean isDark(int color) {
        if (Color.alpha(color) < 128) {
            return false;
        }
        // Weighted luminance runs 0-255: pure red gives 76 and counts as dark, while mid grey at
        // 128 does not.
        int luminance = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
        return luminance < 128;
    }
}
