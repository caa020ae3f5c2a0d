package com.starmicronics.starioextension;

/**
 * Builds melody speaker commands: a sound stored in the speaker, or WAV data to play.
 * CommandBuilderFactory creates one; getCommands returns every command appended so far, in order.
 */
public interface IMelodySpeakerCommandBuilder {
    enum SoundStorageArea {
        Area1, Area2
    }

    void appendSound(SoundSetting soundSetting);

    void appendSoundData(byte[] waveData, SoundSetting soundSetting);

    byte[] getCommands();
}
