package com.starmicronics.starioextension;

/**
 * How the presenter handles a printed sheet: the mode, what it does with a sheet not taken, and how
 * long it holds the sheet first, in milliseconds (1-127500; read only when the sheet is retracted or
 * ejected).
 */
public class PresenterSetting {
    public enum Mode {
        LoopHold, NoLoopHold, NoLoopNoHold
    }

    public enum PaperRetractFunction {
        Disable, Retract, Eject
    }

    private final Mode mode;
    private final PaperRetractFunction paperRetractFunction;
    private final int paperHoldTime;

    public PresenterSetting(Mode mode, PaperRetractFunction paperRetractFunction, int paperHoldTime) {
        this.mode = mode;
        this.paperRetractFunction = paperRetractFunction;
        this.paperHoldTime = paperHoldTime;
    }

    public Mode getMode() {
        return mode;
    }

    public PaperRetractFunction getPaperRetractFunction() {
        return paperRetractFunction;
    }

    public int getPaperHoldTime() {
        return paperHoldTime;
    }
}
