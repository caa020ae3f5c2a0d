package com.starmicronics.starioextension;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the command stream as an ordered list of byte chunks, which getCommands joins. The
 * convenience overloads here are built only from the abstract primitives, so every subclass
 * inherits the same call order.
 */
abstract class AbstractCommandBuilder implements ICommandBuilder {
    /**
     * List order is output order. Nothing here clears the list, so each getCommands call returns
     * everything appended since construction.
     */
    List<byte[]> commandBuffer = new ArrayList<>();

    abstract public void beginDocument();

    abstract public void endDocument();

    abstract public void append(byte[] commands);

    abstract public void append(byte command);

    abstract public void appendLineFeed();

    abstract public void appendLineFeed(int count);

    abstract public void appendCutPaper(CutPaperAction cutPaperAction);

    abstract public void appendAlignment(AlignmentPosition alignment);

    abstract public void appendFontStyle(FontStyleType fontStyle);

    abstract public void appendMultiple(int width, int height);

    abstract public void appendCharacterSpace(int n);
    
    abstract public void appendInternational(InternationalType internationalType);

    abstract public void appendCodePage(CodePageType codePageType);

    abstract public void appendInitialization(InitializationType initialization);

    abstract public void appendUnderLine(boolean underline);

    abstract public void appendEmphasis(boolean emphasis);

    abstract public void appendInvert(boolean invert);

    abstract public void appendUnitFeed(int unit);

    abstract public void appendLineSpace(int n);

    abstract public void appendTopMargin(int mm);

    abstract public void appendPaperPresentStatus(PaperPresentStatusType type);

    abstract public void appendPeripheral(PeripheralChannel channel, int time);

    abstract public void appendSound(SoundChannel channel, int pattern, int volume, int time);

    abstract public void appendLogo(LogoSize logoSize, int logo);

    abstract public void appendBarcode(byte[] data, BarcodeSymbology symbology, BarcodeWidth width, int height, boolean hri);

    abstract public void appendBarcodeWithAbsolutePosition(byte[] data, BarcodeSymbology symbology, BarcodeWidth width, int height, boolean hri, int position);

    abstract public void appendHorizontalTabPosition(int[] positions);

    @Override
    public byte[] getCommands() {
        // There are two passes: one sums the lengths, the other copies at running offsets. With
        // chunks of 3 and 5 bytes, the result has 8 bytes and the second chunk starts at offset 3.
        // An empty buffer gives an empty array.
        int totalBytes = 0;
        for (byte[] data : commandBuffer) {
            totalBytes += data.length;
        }
        byte[] commands = new byte[totalBytes];
        int i = 0;
        for (byte[] data : commandBuffer) {
            System.arraycopy(data, 0, commands, i, data.length);
            i += data.length;
        }
        return commands;
    }

    abstract public void appendPrintableArea(PrintableAreaType printableArea);

    abstract public void appendHoldPrint(HoldPrintType holdPrint);

    abstract public void appendAbsolutePosition(int position);

    abstract protected void appendBitmapData(PrintSettings printSettings, int position, boolean useAbsolutePosition, boolean compression);

    abstract public void appendBlackMark(BlackMarkType type);
    
    abstract public void appendLabel(LabelType type);

    abstract public void appendQrCode(byte[] data, QrCodeModel model, QrCodeLevel level, int cell);

    /**
     * Alignment is reset to Left afterwards, not to whatever was set before the call.
     */
    public void appendQrCodeWithAlignment(byte[] data, QrCodeModel model, QrCodeLevel level, int cell, AlignmentPosition position) {
        this.appendAlignment(position);
        this.appendQrCode(data, model, level, cell);
        this.appendAlignment(AlignmentPosition.Left);
    }

    abstract public void appendQrCodeWithAbsolutePosition(byte[] data, QrCodeModel model, QrCodeLevel level, int cell, int position);

    abstract public void appendPdf417(byte[] data, int rows, int columns, Pdf417Level level, int width, int height);

    abstract public void appendPdf417WithAbsolutePosition(byte[] data, int rows, int columns, Pdf417Level level, int width, int height, int position);

    public void appendPdf417WithAlignment(byte[] data, int rows, int columns, Pdf417Level level, int width, int height, AlignmentPosition position) {
        this.appendAlignment(position);
        this.appendPdf417(data, rows, columns, level, width, height);
        this.appendAlignment(AlignmentPosition.Left);
    }

    /**
     * Appends raw data to output by bytes.
     *
     * @param data Raw byte array
     */
    @Override
    public void appendRaw(byte[] data) {
        // Goes through the same ByteCommand path as append, so raw bytes and built commands
        // interleave in call order.
        ByteCommand.append(commandBuffer, data);
    }

