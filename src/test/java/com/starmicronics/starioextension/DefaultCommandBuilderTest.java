/*
 * Compares the ESC/POS builder's output with expected byte sequences for a receipt, for bitmaps in
 * line and page mode, and for a Codabar barcode. The local bytes helper turns hex strings and byte
 * arrays into one array. The Codabar test rebuilds each raster row from the bar pattern, so it
 * checks the dots themselves and not a fixed dump.
 */
package com.starmicronics.starioextension;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.starmicronics.starioextension.CommandBuilderFactory.CommandSet;
import com.starmicronics.starioextension.ICommandBuilder.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DefaultCommandBuilderTest {
    /**
     * Strings are read as hex with spaces ignored, two digits per byte, and byte arrays are
     * appended unchanged, so fragments can be mixed in one expected sequence.
     */
    private static byte[] bytes(Object... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object part : parts) {
            if (part instanceof byte[]) {
                out.writeBytes((byte[]) part);
            } else {
                String hex = ((String) part).replace(" ", "");
                for (int i = 0; i < hex.length(); i += 2) out.write(Integer.parseInt(hex.substring(i, i + 2), 16));
            }
        }
        return out.toByteArray();
    }

    @Test
    public void receiptGivesEscPosBytesInOrder() {
        ICommandBuilder builder = CommandBuilderFactory.createCommandBuilder(CommandSet.EscPos);
        builder.appendInitialization(InitializationType.Command);
        builder.appendAlignment("Shop".getBytes(), AlignmentPosition.Center);
        builder.appendEmphasis("Sum".getBytes());
        builder.appendMultiple("9".getBytes(), 2, 2);
        builder.appendLineFeed();
        builder.appendBarcode("12".getBytes(), BarcodeSymbology.Code128, BarcodeWidth.Mode2, 80, true);
        builder.appendQrCode("Q".getBytes(), QrCodeModel.No2, QrCodeLevel.M, 4);
        builder.appendLogo(LogoSize.Normal, 1);
        builder.appendCutPaper(CutPaperAction.PartialCutWithFeed);
        // The text passed to the builder is placed as raw bytes between the hex fragments, so the
        // data appears unchanged inside the commands around it.
        assertArrayEquals(bytes("1B40 1B6101", "Shop".getBytes(), "1B6100 1B4501", "Sum".getBytes(), "1B4500 1D2111 39 1D2100 0A",
                "1D4802 1D6850 1D7703 1D6B4904 7B42 3132",
                "1D286B0400314132 00 1D286B0300314304 1D286B0300314531 1D286B0400315030 51 1D286B0300315130",
                "1C700130 0A1D564200"), builder.getCommands());
    }

    @Test
    public void bitmapIsScaledRotatedAndPrintedInPageMode() {
        // A 4 by 2 bitmap with black pixels in two opposite corners, so that scaling and rotation
        // each produce a different raster.
        Bitmap bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(0, 0, Color.BLACK);
        bitmap.setPixel(3, 1, Color.BLACK);
        ICommandBuilder builder = CommandBuilderFactory.createCommandBuilder(CommandSet.EscPos);
        builder.appendBitmap(bitmap, true, 8, true);
        builder.appendBitmap(bitmap, false, BitmapConverterRotation.Right90);
        builder.beginPageMode(new Rect(0, 0, 16, 8), BitmapConverterRotation.Normal);
        builder.appendBitmap(bitmap, false);
        builder.endPageMode();
        assertArrayEquals(bytes("1D763000 0100 0400 C0C00303", "1D763000 0100 0400 40000080",
                "1B4C 1B57 0000 0000 1000 0800 1B5400 1D763000 0100 0200 8010 0C"), builder.getCommands());
    }

    @Test
    public void codabarIsDrawnWithTheWidthsOfItsMode() {
        ICommandBuilder builder = CommandBuilderFactory.createCommandBuilder(CommandSet.EscPos);
        builder.appendBarcode("A1B".getBytes(), BarcodeSymbology.Codabar, BarcodeWidth.Mode4, 10, false);
        byte[] commands = builder.getCommands();
        StringBuilder expected = new StringBuilder();
        // An uppercase letter is a bar (1 dots) and a lowercase one a gap (0 dots); N and n are 2
        // dots wide and W and w 5 dots wide. With 8 wide and 16 narrow elements the row is 8 times
        // 5 plus 16 times 2, which is 72 dots.
        for (char c : "NnWwNwNnNnNnWwNnNwNwNnWn".toCharArray()) {
            expected.append(String.valueOf(Character.isUpperCase(c) ? '1' : '0').repeat(c == 'N' || c == 'n' ? 2 : 5));
        }
        int width = expected.length();
        // The header gives (72 + 7) / 8, which is 9 bytes per row, and a height of 10 rows.
        assertArrayEquals(bytes("1D763000", new byte[]{(byte) ((width + 7) / 8), 0, 10, 0}), java.util.Arrays.copyOf(commands, 8));
        // Rows 0 and 9 are the first and last of the 10; both must hold the full bar pattern.
        for (int row : new int[]{0, 9}) {
            StringBuilder dots = new StringBuilder();
            // Bits are read from the most significant end of each byte, so dot x sits in bit 7 - x
            // % 8 of byte x / 8 of its row.
            for (int x = 0; x < width; x++) dots.append((commands[8 + row * ((width + 7) / 8) + x / 8] >> (7 - x % 8)) & 1);
            assertEquals(expected.toString(), dots.toString());
        }

        builder = CommandBuilderFactory.createCommandBuilder(CommandSet.EscPos);
        builder.appendBarcode("A1E".getBytes(), BarcodeSymbology.Codabar, BarcodeWidth.Mode4, 10, true);
        // This data is not accepted, and the builder produces no bytes at all rather than
        // throwing.
        assertEquals(0, builder.getCommands().length);
    }
}
