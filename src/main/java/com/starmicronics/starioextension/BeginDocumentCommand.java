/*
 * Appends no bytes, so a call leaves commandList as it was.
 */
package com.starmicronics.starioextension;

import java.util.List;

class BeginDocumentCommand {
    static void append(List<byte[]> commandList) {
    }
}
