/*
 * Static helpers append paper-cut command bytes to a caller-owned list, each choosing bytes by the
 * requested cut action. Lookup tables are anonymous HashMap subclasses built anew on every call
 * and read once. StandardCommandBuilder.appendCutPaper uses addCutEscCommand.
 */
package com.starmicronics.starioextension;

import com.starmicronics.starioextension.ICommandBuilder.CutPaperAction;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class CutCommands {
    /**
     * Adds one five-byte array: three fixed bytes, the byte mapped from the action, then a zero.
     * An action the map lacks makes get return null, and unboxing that null into the array throws
     * NullPointerException.
     */
    static void addCutCommand(List<byte[]> commandList, CutPaperAction cutPaperAction) {
        commandList.add(new byte[]{
                0x0A, 0x1D, 0x56, new HashMap<CutPaperAction, Byte>() {{
                    put(CutPaperAction.FullCut, (byte)0x30);
                    put(CutPaperAction.PartialCut, (byte)0x31);
                    put(CutPaperAction.FullCutWithFeed, (byte) 0x41);
                    put(CutPaperAction.PartialCutWithFeed, (byte) 0x42);
                    put(CutPaperAction.TearOff, (byte) 0x42);
                }}.get(cutPaperAction), 0x00
        });
    }

    static void addCutFeedCommand(List<byte[]> commandList, CutPaperAction cutPaperAction) {
        switch (cutPaperAction) {
            case FullCutWithFeed:
            case PartialCutWithFeed:
            case TearOff:
                commandList.add(new byte[]{

                });
                break;
            default:
                commandList.add(new byte[]{

                });
                break;
        }

        commandList.add(new byte[]{
        });
    }

    /**
     * Adds a four-byte array with a different fixed prefix and no trailing zero; here every mapped
     * action, TearOff included, gets its own byte, and an unmapped action throws
     * NullPointerException the same way.
     */
    static void addCutEscCommand(List<byte[]> commandList, CutPaperAction cutPaperAction) {
        commandList.add(new byte[]{
                0x0A, 0x1B, 0x64, new HashMap<CutPaperAction, Byte>() {{
                    put(CutPaperAction.FullCut, (byte) 0x30);
                    put(CutPaperAction.PartialCut, (byte) 0x31);
                    put(CutPaperAction.FullCutWithFeed, (byte) 0x32);
                    put(CutPaperAction.PartialCutWithFeed, (byte) 0x33);
                    put(CutPaperAction.TearOff, (byte) 0x74);
                }}.get(cutPaperAction)
        });
    }

    static void addCutPaddedCommand(List<byte[]> commandList, CutPaperAction cutPaperAction) {
        Map<CutPaperAction, byte[]> padding = new HashMap<CutPaperAction, byte[]>() {{
            put(CutPaperAction.FullCut, new byte[]{
            });
            put(CutPaperAction.PartialCut, new byte[]{

            });
            put(CutPaperAction.FullCutWithFeed, new byte[]{

            });
            put(CutPaperAction.PartialCutWithFeed, new byte[]{

            });
            put(CutPaperAction.TearOff, new byte[]{

            });
        }};

        commandList.add(new byte[]{

        });

        // The same padding array object is added twice, so it appears at two places in the list.
        commandList.add(padding.get(cutPaperAction));

        commandList.add(new byte[]{

        });

        commandList.add(new byte[]{

        });

        commandList.add(padding.get(cutPaperAction));

        commandList.add(new byte[]{

        });
    }
}
