/*
 * Turns a byte string into a Codabar bar pattern and hands it to the BarcodeWriterBase methods,
 * together with the narrow and wide widths and the original characters. appendCodabarBarcode first
 * encodes every byte through encodeNarrowWide. It stops without output if the data is null or
 * holds any byte with no pattern. Otherwise it looks up both widths for the requested BarcodeWidth
 * and calls setBarPattern before setCharacters.
 */
package com.starmicronics.starioextension;

import android.util.SparseArray;

import java.util.HashMap;

class CodabarBarcodeEncoder extends BarcodeWriterBase {

    CodabarBarcodeEncoder(int inverse) {
        super(inverse);
    }

    /**
     * Maps each byte to a fixed eight-letter segment and joins the segments in input order, so
     * three bytes give a 24-letter string. Returns null as soon as one byte is missing from the
     * table, and an empty string for empty data. Lowercase a to d share the segments of uppercase
     * A to D.
     */
    private static String encodeNarrowWide(byte[] data) {
        // The table is rebuilt on every call. Keys are char codes, so a byte is matched by its
        // numeric value after widening to int.
        SparseArray<String> patterns = new SparseArray<String>() {{
            append('$', "NnWwNnNn");
            append('+', "NnWnWnWn");
            append('-', "NnNwWnNn");
            append('.', "WnWnWnNn");
            append('/', "WnWnNnWn");
            append('0', "NnNnNwWn");
            append('1', "NnNnWwNn");
            append('2', "NnNwNnWn");
            append('3', "WwNnNnNn");
            append('4', "NnWnNwNn");
            append('5', "WnNnNwNn");
            append('6', "NwNnNnWn");
            append('7', "NwNnWnNn");
            append('8', "NwWnNnNn");
            append('9', "WnNwNnNn");
            append(':', "WnNnWnWn");
            append('A', "NnWwNwNn");
            append('B', "NwNwNnWn");
            append('C', "NnNwNwWn");
            append('D', "NnNwWwNn");
            append('a', "NnWwNwNn");
            append('b', "NwNwNnWn");
            append('c', "NnNwNwWn");
            append('d', "NnNwWwNn");
        }};

        StringBuilder builder = new StringBuilder();
        for (byte datum : data) {
            String segment = patterns.get(datum);
            // One unsupported byte rejects the whole input rather than being skipped; every
            // negative byte is unsupported because all keys are ASCII codes.
            if (segment == null) {
                return null;
            }
            builder.append(segment);
        }
        return builder.toString();
    }

    @Override
    public void appendCodabarBarcode(byte[] data, ICommandBuilder.BarcodeWidth width) {
        // Null data and unencodable data both end the call before setBarPattern or setCharacters
        // runs.
        if (data == null) return;
        String segments = encodeNarrowWide(data);
        if (segments == null) return;
        // A width absent from this map gives null, and unboxing that into int throws
        // NullPointerException.
        int wide = new HashMap<ICommandBuilder.BarcodeWidth, Integer>() {{
            put(ICommandBuilder.BarcodeWidth.Mode1, 6);
            put(ICommandBuilder.BarcodeWidth.Mode2, 9);
            put(ICommandBuilder.BarcodeWidth.Mode3, 12);
            put(ICommandBuilder.BarcodeWidth.Mode4, 5);
            put(ICommandBuilder.BarcodeWidth.Mode5, 8);
            put(ICommandBuilder.BarcodeWidth.Mode6, 10);
            put(ICommandBuilder.BarcodeWidth.Mode7, 4);
            put(ICommandBuilder.BarcodeWidth.Mode8, 6);
            put(ICommandBuilder.BarcodeWidth.Mode9, 8);
            put(ICommandBuilder.BarcodeWidth.ExtMode1, 6);
            put(ICommandBuilder.BarcodeWidth.ExtMode2, 9);
            put(ICommandBuilder.BarcodeWidth.ExtMode3, 12);
            put(ICommandBuilder.BarcodeWidth.ExtMode4, 5);
            put(ICommandBuilder.BarcodeWidth.ExtMode5, 8);
            put(ICommandBuilder.BarcodeWidth.ExtMode6, 10);
            put(ICommandBuilder.BarcodeWidth.ExtMode7, 4);
            put(ICommandBuilder.BarcodeWidth.ExtMode8, 6);
            put(ICommandBuilder.BarcodeWidth.ExtMode9, 8);
        }}.get(width);
        // Every ExtModeN value uses the same pair as ModeN. For example, Mode2 and ExtMode2 both
        // pass narrow 3 and wide 9 to setBarPattern.
        int narrow = new HashMap<ICommandBuilder.BarcodeWidth, Integer>() {{
            put(ICommandBuilder.BarcodeWidth.Mode1, 2);
            put(ICommandBuilder.BarcodeWidth.Mode2, 3);
            put(ICommandBuilder.BarcodeWidth.Mode3, 4);
            put(ICommandBuilder.BarcodeWidth.Mode4, 2);
            put(ICommandBuilder.BarcodeWidth.Mode5, 3);
            put(ICommandBuilder.BarcodeWidth.Mode6, 4);
            put(ICommandBuilder.BarcodeWidth.Mode7, 2);
            put(ICommandBuilder.BarcodeWidth.Mode8, 3);
            put(ICommandBuilder.BarcodeWidth.Mode9, 4);
            put(ICommandBuilder.BarcodeWidth.ExtMode1, 2);
            put(ICommandBuilder.BarcodeWidth.ExtMode2, 3);
            put(ICommandBuilder.BarcodeWidth.ExtMode3, 4);
            put(ICommandBuilder.BarcodeWidth.ExtMode4, 2);
            put(ICommandBuilder.BarcodeWidth.ExtMode5, 3);
            put(ICommandBuilder.BarcodeWidth.ExtMode6, 4);
            put(ICommandBuilder.BarcodeWidth.ExtMode7, 2);
            put(ICommandBuilder.BarcodeWidth.ExtMode8, 3);
            put(ICommandBuilder.BarcodeWidth.ExtMode9, 4);
        }}.get(width);
        // Worked case: Mode4 gives narrow 2 and wide 5, so setBarPattern receives the joined
        // segments with widths 2 and 5.
        setBarPattern(segments, narrow, wide);

        // Bytes widen to int by sign extension, but every byte that passed encoding is a positive
        // ASCII code, so each value equals the input character; for example 'A' becomes 65.
        int[] characters = new int[data.length];
        for (int i = 0; i < data.length; i++) {
            characters[i] = data[i];
        }
        setCharacters(characters);
    }
}