    /**
     * Appends a single raw byte.
     *
     * @param b byte
     */
    @Override
    public void appendRaw(byte b) {
        ByteCommand.append(commandBuffer, b);
    }

    /**
     * Appends bitmap to output.
     *
     * @param bitmap bitmap data
     * @param compression The compression flag. True=Use compression, false=Do not use compression
     */
    @Override
    public void appendBitmap(Bitmap bitmap, boolean compression) {
        // Every shorter bitmap overload passes bitmapWidth -1 and fitToWidth true.
        appendBitmap(bitmap, compression, -1, true, BitmapConverterRotation.Normal);
    }

    /**
     * Appends bitmap to output.
     *
     * @param bitmap bitmap data
     * @param compression The compression flag. True=Use compression, false=Do not use compression
     * @param bitmapWidth target bitmap width
     * @param fitToWidth will fit to width if over original bitmap width.
     */
    @Override
    public void appendBitmap(Bitmap bitmap, boolean compression, int bitmapWidth, boolean fitToWidth) {
        appendBitmap(bitmap, compression, bitmapWidth, fitToWidth, BitmapConverterRotation.Normal);
    }

    /**
     * Appends bitmap to output.
     *
     * @param bitmap bitmap data
     * @param compression The compression flag. True=Use compression, false=Do not use compression
     * @param bitmapWidth target bitmap width
     * @param fitToWidth will fit to width if over original bitmap width.
     * @param bitmapConverterRotation Rotation during conversion
     */
    @Override
    public void appendBitmap(Bitmap bitmap, boolean compression, int bitmapWidth, boolean fitToWidth, BitmapConverterRotation bitmapConverterRotation) {
        PrintSettings printSettings = new PrintSettings(bitmap, compression, bitmapWidth, fitToWidth, bitmapConverterRotation);
        // The caller's compression flag travels inside PrintSettings. The last argument of
        // appendBitmapData is always true here, and no absolute position is used.
        appendBitmapData(printSettings, 0, false, true);
    }

    /**
     * Appends bitmap to output.
     *
     * @param bitmap bitmap data
     * @param compression The compression flag. True=Use compression, false=Do not use compression
     * @param bitmapConverterRotation Rotation during conversion
     */
    @Override
    public void appendBitmap(Bitmap bitmap, boolean compression, BitmapConverterRotation bitmapConverterRotation) {
        appendBitmap(bitmap, compression, -1, true, bitmapConverterRotation);
    }

    /**
     * Appends bitmap to output with alignment.
     *
     * @param bitmap bitmap data
     * @param compression The compression flag. True=Use compression, false=Do not use compression
     * @param alignment horizontal alignment
     */
    @Override
    public void appendBitmapWithAlignment(Bitmap bitmap, boolean compression, AlignmentPosition alignment) {
        appendBitmapWithAlignment(bitmap, compression, -1, true, BitmapConverterRotation.Normal, alignment);
    }

    /**
     * Appends bitmap to output with alignment.
     *
     * @param bitmap bitmap data
     * @param compression The compression flag. True=Use compression, false=Do not use compression
     * @param bitmapWidth target bitmap width
     * @param fitToWidth will fit to width if over original bitmap width.
     * @param alignment horizontal alignment
     */
    @Override
    public void appendBitmapWithAlignment(Bitmap bitmap, boolean compression, int bitmapWidth, boolean fitToWidth, AlignmentPosition alignment) {
        appendBitmapWithAlignment(bitmap, compression, bitmapWidth, fitToWidth, BitmapConverterRotation.Normal, alignment);
    }

    /**
     * Appends bitmap to output with alignment.
     *
     * @param bitmap bitmap data
     * @param compression The compression flag. True=Use compression, false=Do not use compression
     * @param bitmapWidth target bitmap width
     * @param fitToWidth will fit to width if over original bitmap width.
     * @param bitmapConverterRotation Rotation during conversion
     * @param alignment horizontal alignment
     */
    @Override
    public void appendBitmapWithAlignment(Bitmap bitmap, boolean compression, int bitmapWidth, boolean fitToWidth, BitmapConverterRotation bitmapConverterRotation, AlignmentPosition alignment) {
        PrintSettings printSettings = new PrintSettings(bitmap, compression, bitmapWidth, fitToWidth, bitmapConverterRotation);
        // Alignment must come before the bitmap for the bitmap to use it. Afterwards it is reset
        // to Left, not to its earlier value.
        appendAlignment(alignment);
        // The last argument is false here, while appendBitmap and the absolute-position variant
        // pass true.
        appendBitmapData(printSettings, 0, false, false);
        appendAlignment(AlignmentPosition.Left);
    }

