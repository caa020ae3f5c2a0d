/*
 * Builds sound command bytes from SoundSetting values into one internal list, which getCommands
 * concatenates in append order without clearing. appendSound rejects unaccepted parameters, checks
 * that storage area and sound number come together, range-checks the volume, then appends four
 * encoded pieces chosen by which parameters were set. appendSoundData validates a WAV buffer
 * against fixed format limits and appends a header followed by the raw sample data.
 */
package com.starmicronics.starioextension;

import java.util.ArrayList;
import java.util.List;

class SoundCommandBuilder extends SoundCommandBase {
    private static final int VOLUME_MUTE = 0;
    private static final int VOLUME_LOW = 1;
    private static final int VOLUME_MAX = 15;
    private static final int VOLUME_NONE = 255;

    private static final int SAMPLING_RATE = 12800;
    private static final int SUPPORTED_BIT_LENGTH_1 = 16;
    private static final int SUPPORTED_BIT_LENGTH_2 = 8;
    private static final int SUPPORTED_NUMBER_OF_CHANNEL = 1;
    private static final int MAX_DATA_LENGTH = 128000;

    // negative volumes are presets
    private int volumeToCode(SoundSetting soundSetting) {
        switch(soundSetting.getVolume()) {
            case -2: return VOLUME_MUTE;
            case -3: return VOLUME_LOW;
            case -4: return VOLUME_MAX;
            default:
                return soundSetting.getVolume();
        }
    }

    private List<byte[]> commands = new ArrayList<byte[]>();

    @Override
    public void appendSound(SoundSetting soundSetting) {
        // If getChangedParameters returns any names, the call throws before anything is appended.
        String[] changedParameters = soundSetting.getChangedParameters(new String[]{ "SoundStorageArea", "SoundNumber", "Volume"});

        if (changedParameters.length > 0) {
            throw new IllegalArgumentException(describeChangedParameters(changedParameters));
        }

        IMelodySpeakerCommandBuilder.SoundStorageArea soundStorageArea = soundSetting.getSoundStorageArea();
        int soundNumber = soundSetting.getSoundNumber();

        boolean soundSpecified = false;
        int soundNumberCode = -1;

        boolean storageAreaChanged = soundSetting.isParameterChanged("SoundStorageArea");
        boolean soundNumberChanged = soundSetting.isParameterChanged("SoundNumber");

        // Storage area and sound number must be set together; setting either alone throws, and
        // setting neither leaves no sound selected.
        if (storageAreaChanged && soundNumberChanged) {
            if ((soundNumber < 0) || (soundNumber > 7)) {
                throw new IllegalArgumentException(String.format("SoundNumber %d is out of range. (0-7)", soundNumber));
            }

            soundNumberCode = SoundIndexEncoder.encode(soundNumber);
            soundSpecified = true;
        }
        else if ((storageAreaChanged && !soundNumberChanged) || (!storageAreaChanged && soundNumberChanged)) {
            throw new IllegalArgumentException("Not allowed to specify only one of SoundStorageArea and SoundNumber.");
        }

        boolean volumeSpecified = false;
        int volumeCode = -1;
        if (soundSetting.isParameterChanged("Volume")) {
            int volume = volumeToCode(soundSetting);
            // The check runs on the mapped value, so a preset of -4 passes as 15 while -1 is
            // rejected.
            if ((volume < 0) || (volume > VOLUME_MAX)) {
                throw new IllegalArgumentException(String.format("Volume %d is out of range. (0-15)", volume));
            }

            volumeCode = SoundIndexEncoder.encode(volume);
            volumeSpecified = true;
        }

        // Each branch appends four pieces: encoded 253, a selector byte, the sound code or 0, and
        // the volume code or 0. Selectors: sound and volume give 15 for Area1 and 16 for any other
        // area, sound alone gives 1 for Area1 and 3 otherwise, volume alone gives 7, and neither
        // gives 31.
        if (soundSpecified) {
            if (volumeSpecified) {
                if (soundStorageArea == IMelodySpeakerCommandBuilder.SoundStorageArea.Area1) {
                    this.commands.add(ByteEncoder.encodeInt(253));
                    this.commands.add(ByteEncoder.encodeByte((byte)15));
                    this.commands.add(ByteEncoder.encodeInt(soundNumberCode));
                    this.commands.add(ByteEncoder.encodeInt(volumeCode));
                } else {
                    this.commands.add(ByteEncoder.encodeInt(253));
                    this.commands.add(ByteEncoder.encodeByte((byte)16));
                    this.commands.add(ByteEncoder.encodeInt(soundNumberCode));
                    this.commands.add(ByteEncoder.encodeInt(volumeCode));
                }
            } else if (soundStorageArea == IMelodySpeakerCommandBuilder.SoundStorageArea.Area1) {
                this.commands.add(ByteEncoder.encodeInt(253));
                this.commands.add(ByteEncoder.encodeByte((byte)1));
                this.commands.add(ByteEncoder.encodeInt(soundNumberCode));
                this.commands.add(ByteEncoder.encodeInt(0));
            } else {
                this.commands.add(ByteEncoder.encodeInt(253));
                this.commands.add(ByteEncoder.encodeByte((byte)3));
                this.commands.add(ByteEncoder.encodeInt(soundNumberCode));
                this.commands.add(ByteEncoder.encodeInt(0));
            }
        } else if (volumeSpecified) {
            this.commands.add(ByteEncoder.encodeInt(253));
            this.commands.add(ByteEncoder.encodeByte((byte)7));
            this.commands.add(ByteEncoder.encodeInt(0));
            this.commands.add(ByteEncoder.encodeInt(volumeCode));
        } else {
            this.commands.add(ByteEncoder.encodeInt(253));
            this.commands.add(ByteEncoder.encodeByte((byte)31));
            this.commands.add(ByteEncoder.encodeInt(0));
            this.commands.add(ByteEncoder.encodeInt(0));
        }
    }

