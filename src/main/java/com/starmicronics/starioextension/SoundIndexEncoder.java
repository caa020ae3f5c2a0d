package com.starmicronics.starioextension;

/**
 * The code the speaker takes for a sound number or volume: the index itself.
 */
class SoundIndexEncoder {
    static int encode(int index) {
        return index;
    }
}
