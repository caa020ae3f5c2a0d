/*
 * Implements the command builder by passing each append call to a static helper class. The helper
 * writes its bytes into the commandBuffer inherited from AbstractCommandBuilder, where getCommands
 * later joins them in call order. The only state of its own is isPageMode, set by beginPageMode
 * and cleared by endPageMode, beginDocument and appendInitialization. appendBitmapData reads this
 * flag to choose between the normal and page-mode bitmap encoders. The barcode, PDF417 and QR code
 * position variants write an absolute position command first and then the symbol.
 */
package com.starmicronics.starioextension;

import android.graphics.Rect;

class DefaultCommandBuilder extends AbstractCommandBuilder {
    /**
     * Tracks only page-mode calls made through this builder. Raw bytes passed to append or
     * appendRaw never change it, and endDocument leaves it as it is.
     */
    private boolean isPageMode = false;

    DefaultCommandBuilder() {
    }

    @Override
    protected void appendBitmapData(PrintSettings printSettings, int position, boolean useAbsolutePosition, boolean compression) {
        // The encoder is chosen when the bitmap is appended. Moving a bitmap call across
        // beginPageMode or endPageMode therefore changes which encoder writes its bytes.
        if (!this.isPageMode) {
            BitmapCommand.append(this.commandBuffer, printSettings, position, useAbsolutePosition, compression);
        } else {
            BitmapCommand.appendInPageMode(this.commandBuffer, printSettings, position, useAbsolutePosition, compression);
        }
    }

    @Override
    public void append(byte[] commands) {
        ByteCommand.append(this.commandBuffer, commands);
    }

    @Override
    public void append(byte command) {
        ByteCommand.append(this.commandBuffer, command);
    }

    @Override
    public void appendLineFeed() {
        LineFeedCommand.append(this.commandBuffer);
    }

    @Override
    public void appendLineFeed(int count) {
        LineFeedCommand.append(this.commandBuffer, count);
    }

    @Override
    public void appendAbsolutePosition(int position) {
        AbsolutePositionCommand.append(this.commandBuffer, position);
    }

    @Override
    public void appendAlignment(AlignmentPosition alignment) {
        AlignmentCommand.append(this.commandBuffer, alignment);
    }

    @Override
    public void appendBarcode(byte[] data, BarcodeSymbology symbology, BarcodeWidth width, int height, boolean hri) {
        BarcodeCommand.append(this.commandBuffer, data, symbology, width, height, hri);
    }

    @Override
    public void appendBarcodeWithAbsolutePosition(byte[] data, BarcodeSymbology symbology, BarcodeWidth width, int height, boolean hri, int position) {
        // The position command is written before the barcode bytes and is not followed by any
        // reset of the position.
        appendAbsolutePosition(position);
        appendBarcode(data, symbology, width, height, hri);
    }

    @Override
    public void appendBlackMark(BlackMarkType type) {
        BlackMarkCommand.append(this.commandBuffer, type);
    }

    @Override
    public void appendCharacterSpace(int n) {
        CharacterSpaceCommand.append(this.commandBuffer, n);
    }

    @Override
    public void appendCjkUnifiedIdeographFont(CjkUnifiedIdeographFont... fonts) {
        CjkUnifiedIdeographFontCommand.append(this.commandBuffer, fonts);
    }

    @Override
    public void appendCodePage(CodePageType codePageType) {
        CodePageCommand.append(this.commandBuffer, codePageType);
    }

    @Override
    public void appendCutPaper(CutPaperAction cutPaperAction) {
        CutCommands.addCutCommand(this.commandBuffer, cutPaperAction);
    }

    @Override
    public void appendEmphasis(boolean emphasis) {
        EmphasisCommand.append(this.commandBuffer, emphasis);
    }

    @Override
    public void appendFontStyle(FontStyleType fontStyle) {
        FontStyleCommand.append(this.commandBuffer, fontStyle);
    }

    @Override
    public void appendHoldPrint(HoldPrintType holdPrint) {
        HoldPrintCommand.append(this.commandBuffer, holdPrint);
    }

    @Override
    public void appendHorizontalTabPosition(int[] positions) {
        HorizontalTabPositionCommand.append(this.commandBuffer, positions);
    }

    @Override
    public void appendInitialization(InitializationType initialization) {
        InitializationCommand.append(this.commandBuffer, initialization);
        // After an initialization command, later bitmaps use the normal encoder even if
        // beginPageMode was called earlier without a matching endPageMode.
        this.isPageMode = false;
    }