    @Override
    public void appendSoundData(byte[] waveData, SoundSetting soundSetting) {
        String[] changedParameters = soundSetting.getChangedParameter("Volume");

        if (changedParameters.length > 0) {
            throw new IllegalArgumentException(describeChangedParameters(changedParameters));
        }

        // 255 is sent in the header when no volume was set.
        int volume = VOLUME_NONE;
        if (soundSetting.isParameterChanged("Volume")) {
            volume = volumeToCode(soundSetting);
            if ((volume < 0) || (volume > VOLUME_MAX)) {
                throw new IllegalArgumentException(String.format("Volume %d is out of range. (0-15)", volume));
            }
        }

        WavParser.WavData data = WavParser.parse(waveData);
        // Checks run in a fixed order and the first failure throws: format, a 12800 Hz sampling
        // rate, 8 or 16 bits per sample, then a single channel.
        if (data.getFormat() != WavParser.Format.Linear_PCM) {
            throw new IllegalArgumentException("Unsupported sound format (required WAV format is Linear PCM). Please refer to the SDK manual for supported format.");
        }

        if (data.getSamplingRate() != SAMPLING_RATE) {
            throw new IllegalArgumentException("Unsupported sound format (required sampling rate is 12.8kHz). Please refer to the SDK manual for supported format.");
        }

        if (data.getBitsPerSample() != SUPPORTED_BIT_LENGTH_1 && data.getBitsPerSample() != SUPPORTED_BIT_LENGTH_2) {
            throw new IllegalArgumentException("Unsupported sound format (required bit depth is 8 or 16). Please refer to the SDK manual for supported format.");
        }

        if (data.getChannelCount() != SUPPORTED_NUMBER_OF_CHANNEL) {
            throw new IllegalArgumentException("Unsupported sound format (required number of channel is one). Please refer to the SDK manual for supported format.");
        }

        // Converts bits to bytes per sample: 16 bits give 2 and 8 bits give 1, the only two depths
        // that pass the check above.
        int bytesPerSample = data.getBitsPerSample();
        if (bytesPerSample == SUPPORTED_BIT_LENGTH_1) {
            bytesPerSample = 2;
        } else {
            bytesPerSample = 1;
        }

        // At 12800 Hz the 128000-byte cap allows 10 seconds of 8-bit or 5 seconds of 16-bit mono
        // audio.
        if (data.getData().length > MAX_DATA_LENGTH) {
            throw new IllegalArgumentException(String.format("Data length %d is out of range. (Upper limit is 128000 bytes)", data.getData().length));
        }

        // data length is sent as three bytes, lowest first
        int totalDataLength = data.getData().length;
        // For 128000 bytes: high is 1, leaving 62464, which splits into mid 244 and low 0.
        int highDataLength = totalDataLength / 65536;
        totalDataLength -= highDataLength * 65536;
        int midDataLength = totalDataLength / 256;
        int lowDataLength = totalDataLength % 256;

        // The nine-byte header is added first and the sample bytes follow as a separate array, so
        // the length fields describe the bytes right after them.
        this.commands.add(new byte[]{ 27, 29, 115, 82, (byte)bytesPerSample, (byte)volume, (byte)lowDataLength, (byte)midDataLength, (byte)highDataLength });

        this.commands.add(data.getData());
    }

    @Override
    public byte[] getCommands() {
        return ByteArrays.concatenate(this.commands);
    }
}
