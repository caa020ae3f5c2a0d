package com.starmicronics.starioextension;

import java.util.List;

class SoundCommands {
    // ESC GS EM DC1 m n1 n2: on and off time in 20 ms; ESC GS EM DC2 m n1 n2: sound it n1 + n2 * 256 times
    static void appendSound(List<byte[]> commandList, ICommandBuilder.SoundChannel channel, int repeat, int driveTime, int delayTime) {
        byte m = (byte) (channel.ordinal() + 1);
        repeat = Math.max(0, Math.min(repeat, 0xffff));
        commandList.add(new byte[]{0x1b, 0x1d, 0x19, 0x11, m, (byte) Math.min(driveTime / 20, 255), (byte) Math.min(delayTime / 20, 255)});
        commandList.add(new byte[]{0x1b, 0x1d, 0x19, 0x12, m, (byte) repeat, (byte) (repeat >> 8)});
    }
}
