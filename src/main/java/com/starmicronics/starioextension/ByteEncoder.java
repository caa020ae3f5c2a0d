package com.starmicronics.starioextension;

/**
 * One command byte for the speaker.
 */
class ByteEncoder {
    static byte[] encodeInt(int value) {
        return new byte[]{(byte) value};
    }

    static byte[] encodeByte(byte value) {
        return new byte[]{value};
    }
}
