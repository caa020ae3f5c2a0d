package com.starmicronics.starioextension;

import java.util.List;

class CjkFontCommands {
    // ESC GS ) U pL pH 0x40 n...: fonts in priority order, Japanese 1 .. Hangul 4
    static void appendCjkUnifiedIdeographFont(List<byte[]> commandList, ICommandBuilder.CjkUnifiedIdeographFont... cjkFontTypes) {
        byte[] command = new byte[7 + cjkFontTypes.length];
        System.arraycopy(new byte[]{0x1b, 0x1d, 0x29, 0x55, (byte) (cjkFontTypes.length + 1), 0x00, 0x40}, 0, command, 0, 7);
        for (int i = 0; i < cjkFontTypes.length; i++) {
            command[7 + i] = (byte) (cjkFontTypes[i].ordinal() + 1);
        }
        commandList.add(command);
    }
}
