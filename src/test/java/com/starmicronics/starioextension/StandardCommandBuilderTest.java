/*
 * Checks the line-mode builder's bytes for a receipt and for a scaled bitmap, both on its own and
 * at an absolute position inside page mode. lineMode, bytes, ESC and GS are package-visible and
 * are imported statically by AbstractCommandBuilderTest.
 */
package com.starmicronics.starioextension;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.starmicronics.starioextension.ICommandBuilder.*;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StandardCommandBuilderTest {
    static final int ESC = 0x1b, GS = 0x1d;

    static ICommandBuilder lineMode() {
        return CommandBuilderFactory.createCommandBuilder(CommandBuilderFactory.CommandSet.LineMode);
    }

    /** Joins ints and chars (one byte each), strings and byte arrays. */
    static byte[] bytes(Object... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object p : parts) {
            // ByteArrayOutputStream.write keeps only the low 8 bits, so each Integer or Character
            // gives exactly one byte.
            if (p instanceof Integer) out.write((Integer) p);
            else if (p instanceof Character) out.write((Character) p);
            else out.writeBytes(p instanceof String ? ((String) p).getBytes(StandardCharsets.US_ASCII) : (byte[]) p);
        }
        return out.toByteArray();
    }

    @Test
    public void receiptGivesLineModeCommandsInOrder() {
        ICommandBuilder builder = lineMode();
        builder.appendInitialization(InitializationType.Command);
        builder.appendAlignment(AlignmentPosition.Center);
        builder.appendEmphasis(true);
        builder.append("Shop".getBytes());
        builder.appendEmphasis(false);
        builder.appendUnderLine(true);
        builder.appendMultiple(2, 3);
        builder.appendLineFeed("Total".getBytes(), 2);
        builder.appendBarcode("12".getBytes(), BarcodeSymbology.Code39, BarcodeWidth.Mode2, 40, true);
        builder.appendQrCode("Q".getBytes(), QrCodeModel.No2, QrCodeLevel.M, 4);
        builder.appendLogo(LogoSize.Normal, 1);
        builder.appendCutPaper(CutPaperAction.PartialCutWithFeed);

        assertArrayEquals(bytes(ESC, '@', ESC, GS, 'a', 1, ESC, 'E', "Shop", ESC, 'F', ESC, '-', 1,
                ESC, 'i', 2, 1, "Total", ESC, 'a', 2,
                ESC, 'b', '4', '2', '2', 40, "12", 0x1e,
                ESC, GS, 'y', 'S', '0', 2, ESC, GS, 'y', 'S', '1', 1, ESC, GS, 'y', 'S', '2', 4,
                ESC, GS, 'y', 'D', '1', 0, 1, 0, "Q", ESC, GS, 'y', 'P',
                ESC, GS, '(', 'L', 6, 0, '0', 'E', '0', '1', 1, 1,
                0x0a, ESC, 'd', '3'), builder.getCommands());
    }

    @Test
    public void bitmapGivesScaledRasterAndPageModeKeepsItInThePage() {
        Bitmap bitmap = Bitmap.createBitmap(10, 4, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(1, 0, Color.BLACK);
        byte[] raster = new byte[3 * 8]; // 20 x 8 dots: the dark pixel doubled
        // Pixel x = 1 is doubled to dots 2 and 3, which are bits 0x30 of the first byte. Row 0 is
        // doubled to rows 0 and 1, and row 1 starts at offset 3 because each row is 3 bytes.
        raster[0] = raster[3] = 0x30;

        ICommandBuilder builder = lineMode();
        builder.appendBitmap(bitmap, false, 20, true);
        // The 10 by 4 bitmap scaled to a width of 20 becomes 20 by 8 dots: 3 bytes per row and 8
        // rows, sent as little-endian pairs.
        assertArrayEquals(bytes(ESC, GS, 'S', 1, 3, 0, 8, 0, 0, raster), builder.getCommands());

        ICommandBuilder page = lineMode();
        page.beginPageMode(new Rect(0, 0, 40, 16), BitmapConverterRotation.Normal);
        // The position 8 appears as the pair 8, 0 just before the raster.
        page.appendBitmapWithAbsolutePosition(bitmap, true, 20, true, 8);
        page.endPageMode();
        assertArrayEquals(bytes(ESC, GS, 'P', '0', ESC, GS, 'P', '3', 0, 0, 0, 0, 40, 0, 16, 0, ESC, GS, 'P', '2', 0,
                ESC, GS, 'A', 8, 0, ESC, GS, 'S', 1, 3, 0, 8, 0, 0, raster, ESC, GS, 'P', '7'), page.getCommands());
    }
}
