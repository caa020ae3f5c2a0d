package com.starmicronics.starioextension;

import java.util.List;

class LineSpaceCommands {
    static void appendLineSpace(List<byte[]> commandList, int lineSpace) {
        commandList.add(new byte[]{0x1b, 0x33, (byte) Math.max(0, Math.min(lineSpace, 255))}); // ESC 3 n
    }
}
