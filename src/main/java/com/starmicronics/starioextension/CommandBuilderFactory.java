package com.starmicronics.starioextension;

/**
 * Creates the command builders of this package.
 */
public class CommandBuilderFactory {
    /**
     * The command sets a builder can emit.
     */
    public enum CommandSet {
        /** The printer's native line-mode command set. */
        LineMode,
        /** The ESC/POS command set. */
        EscPos
    }

    public static ICommandBuilder createCommandBuilder(CommandSet commandSet) {
        switch (commandSet) {
            case LineMode:
                return new StandardCommandBuilder();
            case EscPos:
            default:
                return new DefaultCommandBuilder();
        }
    }

    public static IPresenterCommandBuilder createPresenterCommandBuilder() {
        return new PresenterCommandBuilder();
    }

    public static IMelodySpeakerCommandBuilder createMelodySpeakerCommandBuilder() {
        return new SoundCommandBuilder();
    }

    public static IPresenterPaperCounterParser createPresenterPaperCounterParser(IPresenterPaperCounterParser.Counter counter) {
        return new PresenterPaperCounterParser(counter);
    }
}
