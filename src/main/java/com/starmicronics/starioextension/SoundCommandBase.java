/*
 * Gives the melody speaker builders one message for parameters set where they may not be: Volume
 * and SoundNumber give "Not allowed to specify Volume, SoundNumber here."
 */
package com.starmicronics.starioextension;

import android.text.TextUtils;

/**
 * Base of the melody speaker builders.
 */
abstract class SoundCommandBase implements IMelodySpeakerCommandBuilder {
    String describeChangedParameters(String[] changedParameters) {
        return "Not allowed to specify " + TextUtils.join(", ", changedParameters) + " here.";
    }
}