    /**
     * Appends bitmap to output with alignment.
     *
     * @param bitmap bitmap data
     * @param compression The compression flag. True=Use compression, false=Do not use compression
     * @param bitmapConverterRotation Rotation during conversion
     * @param alignment horizontal alignment
     */
    @Override
    public void appendBitmapWithAlignment(Bitmap bitmap, boolean compression, BitmapConverterRotation bitmapConverterRotation, AlignmentPosition alignment) {
        appendBitmapWithAlignment(bitmap, compression, -1, true, bitmapConverterRotation, alignment);
    }

    /**
     * Appends bitmap to output with absolute position.
     *
     * @param bitmap bitmap data
     * @param compression The compression flag. True=Use compression, false=Do not use compression
     * @param position absolute position (dots)
     */
    @Override
    public void appendBitmapWithAbsolutePosition(Bitmap bitmap, boolean compression, int position) {
        appendBitmapWithAbsolutePosition(bitmap, compression, -1, true, BitmapConverterRotation.Normal, position);
    }

    /**
     * Appends bitmap to output with absolute position.
     *
     * @param bitmap bitmap data
     * @param compression The compression flag. True=Use compression, false=Do not use compression
     * @param bitmapWidth target bitmap width
     * @param fitToWidth will fit to width if over original bitmap width.
     * @param position absolute position (dots)
     */
    @Override
    public void appendBitmapWithAbsolutePosition(Bitmap bitmap, boolean compression, int bitmapWidth, boolean fitToWidth, int position) {
        appendBitmapWithAbsolutePosition(bitmap, compression, bitmapWidth, fitToWidth, BitmapConverterRotation.Normal, position);
    }

    /**
     * Appends bitmap to output with absolute position.
     *
     * @param bitmap bitmap data
     * @param compression The compression flag. True=Use compression, false=Do not use compression
     * @param bitmapWidth target bitmap width
     * @param fitToWidth will fit to width if over original bitmap width.
     * @param bitmapConverterRotation Rotation during conversion
     * @param position absolute position (dots)
     */
    @Override
    public void appendBitmapWithAbsolutePosition(Bitmap bitmap, boolean compression, int bitmapWidth, boolean fitToWidth, BitmapConverterRotation bitmapConverterRotation, int position) {
        PrintSettings printSettings = new PrintSettings(bitmap, compression, bitmapWidth, fitToWidth, bitmapConverterRotation);
        // Only this path sets useAbsolutePosition. The position value is ignored by the other
        // bitmap paths, which pass 0.
        appendBitmapData(printSettings, position, true, true);
    }

    /**
     * Appends bitmap to output with absolute position.
     *
     * @param bitmap bitmap data
     * @param compression The compression flag. True=Use compression, false=Do not use compression
     * @param bitmapConverterRotation Rotation during conversion
     * @param position absolute position (dots)
     */
    @Override
    public void appendBitmapWithAbsolutePosition(Bitmap bitmap, boolean compression, BitmapConverterRotation bitmapConverterRotation, int position) {
        appendBitmapWithAbsolutePosition(bitmap, compression, -1, true, bitmapConverterRotation, position);
    }

    /**
     * Appends emphasis printing to output.
     *
     * @param data raw byte data
     */
    @Override
    public void appendEmphasis(byte[] data) {
        // The on/data/off order leaves emphasis off afterwards, even if it was on before the call.
        // The same holds for the invert and underline wrappers.
        appendEmphasis(true);
        append(data);
        appendEmphasis(false);
    }

    /**
     * Appends invert printing to output.
     *
     * @param data raw byte data
     */
    @Override
    public void appendInvert(byte[] data) {
        appendInvert(true);
        append(data);
        appendInvert(false);
    }

    /**
     * Append the data and a line return to output.
     *
     * @param data raw byte data
     */
    @Override
    public void appendLineFeed(byte[] data) {
        append(data);
        appendLineFeed();
    }

    /**
     * Append the data and a line return to output.
     *
     * @param data raw byte data
     * @param count The number of lines to append
     */
    @Override
    public void appendLineFeed(byte[] data, int count) {
        append(data);
        appendLineFeed(count);
    }

    /**
     * Appends multiple printing to output.
     *
     * @param data raw byte data
     * @param width horizontal multiple
     * @param height vertical multiple
     */
    @Override
    public void appendMultiple(byte[] data, int width, int height) {
        appendMultiple(width, height);
        append(data);
        // The multiple is reset to 1 x 1 after the data, not to the earlier multiple.
        final int XMIN = 1;
        final int YMIN = 1;
        appendMultiple(XMIN, YMIN);
    }

