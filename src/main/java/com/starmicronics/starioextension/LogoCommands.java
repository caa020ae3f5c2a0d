/*
 * Static helpers append logo-related command bytes to a caller-owned list. Logo numbers are
 * clamped to 1-255 and sizes are translated through per-call lookup maps before the bytes are
 * built; a size missing from a map unboxes null and throws NullPointerException.
 * StandardCommandBuilder.appendLogo uses addLogoData.
 */
package com.starmicronics.starioextension;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class LogoCommands {

    static void addNvLogo(List<byte[]> commands, final ICommandBuilder.LogoSize size, int logoId) {
        Map<ICommandBuilder.LogoSize, Byte> sizes = new HashMap<ICommandBuilder.LogoSize, Byte>() {{
            put(ICommandBuilder.LogoSize.Normal, (byte) 0x30);
            put(ICommandBuilder.LogoSize.DoubleWidth, (byte) 0x31);
            put(ICommandBuilder.LogoSize.DoubleHeight, (byte) 0x32);
            put(ICommandBuilder.LogoSize.DoubleWidthDoubleHeight, (byte) 0x33);
        }};

        // Clamps the id into 1-255 before the cast to byte, e.g. 0 becomes 1 and 300 becomes 255,
        // so the cast never wraps.
        logoId = (logoId < 1) ? 1 : logoId;
        logoId = (logoId > 255) ? 255 : logoId;

        commands.add(new byte[]{
                0x1c, 0x70, (byte)logoId, sizes.get(size) // FS p n m
        });
    }

    static void addFeedUnits(List<byte[]> commands, final ICommandBuilder.LogoSize size, int heightInPixels) {
        heightInPixels = (heightInPixels < 1) ? 1 : heightInPixels;
        heightInPixels = (heightInPixels > 255) ? 255 : heightInPixels;

        // The pre-decrement sends the clamped height minus one, so heights 1 and 255 go out as 0
        // and 254.
        commands.add(new byte[]{
                0x1b, 0x66, (byte)(--heightInPixels), 10
        });
    }

    static void addLogoEscape(List<byte[]> commands, final ICommandBuilder.LogoSize size, int logoId) {
        Map<ICommandBuilder.LogoSize, Byte> sizes = new HashMap<ICommandBuilder.LogoSize, Byte>() {{
            put(ICommandBuilder.LogoSize.Normal, (byte) 0x30);
            put(ICommandBuilder.LogoSize.DoubleWidth, (byte) 0x31);
            put(ICommandBuilder.LogoSize.DoubleHeight, (byte) 0x32);
            put(ICommandBuilder.LogoSize.DoubleWidthDoubleHeight, (byte) 0x33);
        }};

        logoId = (logoId < 1) ? 1 : logoId;
        logoId = (logoId > 255) ? 255 : logoId;
        commands.add(new byte[]{
                0x1b, 0x1c, 0x70, (byte)logoId, sizes.get(size) // ESC FS p n m
        });
    }

    static void addEmptyLogo(List<byte[]> commands, final ICommandBuilder.LogoSize size, int heightInPixels) {
    }

    static void addLogoData(List<byte[]> commands, final ICommandBuilder.LogoSize size, int logoId) {
        // The first map yields 2 only for the two double-width sizes and the second only for the
        // two double-height sizes; together they fill the last two bytes of the command.
        Map<ICommandBuilder.LogoSize, Byte> commandSizes0 = new HashMap<ICommandBuilder.LogoSize, Byte>() {{
            put(ICommandBuilder.LogoSize.Normal, (byte) 0x01);
            put(ICommandBuilder.LogoSize.DoubleWidth, (byte) 0x02);
            put(ICommandBuilder.LogoSize.DoubleHeight, (byte) 0x01);
            put(ICommandBuilder.LogoSize.DoubleWidthDoubleHeight, (byte) 0x02);
        }};

        Map<ICommandBuilder.LogoSize, Byte> commandSizes1 = new HashMap<ICommandBuilder.LogoSize, Byte>() {{
            put(ICommandBuilder.LogoSize.Normal, (byte) 0x01);
            put(ICommandBuilder.LogoSize.DoubleWidth, (byte) 0x01);
            put(ICommandBuilder.LogoSize.DoubleHeight, (byte) 0x02);
            put(ICommandBuilder.LogoSize.DoubleWidthDoubleHeight, (byte) 0x02);
        }};

        logoId = (logoId < 1) ? 1 : logoId;
        logoId = (logoId > 255) ? 255 : logoId;

        byte p2;
        byte p3;

        // ids below 100 are sent as two decimal digits, the rest as two printable characters
        if (logoId < 100) {
            // For example, id 42 gives the characters '4' and '2'.
            p2 = (byte)('0' + (logoId / 10));
            p3 = (byte)('0' + (logoId % 10));
        } else {
            // Ids 100-255 become 0-155 written in base 95 offset from space: 100 gives two spaces,
            // and 255 gives 155, so 155/95 = 1 and 155%95 = 60, i.e. bytes 0x21 and 0x5C.
            logoId -= 100;
            p2 = (byte)(' ' + (logoId / 95));
            p3 = (byte)(' ' + (logoId % 95));
        }

        commands.add(new byte[]{
                0x1b, 0x1d, 0x28, 0x4c, 0x06, 0x00, 0x30, 0x45, p2, p3, commandSizes0.get(size), commandSizes1.get(size)
        });
    }
}
