package com.starmicronics.starioextension;

import java.util.List;

class PeripheralCommands {
    // ESC GS BEL m t1 t2: drive device m, on and off time in 10 ms
    static void appendPeripheral(List<byte[]> commandList, ICommandBuilder.PeripheralChannel channel, int time) {
        byte t = (byte) Math.max(1, Math.min(time / 10, 255));
        commandList.add(new byte[]{0x1b, 0x1d, 0x07, (byte) (channel.ordinal() + 1), t, t});
    }
}
