/*
 * Reads a byte as 0..255 by masking off sign extension, so 0xFF gives 255, not -1.
 */
package com.starmicronics.starioextension;

class ByteUtils {
    static int toUnsignedInt(byte value) {
        return value & 0xff;
    }
}
