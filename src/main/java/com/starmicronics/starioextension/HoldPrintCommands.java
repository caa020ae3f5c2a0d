package com.starmicronics.starioextension;

import java.util.List;

class HoldPrintCommands {
    // line mode has no hold-print command
    static void appendHoldPrint(List<byte[]> commandList, ICommandBuilder.HoldPrintType holdPrintType) {
    }
}
