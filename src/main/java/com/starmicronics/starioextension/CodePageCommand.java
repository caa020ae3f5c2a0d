/*
 * Selects a character code table: UTF8 through FS ( C, every other type through ESC t with a table
 * number looked up by type, and types with no entry append nothing.
 */
package com.starmicronics.starioextension;

import java.util.HashMap;
import java.util.List;

import com.starmicronics.starioextension.ICommandBuilder.CodePageType;

class CodePageCommand {
    static void append(List<byte[]> commandList, CodePageType codePageType) {
        if (codePageType == CodePageType.UTF8) {
            commandList.add(new byte[]{0x1C, 0x28, 0x43, 0x02, 0x00, 0x30, 0x02}); // FS ( C: UTF-8 encoding
            return;
        }
        // The map is built anew on each call; CP928, CP772, CP774 and CP874 have no entry, so get
        // returns null and nothing is appended for them.
        Integer n = new HashMap<CodePageType, Integer>() {{
            put(CodePageType.CP437, 0);
            put(CodePageType.Katakana, 1);
            put(CodePageType.CP850, 2);
            put(CodePageType.CP860, 3);
            put(CodePageType.CP863, 4);
            put(CodePageType.CP865, 5);
            put(CodePageType.CP851, 11);
            put(CodePageType.CP857, 13);
            put(CodePageType.CP737, 14);
            put(CodePageType.CP1252, 16);
            put(CodePageType.CP866, 17);
            put(CodePageType.CP852, 18);
            put(CodePageType.CP858, 19);
            put(CodePageType.CP855, 34);
            put(CodePageType.CP861, 35);
            put(CodePageType.CP862, 36);
            put(CodePageType.CP864, 37);
            put(CodePageType.CP869, 38);
            put(CodePageType.CP1250, 45);
            put(CodePageType.CP1251, 46);
            put(CodePageType.Blank, 255);
        }}.get(codePageType);
        if (n != null) {
            // The Integer is unboxed before narrowing to a byte; CP1252 sends 1B 74 10, and
            // Blank's 255 becomes the byte 0xFF.
            commandList.add(new byte[]{0x1B, 0x74, (byte) (int) n}); // ESC t n
        }
    }
}
