package com.starmicronics.starioextension;

import java.util.List;

class LabelCommands {
    // line mode has no label command
    static void appendLabel(List<byte[]> commandList, ICommandBuilder.LabelType labelType) {
    }
}
