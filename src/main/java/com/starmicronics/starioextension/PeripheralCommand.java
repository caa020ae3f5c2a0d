package com.starmicronics.starioextension;

import java.util.List;

class PeripheralCommand {
    static void append(List<byte[]> commandList, ICommandBuilder.PeripheralChannel channel, int time) {
        byte pulse = (byte) Math.max(1, Math.min(255, time / 2)); // ESC p m t1 t2, in 2 ms units
        commandList.add(new byte[]{0x1B, 0x70, (byte) (channel == ICommandBuilder.PeripheralChannel.No2 ? 1 : 0), pulse, pulse});
    }
}
