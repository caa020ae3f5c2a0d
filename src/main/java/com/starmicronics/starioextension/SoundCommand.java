package com.starmicronics.starioextension;

import java.util.List;

class SoundCommand {
    static void append(List<byte[]> commandList, ICommandBuilder.SoundChannel channel, int pattern, int volume, int time) {
        // A buzzer on the drawer port: pattern pulses of ESC p m t1 t2, on for time and off for volume (2 ms units).
        byte on = (byte) Math.max(1, Math.min(255, time / 2));
        byte off = (byte) Math.max(1, Math.min(255, volume / 2));
        for (int i = 0; i < pattern; i++) {
            commandList.add(new byte[]{0x1B, 0x70, (byte) (channel == ICommandBuilder.SoundChannel.No2 ? 1 : 0), on, off});
        }
    }
}
