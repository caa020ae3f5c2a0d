package com.starmicronics.starioextension;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * What to play: a stored sound (storage area and sound number, 0-7) and the volume (0-15 or one of
 * the VOLUME_ presets). Only the parameters set here are sent; the others stay as the speaker has them.
 */
public class SoundSetting {
    public static final int VOLUME_MUTE = -2;
    public static final int VOLUME_LOW = -3;
    public static final int VOLUME_MAX = -4;

    private IMelodySpeakerCommandBuilder.SoundStorageArea soundStorageArea = IMelodySpeakerCommandBuilder.SoundStorageArea.Area1;
    private int soundNumber;
    private int volume;
    private final Set<String> changedParameters = new LinkedHashSet<String>();

    public void setSoundStorageArea(IMelodySpeakerCommandBuilder.SoundStorageArea soundStorageArea) {
        this.soundStorageArea = soundStorageArea;
        changedParameters.add("SoundStorageArea");
    }

    public IMelodySpeakerCommandBuilder.SoundStorageArea getSoundStorageArea() {
        return soundStorageArea;
    }

    public void setSoundNumber(int soundNumber) {
        this.soundNumber = soundNumber;
        changedParameters.add("SoundNumber");
    }

    public int getSoundNumber() {
        return soundNumber;
    }

    public void setVolume(int volume) {
        this.volume = volume;
        changedParameters.add("Volume");
    }

    public int getVolume() {
        return volume;
    }

    boolean isParameterChanged(String name) {
        return changedParameters.contains(name);
    }

    /** The parameters set other than the ones named. */
    String[] getChangedParameters(String[] names) {
        List<String> result = new ArrayList<String>(changedParameters);
        result.removeAll(Arrays.asList(names));
        return result.toArray(new String[0]);
    }

    String[] getChangedParameter(String name) {
        return getChangedParameters(new String[]{name});
    }
}
