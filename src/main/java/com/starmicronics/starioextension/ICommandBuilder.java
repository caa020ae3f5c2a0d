/*
 * Declares the public command-building calls, with the enums whose constants pick each call's
 * options. Several helper classes send an enum's ordinal, or a byte derived from it, so the order
 * of constants here is part of the byte format, not just naming. Moving or inserting a constant
 * changes what is sent.
 */
package com.starmicronics.starioextension;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * Builds printer commands. CommandBuilderFactory creates one for a command set; getCommands returns
 * every command appended so far, in order. A call that the command set has no command for appends
 * nothing.
 */
public interface ICommandBuilder {
    enum CutPaperAction {
        FullCut, PartialCut, FullCutWithFeed, PartialCutWithFeed, TearOff
    }

    enum AlignmentPosition {
        Left, Center, Right
    }

    enum LogoSize {
        Normal, DoubleWidth, DoubleHeight, DoubleWidthDoubleHeight
    }

    /**
     * BarcodeCommands sends '1' + ordinal % 9, so ModeN and ExtModeN give the same digit: Mode3
     * (ordinal 2) and ExtMode3 (ordinal 11) both send '3'.
     */
    enum BarcodeWidth {
        Mode1, Mode2, Mode3, Mode4, Mode5, Mode6, Mode7, Mode8, Mode9,
        ExtMode1, ExtMode2, ExtMode3, ExtMode4, ExtMode5, ExtMode6, ExtMode7, ExtMode8, ExtMode9
    }

    enum BitmapConverterRotation {
        Normal, Right90, Left90, Rotate180
    }

    /**
     * BarcodeCommands sends '0' + ordinal, so UPCE sends '0' and Codabar '8'; a constant added
     * after Codabar would send '9'.
     */
    enum BarcodeSymbology {
        UPCE, UPCA, JAN8, JAN13, Code39, ITF, Code128, Code93, Codabar
    }

    /**
     * FontStyleCommands sends the ordinal and FontStyleCommand tests for B, so A must stay first
     * to send 0 in both.
     */
    enum FontStyleType {
        A, B
    }

    /**
     * The ordinal is sent as ESC R n: InternationalCommand sends only USA through Korea (0..13),
     * while InternationalCommands sends every ordinal except Legal, which becomes 64.
     */
    enum InternationalType {
        USA, France, Germany, UK, Denmark, Sweden, Italy, Spain, Japan, Norway, Denmark2, Spain2,
        LatinAmerica, Korea, Ireland, Legal
    }

    /**
     * CodePageCommands indexes a table of 26 entries by ordinal, one per constant here, so a
     * constant added or moved must be matched there; CodePageCommand looks types up by key
     * instead.
     */
    enum CodePageType {
        CP437, Katakana, CP850, CP858, CP852, CP860, CP861, CP863, CP865, CP866, CP855, CP857, CP862,
        CP864, CP737, CP851, CP869, CP928, CP772, CP774, CP874, CP1252, CP1250, CP1251, UTF8, Blank
    }

    enum InitializationType {
        Command
    }

    enum PaperPresentStatusType {
        Invalid, Valid
    }

    enum PeripheralChannel {
        No1, No2
    }

    enum SoundChannel {
        No1, No2
    }

    enum PrintableAreaType {
        Standard, Type1, Type2, Type3, Type4
    }

    enum HoldPrintType {
        Invalid, Valid
    }

    /**
     * BlackMarkCommands sends the ordinal, 0 to 2, as the mode byte.
     */
    enum BlackMarkType {
        Invalid, Valid, ValidWithDetection
    }

    enum LabelType {
        Invalid, Valid
    }

    enum QrCodeModel {
        No1, No2
    }

    enum QrCodeLevel {
        L, M, Q, H
    }

    enum Pdf417Level {
        ECC0, ECC1, ECC2, ECC3, ECC4, ECC5, ECC6, ECC7, ECC8
    }

    /**
     * CjkFontCommands sends ordinal + 1 for each font, Japanese 1 through Hangul 4.
     */
    enum CjkUnifiedIdeographFont {
        Japanese, SimplifiedChinese, TraditionalChinese, Hangul
    }

