/*
 * Appends no bytes; commandList is left unchanged.
 */
package com.starmicronics.starioextension;

import java.util.List;

class EndDocumentCommand {
    static void append(List<byte[]> commandList) {
    }
}
