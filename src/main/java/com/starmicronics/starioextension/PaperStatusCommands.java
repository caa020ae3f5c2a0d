package com.starmicronics.starioextension;

import java.util.List;

class PaperStatusCommands {
    // line mode has no paper-present status command
    static void appendPaperPresentStatus(List<byte[]> commandList, ICommandBuilder.PaperPresentStatusType paperPresentStatusType) {
    }
}
