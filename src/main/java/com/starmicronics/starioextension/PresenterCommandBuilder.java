/*
 * Builds presenter command bytes in an internal list that getCommands concatenates without
 * clearing, so each call returns everything appended so far. appendOperation validates a
 * PresenterSetting and appends two four-byte arrays, hold time first and mode second.
 */
package com.starmicronics.starioextension;

import com.starmicronics.starioextension.PresenterSetting.Mode;
import com.starmicronics.starioextension.PresenterSetting.PaperRetractFunction;

import java.util.ArrayList;
import java.util.List;

final class PresenterCommandBuilder implements IPresenterCommandBuilder {
    @Override
    public void appendClearPaperCounter() { this.commands.add(new byte[0]); }

    @Override
    public void appendOperation(PresenterSetting setting) {
        Mode mode = setting.getMode();
        PaperRetractFunction paperRetractFunction = setting.getPaperRetractFunction();
        int paperHoldTime = setting.getPaperHoldTime();

        if ((mode == Mode.NoLoopNoHold) &&
                (paperRetractFunction != PaperRetractFunction.Disable)) {
            throw new IllegalArgumentException("Not allowed to specify Mode.NoLoopNoHold and anything other than PaperRetractFunction.Disable at the same time.");
        }

        int paperHoldTimeCode;
        if ((paperRetractFunction == PaperRetractFunction.Retract) || (paperRetractFunction == PaperRetractFunction.Eject)) {
            if ((paperHoldTime < 1) || (paperHoldTime > 127500)) {
                throw new IllegalArgumentException(String.format("PaperHoldTime %d is out of range. (1-127500)", paperHoldTime));
            }
            // Rounds the hold time up to units of 500: 1 and 500 give 1, 501 gives 2, and 127500
            // gives 255, the largest value that fits the byte.
            paperHoldTimeCode = (paperHoldTime + 499) / 500;
        } else {
            // For other retract functions the hold time is neither checked nor sent.
            paperHoldTimeCode = 0;
        }

        this.commands.add(new byte[]{27, 22, 49, (byte)paperHoldTimeCode});

        int modeCode;
        // Retract maps to 0 under LoopHold and 2 under NoLoopHold; any other function gives 1 or
        // 3; every other mode gives 4.
        if (setting.getMode() == Mode.LoopHold) {
            modeCode = setting.getPaperRetractFunction() == PaperRetractFunction.Retract ? 0 : 1;
        }
        else if (setting.getMode() == Mode.NoLoopHold) {
            modeCode = setting.getPaperRetractFunction() == PaperRetractFunction.Retract ? 2 : 3;
        }
        else {
            modeCode = 4;
        }

        this.commands.add(new byte[]{27, 22, 50, (byte)modeCode});
    }

    @Override
    public byte[] getCommands()
    {
        return ByteArrays.concatenate(this.commands);
    }

    private List<byte[]> commands = new ArrayList<byte[]>();
}