    /**
     * Appends multiple horizontal printing to output.
     *
     * @param width horizontal multiple
     */
    @Override
    public void appendMultipleWidth(int width) {
        // Setting the width alone also forces the height multiple back to 1.
        final int HEIGHT = 1;

        appendMultiple(width, HEIGHT);
    }

    /**
     * Appends multiple width printing to output.
     *
     * @param data raw byte data
     * @param width horizontal multiple
     */
    @Override
    public void appendMultipleWidth(byte[] data, int width) {
        // Both the set and the reset pass height 1, so any height multiple set earlier is lost.
        appendMultipleWidth(width);
        append(data);
        final int WIDTH = 1;
        appendMultipleWidth(WIDTH);
    }

    /**
     * Appends multiple vertical printing to output.
     *
     * @param height vertical multiple
     */
    @Override
    public void appendMultipleHeight(int height) {
        // Setting the height alone also forces the width multiple back to 1.
        final int WIDTH = 1;
        appendMultiple(WIDTH, height);
    }

    /**
     * Appends multiple height printing to output.
     *
     * @param data raw byte data
     * @param height vertical multiple
     */
    @Override
    public void appendMultipleHeight(byte[] data, int height) {
        appendMultipleHeight(height);
        append(data);
        // Both the set and the reset pass width 1, so any width multiple set earlier is lost.
        final int HEIGHT = 1;
        appendMultipleHeight(HEIGHT);
    }

    /**
     * Appends underline printing to output.
     *
     * @param data raw byte data
     */
    @Override
    public void appendUnderLine(byte[] data) {
        appendUnderLine(true);
        append(data);
        appendUnderLine(false);
    }

    /**
     * Appends unit feed printing to output.
     *
     * @param data raw byte data
     * @param unit feed amount
     */
    @Override
    public void appendUnitFeed(byte[] data, int unit) {
        append(data);
        appendUnitFeed(unit);
    }

    /**
     * Appends peripheral printing to output.
     *
     * @param channel The channel No. to use.
     */
    @Override
    public void appendPeripheral(PeripheralChannel channel) {
        // The channel is driven with time 200, the default for callers that give no time.
        final int ON_TIME = 200;
        this.appendPeripheral(channel, ON_TIME);
    }

    /**
     * Appends sound printing to output.
     *
     * @param channel The channel No. to use.
     */
    @Override
    public void appendSound(SoundChannel channel) {
        final int COUNT = 1;
        appendSound(channel, COUNT);
    }

    /**
     * Appends sound printing to output.
     *
     * @param channel The channel No. to use.
     * @param count The number of sound to play.
     */
    @Override
    public void appendSound(SoundChannel channel, int count) {
        // By position, count fills the pattern parameter, SOUND_SPAN fills volume and ON_TIME
        // fills time in the four-argument appendSound.
        final int SOUND_SPAN = 200;
        final int ON_TIME = 200;
        appendSound(channel, count, SOUND_SPAN, ON_TIME);
    }

    /**
     * Appends align printing to output.
     *
     * @param data raw byte data
     * @param alignment horizontal alignment (Left, Center, Right)
     */
    @Override
    public void appendAlignment(byte[] data, AlignmentPosition alignment) {
        appendAlignment(alignment);
        append(data);
        // Alignment is reset to Left after the data, not restored to its earlier value.
        appendAlignment(AlignmentPosition.Left);
    }

    /**
     * Appends absolute position printing to output.
     *
     * @param data raw byte data
     * @param position absolute position (dots)
     */
    @Override
    public void appendAbsolutePosition(byte[] data, int position) {
        // The absolute position is not reset, so the text after the data starts from wherever it
        // ended.
        appendAbsolutePosition(position);
        append(data);
    }

    /**
     * Appends barcode to output with alignment.
     *
     * @param data barcode data
     * @param symbology barcode symbology
     * @param width barcode width
     * @param height barcode height (dots)
     * @param hri Print human readable characters. True=Print, false=Do not print
     * @param alignment horizontal alignment
     */
    @Override
    public void appendBarcodeWithAlignment(byte[] data, BarcodeSymbology symbology, BarcodeWidth width, int height, boolean hri, AlignmentPosition alignment) {
        // Alignment is set before the barcode so it applies to it, then reset to Left.
        appendAlignment(alignment);
        appendBarcode(data, symbology, width, height, hri);
        appendAlignment(AlignmentPosition.Left);
    }

}
