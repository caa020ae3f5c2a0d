/*
 * Walks the RIFF chunks that follow the 12-byte header, keeping the format chunk's fields and a
 * copy of the data chunk's bytes, and stops once it has both. Each failed check throws
 * IllegalArgumentException, and all integers are read little-endian.
 */
package com.starmicronics.starioextension;

import java.util.Arrays;

/**
 * Reads a RIFF/WAVE file: the format chunk and the samples of the data chunk.
 */
class WavParser {
    /**
     * Linear_PCM when the format tag is 1; any other tag gives Other.
     */
    enum Format {
        Linear_PCM, Other
    }

    static class WavData {
        private final Format format;
        private final int channelCount;
        private final int samplingRate;
        private final int bitsPerSample;
        private final byte[] data;

        WavData(Format format, int channelCount, int samplingRate, int bitsPerSample, byte[] data) {
            this.format = format;
            this.channelCount = channelCount;
            this.samplingRate = samplingRate;
            this.bitsPerSample = bitsPerSample;
            this.data = data;
        }

        Format getFormat() { return format; }

        int getChannelCount() { return channelCount; }

        int getSamplingRate() { return samplingRate; }

        int getBitsPerSample() { return bitsPerSample; }

        byte[] getData() { return data; }
    }

    private static final int FORMAT_LINEAR_PCM = 1;

    static WavData parse(byte[] wav) {
        // Requires the 12-byte header, with "RIFF" at offset 0 and "WAVE" at offset 8; the size
        // field at offset 4 is skipped.
        if (wav == null || wav.length < 12 || !isId(wav, 0, "RIFF") || !isId(wav, 8, "WAVE")) {
            throw new IllegalArgumentException("Not a RIFF/WAVE file.");
        }

        int[] fmt = null;
        byte[] data = null;
        int offset = 12;
        // Each chunk starts with a 4-byte id and a 4-byte size, and a tail shorter than 8 bytes
        // ends the walk.
        while (offset + 8 <= wav.length && (fmt == null || data == null)) {
            // The size is read unsigned, so a value with the top bit set becomes a large positive
            // size that the next check rejects.
            long size = readInt(wav, offset + 4) & 0xFFFFFFFFL;
            int body = offset + 8;
            // The size must fit in the bytes that are left, which also makes the int casts below
            // lossless.
            if (size > wav.length - body) {
                throw new IllegalArgumentException("WAVE chunk runs past the end of the file.");
            }
            if (isId(wav, offset, "fmt ")) {
                if (size < 16) {
                    throw new IllegalArgumentException("WAVE format chunk is too short.");
                }
                // Keeps the format tag, channel count, sample rate and bits per sample, read from
                // offsets 0, 2, 4 and 14 of the chunk body.
                fmt = new int[]{readShort(wav, body), readShort(wav, body + 2), readInt(wav, body + 4), readShort(wav, body + 14)};
            } else if (isId(wav, offset, "data")) {
                data = Arrays.copyOfRange(wav, body, body + (int) size);
            }
            // Chunk bodies are padded to an even length, so a 7-byte body puts the next header 8
            // bytes on.
            offset = body + (int) size + (int) (size & 1);
        }

        if (fmt == null || data == null) {
            throw new IllegalArgumentException("WAVE file has no format or data chunk.");
        }
        Format format = (fmt[0] == FORMAT_LINEAR_PCM) ? Format.Linear_PCM : Format.Other;
        return new WavData(format, fmt[1], fmt[2], fmt[3], data);
    }

    private static boolean isId(byte[] b, int offset, String id) {
        for (int i = 0; i < 4; i++) {
            if (b[offset + i] != id.charAt(i)) return false;
        }
        return true;
    }

    private static int readShort(byte[] b, int offset) {
        return (b[offset] & 0xFF) | ((b[offset + 1] & 0xFF) << 8);
    }

    /**
     * The low half comes first; shifting the high half up 16 can make the int negative.
     */
    private static int readInt(byte[] b, int offset) {
        return readShort(b, offset) | (readShort(b, offset + 2) << 16);
    }
}
