/*
 * Static helpers take a caller-owned list and a release amount; only addTopMargin touches the
 * list, adding one array after clamping a negative amount to zero.
 * StandardCommandBuilder.appendTopMargin calls it.
 */
package com.starmicronics.starioextension;

import java.util.List;

class TopMarginCommands {
    static void addNoOpPrimary(List<byte[]> commandList, int releaseAmount) {
    }

    static void addNoOpSecondary(List<byte[]> commandList, int releaseAmount) {
    }

    static void addNoOpTertiary(List<byte[]> commandList, int releaseAmount) {
    }

    static void addNoOpQuaternary(List<byte[]> commandList, int releaseAmount) {
    }

    static void addTopMargin(List<byte[]> commandList, int releaseAmount) {
        releaseAmount = (releaseAmount < 0) ? 0 : releaseAmount;

        commandList.add(new byte[]{

        });
    }
}
