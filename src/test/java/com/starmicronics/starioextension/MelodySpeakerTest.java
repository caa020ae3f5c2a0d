/*
 * Tests the melody speaker builder: stored sounds chosen by area, number and volume, and sound
 * data taken from a WAV file. The wav helper builds a minimal little-endian RIFF file, and setting
 * fills in only the fields it is given. The tests check the exact command bytes and the inputs
 * that are refused with IllegalArgumentException.
 */
package com.starmicronics.starioextension;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import com.starmicronics.starioextension.IMelodySpeakerCommandBuilder.SoundStorageArea;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MelodySpeakerTest {
    /**
     * Writes the 44-byte RIFF/WAVE header with a 16-byte fmt chunk followed by the samples. Byte
     * rate and block align are derived: at 12800 Hz, mono and 16 bits they are 25600 and 2.
     */
    private static byte[] wav(int format, int channels, int rate, int bits, byte[] samples) {
        ByteBuffer b = ByteBuffer.allocate(44 + samples.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples.length).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) format).putShort((short) channels).putInt(rate)
                .putInt(rate * channels * bits / 8).putShort((short) (channels * bits / 8)).putShort((short) bits)
                .put("data".getBytes()).putInt(samples.length).put(samples);
        return b.array();
    }

    /**
     * A null argument leaves that field at the SoundSetting default, which lets the tests omit
     * area, number or volume.
     */
    private static SoundSetting setting(SoundStorageArea area, Integer number, Integer volume) {
        SoundSetting setting = new SoundSetting();
        if (area != null) setting.setSoundStorageArea(area);
        if (number != null) setting.setSoundNumber(number);
        if (volume != null) setting.setVolume(volume);
        return setting;
    }

    @Test
    public void storedSoundAndWavData() {
        IMelodySpeakerCommandBuilder builder = CommandBuilderFactory.createMelodySpeakerCommandBuilder();
        builder.appendSound(setting(SoundStorageArea.Area2, 3, 10));
        builder.appendSound(setting(null, null, SoundSetting.VOLUME_MAX));
        builder.appendSoundData(wav(1, 1, 12800, 16, new byte[]{1, 2, 3, 4}), setting(null, null, SoundSetting.VOLUME_LOW));
        assertArrayEquals(new byte[]{(byte) 253, 16, 3, 10, (byte) 253, 7, 0, 15,
                27, 29, 115, 82, 2, 1, 4, 0, 0, 1, 2, 3, 4}, builder.getCommands());
    }

    @Test
    public void rejectsBadSettingsAndWavs() {
        IMelodySpeakerCommandBuilder b = CommandBuilderFactory.createMelodySpeakerCommandBuilder();
        Class<IllegalArgumentException> e = IllegalArgumentException.class;
        // An area without a sound number is refused.
        assertThrows(e, () -> b.appendSound(setting(SoundStorageArea.Area1, null, null)));
        // A sound number without an area is refused.
        assertThrows(e, () -> b.appendSound(setting(null, 1, null)));
        // The number 8 is out of range for an area.
        assertThrows(e, () -> b.appendSound(setting(SoundStorageArea.Area1, 8, null)));
        // A volume of 16 is above the allowed maximum.
        assertThrows(e, () -> b.appendSound(setting(null, null, 16)));
        byte[] good = wav(1, 1, 12800, 8, new byte[]{1});
        // appendSoundData refuses a setting that carries a sound number, even when the WAV data is
        // acceptable.
        assertThrows(e, () -> b.appendSoundData(good, setting(null, 1, null)));
        SoundSetting none = new SoundSetting();
        // In order: a rate of 8000, 24-bit samples, two channels, and format code 3 are each
        // refused.
        assertThrows(e, () -> b.appendSoundData(wav(1, 1, 8000, 16, new byte[2]), none));
        assertThrows(e, () -> b.appendSoundData(wav(1, 1, 12800, 24, new byte[3]), none));
        assertThrows(e, () -> b.appendSoundData(wav(1, 2, 12800, 16, new byte[4]), none));
        assertThrows(e, () -> b.appendSoundData(wav(3, 1, 12800, 32, new byte[4]), none));
        // Forty-four zero bytes have no RIFF header.
        assertThrows(e, () -> b.appendSoundData(new byte[44], none));
        // None of the refused calls above added anything to the builder.
        assertArrayEquals(new byte[0], b.getCommands());
    }
}
