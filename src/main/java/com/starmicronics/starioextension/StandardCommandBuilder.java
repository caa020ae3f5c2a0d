/*
 * Implements the command-builder methods by handing the inherited commandBuffer to static helper
 * classes, one per command kind, so each call appends its bytes in call order. The only state of
 * its own is pageMode, which the begin, end and initialization calls switch and which decides how
 * bitmaps are encoded. The positioned barcode, PDF417 and QR variants are built from two plain
 * calls each.
 */
package com.starmicronics.starioextension;

import android.graphics.Rect;

class StandardCommandBuilder
        extends AbstractCommandBuilder
{
    /**
     * Set true only by beginPageMode; beginDocument, appendInitialization and endPageMode clear
     * it, while endDocument leaves it as is. Only appendBitmapData reads it.
     */
    private boolean pageMode = false;

    @Override
    public void append(byte data) {
        ByteCommand.append(commandBuffer, data);
    }

    @Override
    public void appendLineFeed() {
        LineFeedCommand.append(commandBuffer);
    }

    @Override
    public void append(byte[] data) {
        // Both the single-byte and array forms go through ByteCommand.append overloads into the
        // same buffer.
        ByteCommand.append(commandBuffer, data);
    }

    @Override
    public void appendLineFeed(int lineCount) {
        // The count form goes to LineFeedCommands while the single form goes to LineFeedCommand;
        // both append to the same buffer.
        LineFeedCommands.appendLineFeeds(commandBuffer, lineCount);
    }

    @Override
    protected void appendBitmapData(PrintSettings printSettings, int position, boolean useAbsolutePosition, boolean compression) {
        // Outside page mode bitmaps go through appendBitmap; inside it they go through
        // appendPageModeBitmap, with the same arguments either way.
        if (!pageMode) {
            GraphicsCommands.appendBitmap(commandBuffer, printSettings, position, useAbsolutePosition, compression);
        } else {
            GraphicsCommands.appendPageModeBitmap(commandBuffer, printSettings, position, useAbsolutePosition, compression);
        }
    }

    @Override
    public void appendAbsolutePosition(int position) {
        // Shared by the three positioned variants, which call it through this method rather than
        // the helper directly, so an override here would affect them too.
        AbsolutePositionCommands.appendAbsolutePosition(commandBuffer, position);
    }

    @Override
    public void appendAlignment(AlignmentPosition alignmentPosition) {
        AlignmentCommands.appendAlignment(commandBuffer, alignmentPosition);
    }

    @Override
    public void appendBarcode(byte[] barcodeContent, BarcodeSymbology symbology, BarcodeWidth width, int height, boolean showText) {
        BarcodeCommands.appendBarcode(commandBuffer, barcodeContent, symbology, width, height, showText);
    }

    @Override
    public void appendBarcodeWithAbsolutePosition(byte[] barcodeContent, BarcodeSymbology symbology, BarcodeWidth width, int height, boolean showText, int position) {
        // The position command is appended before the barcode so it precedes it in the buffer;
        // swapping the calls would place it after.
        appendAbsolutePosition(position);
        appendBarcode(barcodeContent, symbology, width, height, showText);
    }

    @Override
    public void appendBlackMark(BlackMarkType blackMarkType) {
        BlackMarkCommands.appendBlackMark(commandBuffer, blackMarkType);
    }

    @Override
    public void appendCharacterSpace(int space) {
        CharacterSpaceCommands.appendCharacterSpace(commandBuffer, space);
    }

    @Override
    public void appendCjkUnifiedIdeographFont(CjkUnifiedIdeographFont... cjkFontTypes) {
        CjkFontCommands.appendCjkUnifiedIdeographFont(commandBuffer, cjkFontTypes);
    }

    @Override
    public void appendCodePage(CodePageType codePageType) {
        CodePageCommands.appendCodePage(commandBuffer, codePageType);
    }

    @Override
    public void appendCutPaper(CutPaperAction action) {
        // Uses the CutCommands variant with the alternate prefix and no trailing zero byte, not
        // addCutCommand.
        CutCommands.addCutEscCommand(commandBuffer, action);
    }

    @Override
    public void appendEmphasis(boolean enabled) {
        EmphasisCommands.appendEmphasis(commandBuffer, enabled);
    }

    @Override
    public void appendFontStyle(FontStyleType fontStyleType) {
        FontStyleCommands.appendFontStyle(commandBuffer, fontStyleType);
    }

    @Override
    public void appendHoldPrint(HoldPrintType holdPrintType) {
        HoldPrintCommands.appendHoldPrint(commandBuffer, holdPrintType);
    }

    @Override
    public void appendHorizontalTabPosition(int[] positionList) {
        HorizontalTabPositionCommand.append(commandBuffer, positionList);
    }

    @Override
    public void appendInitialization(InitializationType initializationType) {
        InitializationCommand.append(commandBuffer, initializationType);
        // The flag is cleared after the initialization bytes are appended, so later bitmaps take
        // the normal path.
        pageMode = false;
    }

    @Override
    public void appendInternational(InternationalType internationalType) {
        InternationalCommands.appendInternational(commandBuffer, internationalType);
    }

    @Override
    public void appendInvert(boolean enabled) {
        InvertCommands.appendInvert(commandBuffer, enabled);
    }

    @Override
    public void appendLabel(LabelType labelType) {
        LabelCommands.appendLabel(commandBuffer, labelType);
    }

    @Override
    public void appendLineSpace(int lineSpace) {
        LineSpaceCommand.append(commandBuffer, lineSpace);
    }

    @Override
    public void appendLogo(LogoSize size, int number) {
        // addLogoData clamps the number into 1-255 and encodes it as two characters, so an
        // out-of-range number is sent as the nearest limit rather than rejected.
        LogoCommands.addLogoData(commandBuffer, size, number);
    }

    @Override
    public void appendMultiple(int width, int height) {
        MultipleCommands.appendMultiple(commandBuffer, width, height);
    }

    @Override
    public void appendPageModeRotation(BitmapConverterRotation rotation) {
        // Changing rotation here does not touch pageMode.
        PageModeRotationCommands.appendPageModeRotation(commandBuffer, rotation);
    }

    @Override
    public void appendPageModeVerticalAbsolutePosition(int position) {
        PageModeVerticalCommands.appendPageModeVerticalAbsolutePosition(commandBuffer, position);
    }

    @Override
    public void appendPaperPresentStatus(PaperPresentStatusType paperPresentStatusType) {
        PaperStatusCommands.appendPaperPresentStatus(commandBuffer, paperPresentStatusType);
    }

    @Override
    public void appendPdf417(byte[] data, int rows, int columns, Pdf417Level level, int width, int height) {
        Pdf417Commands.appendPdf417(commandBuffer, data, rows, columns, level, width, height);
    }

    @Override
    public void appendPdf417WithAbsolutePosition(byte[] data, int rows, int columns, Pdf417Level level, int width, int height, int position) {
        // Same ordering as the positioned barcode: position first, then the PDF417 data.
        appendAbsolutePosition(position);
        appendPdf417(data, rows, columns, level, width, height);
    }

    @Override
    public void appendPeripheral(PeripheralChannel channel, int time) {
        PeripheralCommands.appendPeripheral(commandBuffer, channel, time);
    }

    @Override
    public void appendPrintableArea(PrintableAreaType printableAreaType) {
        PrintableAreaCommands.appendPrintableArea(commandBuffer, printableAreaType);
    }

    @Override
    public void appendQrCode(byte[] data, QrCodeModel model, QrCodeLevel level, int cell) {
        QrCodeCommands.appendQrCode(commandBuffer, data, model, level, cell);
    }

    @Override
    public void appendQrCodeWithAbsolutePosition(byte[] data, QrCodeModel model, QrCodeLevel level, int cell, int position) {
        // Same ordering for the QR code: position first.
        appendAbsolutePosition(position);
        appendQrCode(data, model, level, cell);
    }

    @Override
    public void appendSound(SoundChannel channel, int repeat, int driveTime, int delayTime) {
        SoundCommands.appendSound(commandBuffer, channel, repeat, driveTime, delayTime);
    }

    @Override
    public void appendTopMargin(int margin) {
        // addTopMargin raises a negative margin to zero.
        TopMarginCommands.addTopMargin(commandBuffer, margin);
    }

    @Override
    public void appendUnderLine(boolean enabled) {
        UnderLineCommand.append(commandBuffer, enabled);
    }

    @Override
    public void appendUnitFeed(int unit) {
        UnitFeedCommands.appendUnitFeed(commandBuffer, unit);
    }

    @Override
    public void beginDocument() {
        DocumentCommands.beginDocument(commandBuffer);
        // Starting a document clears pageMode, so a page mode left open earlier does not change
        // how later bitmaps are encoded.
        pageMode = false;
    }

    @Override
    public void beginPageMode(Rect printAreaInDots, BitmapConverterRotation rotation) {
        PageModeCommands.beginPageMode(commandBuffer, printAreaInDots, rotation);
        // The flag is set only after the page-mode start bytes are in the buffer, so bitmaps
        // appended next use the page-mode path until endPageMode, beginDocument or
        // appendInitialization clears it.
        pageMode = true;
    }

    @Override
    public void endDocument() {
        EndDocumentCommands.endDocument(commandBuffer);
    }

    @Override
    public void endPageMode() {
        EndPageModeCommands.endPageMode(commandBuffer);
        pageMode = false;
    }
}
