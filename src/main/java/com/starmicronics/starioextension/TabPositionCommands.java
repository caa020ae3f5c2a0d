package com.starmicronics.starioextension;

import java.util.List;

class TabPositionCommands {
    static void appendHorizontalTabPosition(List<byte[]> commandList, int[] positionList) {
        byte[] command = new byte[3 + positionList.length]; // ESC D n1 ... nk NUL
        command[0] = 0x1b;
        command[1] = 0x44;
        for (int i = 0; i < positionList.length; i++) {
            command[2 + i] = (byte) positionList[i];
        }
        commandList.add(command);
    }
}
