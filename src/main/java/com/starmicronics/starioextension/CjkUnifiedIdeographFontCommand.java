/*
 * Appends no bytes, whichever fonts are passed.
 */
package com.starmicronics.starioextension;

import java.util.List;

class CjkUnifiedIdeographFontCommand {
    static void append(List<byte[]> commandList, ICommandBuilder.CjkUnifiedIdeographFont... fonts) {
    }
}
