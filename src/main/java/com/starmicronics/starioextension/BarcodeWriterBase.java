package com.starmicronics.starioextension;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Draws a bar pattern set by a subclass: each upper-case letter a bar and each lower-case one a
 * space, N/n at the narrow width and W/w at the wide one, with the characters as a human-readable
 * line under the bars where asked.
 */
abstract class BarcodeWriterBase {
    private static final int HRI_HEIGHT = 24;

    private final int inverse;
    private String pattern;
    private int narrow;
    private int wide;
    private int[] characters = new int[0];

    BarcodeWriterBase(int inverse) {
        this.inverse = inverse;
    }

    void setBarPattern(String pattern, int narrow, int wide) {
        this.pattern = pattern;
        this.narrow = narrow;
        this.wide = wide;
    }

    void setCharacters(int[] characters) {
        this.characters = characters;
    }

    abstract void appendCodabarBarcode(byte[] data, ICommandBuilder.BarcodeWidth width);

    /**
     * The pattern drawn height dots high, black bars on white (swapped when inverse is set), and
     * the characters below it when hri is set; null when no pattern was set.
     */
    Bitmap createBitmap(int height, boolean hri) {
        if (pattern == null || pattern.isEmpty()) {
            return null;
        }
        int width = 0;
        for (char c : pattern.toCharArray()) {
            width += moduleWidth(c);
        }
        height = Math.max(1, height);
        int bar = (inverse == 0) ? Color.BLACK : Color.WHITE;
        Bitmap bitmap = Bitmap.createBitmap(width, height + (hri ? HRI_HEIGHT : 0), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor((inverse == 0) ? Color.WHITE : Color.BLACK);
        int x = 0;
        for (char c : pattern.toCharArray()) {
            int w = moduleWidth(c);
            if (Character.isUpperCase(c)) {
                for (int i = x; i < x + w; i++) {
                    for (int y = 0; y < height; y++) {
                        bitmap.setPixel(i, y, bar);
                    }
                }
            }
            x += w;
        }
        if (hri) {
            Paint paint = new Paint();
            paint.setColor(bar);
            paint.setTextSize(HRI_HEIGHT - 4);
            paint.setTextAlign(Paint.Align.CENTER);
            new Canvas(bitmap).drawText(new String(characters, 0, characters.length), width / 2f, height + HRI_HEIGHT - 4, paint);
        }
        return bitmap;
    }

    private int moduleWidth(char c) {
        return (c == 'N' || c == 'n') ? narrow : wide;
    }
}