    void append(byte[] commands);
    void append(byte command);
    void appendAbsolutePosition(int position);
    void appendAbsolutePosition(byte[] data, int position);
    void appendAlignment(AlignmentPosition alignment);
    void appendAlignment(byte[] data, AlignmentPosition alignment);
    /**
     * In BarcodeCommands the height is clamped to 1..255, hri picks '2' over '1' for the text
     * byte, and the data is copied and ended with RS.
     */
    void appendBarcode(byte[] data, BarcodeSymbology symbology, BarcodeWidth width, int height, boolean hri);
    void appendBarcodeWithAbsolutePosition(byte[] data, BarcodeSymbology symbology, BarcodeWidth width, int height, boolean hri, int position);
    void appendBarcodeWithAlignment(byte[] data, BarcodeSymbology symbology, BarcodeWidth width, int height, boolean hri, AlignmentPosition alignment);
    void appendBitmap(Bitmap bitmap, boolean compression);
    void appendBitmap(Bitmap bitmap, boolean compression, BitmapConverterRotation bitmapConverterRotation);
    void appendBitmap(Bitmap bitmap, boolean compression, int bitmapWidth, boolean fitToWidth);
    void appendBitmap(Bitmap bitmap, boolean compression, int bitmapWidth, boolean fitToWidth, BitmapConverterRotation bitmapConverterRotation);
    void appendBitmapWithAbsolutePosition(Bitmap bitmap, boolean compression, int position);
    void appendBitmapWithAbsolutePosition(Bitmap bitmap, boolean compression, BitmapConverterRotation bitmapConverterRotation, int position);
    void appendBitmapWithAbsolutePosition(Bitmap bitmap, boolean compression, int bitmapWidth, boolean fitToWidth, int position);
    void appendBitmapWithAbsolutePosition(Bitmap bitmap, boolean compression, int bitmapWidth, boolean fitToWidth, BitmapConverterRotation bitmapConverterRotation, int position);
    void appendBitmapWithAlignment(Bitmap bitmap, boolean compression, AlignmentPosition alignment);
    void appendBitmapWithAlignment(Bitmap bitmap, boolean compression, BitmapConverterRotation bitmapConverterRotation, AlignmentPosition alignment);
    void appendBitmapWithAlignment(Bitmap bitmap, boolean compression, int bitmapWidth, boolean fitToWidth, AlignmentPosition alignment);
    void appendBitmapWithAlignment(Bitmap bitmap, boolean compression, int bitmapWidth, boolean fitToWidth, BitmapConverterRotation bitmapConverterRotation, AlignmentPosition alignment);
    void appendBlackMark(BlackMarkType type);
    /**
     * The helpers clamp n differently: CharacterSpaceCommand to 0..255, CharacterSpaceCommands to
     * 0..15.
     */
    void appendCharacterSpace(int n);
    /**
     * CjkFontCommands sends the fonts in the order given with a length of count + 1, so two fonts
     * give pL 3; CjkUnifiedIdeographFontCommand sends nothing.
     */
    void appendCjkUnifiedIdeographFont(CjkUnifiedIdeographFont... fonts);
    void appendCodePage(CodePageType codePageType);
    void appendCutPaper(CutPaperAction cutPaperAction);
    void appendEmphasis(boolean emphasis);
    void appendEmphasis(byte[] data);
    void appendFontStyle(FontStyleType fontStyle);
    void appendHoldPrint(HoldPrintType holdPrint);
    /**
     * HorizontalTabPositionCommand writes each position as one byte, keeping its low eight bits,
     * then a terminating 0.
     */
    void appendHorizontalTabPosition(int[] positions);
    void appendInitialization(InitializationType initialization);
    void appendInternational(InternationalType internationalType);
    void appendInvert(boolean invert);
    void appendInvert(byte[] data);
    void appendLabel(LabelType type);
    void appendLineFeed();
    /**
     * LineFeedCommand sends one LF per count and nothing for zero or less; LineFeedCommands packs
     * up to 127 lines into each ESC a.
     */
    void appendLineFeed(int count);
    void appendLineFeed(byte[] data);
    void appendLineFeed(byte[] data, int count);
    /**
     * LineSpaceCommand clamps n to 0..255.
     */
    void appendLineSpace(int n);
    void appendLogo(LogoSize logoSize, int logo);
    /**
     * MultipleCommand clamps each factor to 1..8 and MultipleCommands to 1..6; both send the
     * factor minus one.
     */
    void appendMultiple(int width, int height);
    void appendMultiple(byte[] data, int width, int height);
    void appendMultipleHeight(int height);
    void appendMultipleHeight(byte[] data, int height);
    void appendMultipleWidth(int width);
    void appendMultipleWidth(byte[] data, int width);
    void appendPageModeRotation(BitmapConverterRotation rotation);
    void appendPageModeVerticalAbsolutePosition(int mm);
    void appendPaperPresentStatus(PaperPresentStatusType type);
    void appendPdf417(byte[] data, int rows, int columns, Pdf417Level level, int width, int height);
    void appendPdf417WithAbsolutePosition(byte[] data, int rows, int columns, Pdf417Level level, int width, int height, int position);
    void appendPdf417WithAlignment(byte[] data, int rows, int columns, Pdf417Level level, int width, int height, AlignmentPosition position);
    void appendPeripheral(PeripheralChannel channel);
    void appendPeripheral(PeripheralChannel channel, int time);
    void appendPrintableArea(PrintableAreaType printableArea);
    void appendQrCode(byte[] data, QrCodeModel model, QrCodeLevel level, int cell);
    void appendQrCodeWithAbsolutePosition(byte[] data, QrCodeModel model, QrCodeLevel level, int cell, int position);
    void appendQrCodeWithAlignment(byte[] data, QrCodeModel model, QrCodeLevel level, int cell, AlignmentPosition position);
    void appendRaw(byte[] data);
    void appendRaw(byte b);
    void appendSound(SoundChannel channel);
    void appendSound(SoundChannel channel, int count);
    void appendSound(SoundChannel channel, int pattern, int volume, int time);
    void appendTopMargin(int mm);
    void appendUnderLine(boolean underline);
    void appendUnderLine(byte[] data);
    void appendUnitFeed(int unit);
    void appendUnitFeed(byte[] data, int unit);
    void beginDocument();
    /**
     * The Rect is in dots; its left, top, width and height each go as two bytes, low then high, so
     * values above 65535 lose their upper bits.
     */
    void beginPageMode(Rect printAreaSize, BitmapConverterRotation rotation);
    void endDocument();
    void endPageMode();
    byte[] getCommands();
}