    @Override
    public void appendInternational(InternationalType internationalType) {
        InternationalCommand.append(this.commandBuffer, internationalType);
    }

    @Override
    public void appendInvert(boolean invert) {
        InvertCommand.append(this.commandBuffer, invert);
    }

    @Override
    public void appendLabel(LabelType type) {
        LabelCommand.append(this.commandBuffer, type);
    }

    @Override
    public void appendLineSpace(int n) {
        LineSpaceCommand.append(this.commandBuffer, n);
    }

    @Override
    public void appendLogo(LogoSize logoSize, int logo) {
        LogoCommands.addNvLogo(this.commandBuffer, logoSize, logo);
    }

    @Override
    public void appendMultiple(int width, int height) {
        MultipleCommand.append(this.commandBuffer, width, height);
    }

    @Override
    public void appendPageModeRotation(BitmapConverterRotation rotation) {
        PageModeRotationCommand.append(this.commandBuffer, rotation);
    }

    @Override
    public void appendPageModeVerticalAbsolutePosition(int mm) {
        PageModeVerticalAbsolutePositionCommand.append(this.commandBuffer, mm);
    }

    @Override
    public void appendPaperPresentStatus(PaperPresentStatusType type) {
        PaperPresentStatusCommand.append(this.commandBuffer, type);
    }

    @Override
    public void appendPdf417(byte[] data, int rows, int columns, Pdf417Level level, int width, int height) {
        Pdf417Command.append(this.commandBuffer, data, rows, columns, level, width, height);
    }

    @Override
    public void appendPdf417WithAbsolutePosition(byte[] data, int rows, int columns, Pdf417Level level, int width, int height, int position) {
        // Same order as the barcode variant: position first, then the PDF417 bytes, with no reset
        // afterwards.
        appendAbsolutePosition(position);
        appendPdf417(data, rows, columns, level, width, height);
    }

    @Override
    public void appendPeripheral(PeripheralChannel channel, int time) {
        PeripheralCommand.append(this.commandBuffer, channel, time);
    }

    @Override
    public void appendPrintableArea(PrintableAreaType printableArea) {
        PrintableAreaCommand.append(this.commandBuffer, printableArea);
    }

    @Override
    public void appendQrCode(byte[] data, QrCodeModel model, QrCodeLevel level, int cell) {
        QrCodeCommand.append(this.commandBuffer, data, model, level, cell);
    }

    @Override
    public void appendQrCodeWithAbsolutePosition(byte[] data, QrCodeModel model, QrCodeLevel level, int cell, int position) {
        appendAbsolutePosition(position);
        appendQrCode(data, model, level, cell);
    }

    @Override
    public void appendSound(SoundChannel channel, int pattern, int volume, int time) {
        SoundCommand.append(this.commandBuffer, channel, pattern, volume, time);
    }

    @Override
    public void appendTopMargin(int mm) {
        TopMarginCommands.addNoOpPrimary(this.commandBuffer, mm);
    }

    @Override
    public void appendUnderLine(boolean underline) {
        UnderLineCommand.append(this.commandBuffer, underline);
    }

    @Override
    public void appendUnitFeed(int unit) {
        UnitFeedCommand.append(this.commandBuffer, unit);
    }

    @Override
    public void beginDocument() {
        BeginDocumentCommand.append(this.commandBuffer);
        // Starting a document forces the flag off, so a reused builder does not carry page mode
        // over from a document that ended without endPageMode.
        this.isPageMode = false;
    }

    @Override
    public void beginPageMode(Rect printAreaSize, BitmapConverterRotation rotation) {
        BeginPageModeCommand.append(this.commandBuffer, printAreaSize, rotation);
        // Set after the begin command is written. Every appendBitmap variant called from here
        // until endPageMode, beginDocument or appendInitialization is encoded for page mode.
        this.isPageMode = true;
    }

    @Override
    public void endDocument() {
        // Unlike beginDocument, this leaves isPageMode unchanged, so an open page mode persists
        // into whatever is appended next.
        EndDocumentCommand.append(this.commandBuffer);
    }

    @Override
    public void endPageMode() {
        EndPageModeCommand.append(this.commandBuffer);
        // Bitmaps appended after this use the normal encoder again.
        this.isPageMode = false;
    }
}
