package com.starmicronics.starioextension;

import android.graphics.Bitmap;

/**
 * What a bitmap call asked for: the bitmap, compression, the width to print it at (-1 keeps the
 * bitmap's width), whether to scale to that width, and the rotation.
 */
class PrintSettings {
    final Bitmap bitmap;
    final boolean compression;
    final int bitmapWidth;
    final boolean fitToWidth;
    final ICommandBuilder.BitmapConverterRotation rotation;

    PrintSettings(Bitmap bitmap, boolean compression, int bitmapWidth, boolean fitToWidth, ICommandBuilder.BitmapConverterRotation rotation) {
        this.bitmap = bitmap;
        this.compression = compression;
        this.bitmapWidth = bitmapWidth;
        this.fitToWidth = fitToWidth;
        this.rotation = rotation;
    }
}
