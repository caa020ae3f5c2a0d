package com.starmicronics.starioextension;

import android.graphics.Rect;

class StandardCommandBuilder
        extends AbstractCommandBuilder
{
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
        ByteCommand.append(commandBuffer, data);
    }

    @Override
    public void appendLineFeed(int lineCount) {
        LineFeedCommands.appendLineFeeds(commandBuffer, lineCount);
    }

    @Override
    protected void appendBitmapData(PrintSettings printSettings, int rGBAlpha, boolean compress, boolean rasterMode) {
        if (pageMode == false) {
            GraphicsCommands.appendBitmap(commandBuffer, printSettings, rGBAlpha, compress, rasterMode);
        } else {
            GraphicsCommands.appendPageModeBitmap(commandBuffer, printSettings, rGBAlpha, compress, rasterMode);
        }
    }

    @Override
    public void appendAbsolutePosition(int position) {
        AbsolutePositionCommands.appendAbsolutePosition(commandBuffer, position);
    }

    @Override
    public void appendAlignment(com.starmicronics.starioextension.ICommandBuilder.AlignmentPosition alignmentPosition) {
        AlignmentCommands.appendAlignment(commandBuffer, alignmentPosition);
    }

    @Override
    public void appendBarcode(byte[] barcodeContent, com.starmicronics.starioextension.ICommandBuilder.BarcodeSymbology symbology, com.starmicronics.starioextension.ICommandBuilder.BarcodeWidth width, int height, boolean showText) {
        BarcodeCommands.appendBarcode(commandBuffer, barcodeContent, symbology, width, height, showText);
    }

    @Override
    public void appendBarcodeWithAbsolutePosition(byte[] barcodeContent, com.starmicronics.starioextension.ICommandBuilder.BarcodeSymbology symbology, com.starmicronics.starioextension.ICommandBuilder.BarcodeWidth width, int height, boolean showText, int position) {
        appendAbsolutePosition(position);
        appendBarcode(barcodeContent, symbology, width, height, showText);
    }

    @Override
    public void appendBlackMark(com.starmicronics.starioextension.ICommandBuilder.BlackMarkType blackMarkType) {
        BlackMarkCommands.appendBlackMark(commandBuffer, blackMarkType);
    }

    @Override
    public void appendCharacterSpace(int space) {
        CharacterSpaceCommands.appendCharacterSpace(commandBuffer, space);
    }

    @Override
    public void appendCjkUnifiedIdeographFont(com.starmicronics.starioextension.ICommandBuilder.CjkUnifiedIdeographFont... cjkFontTypes) {
        CjkFontCommands.appendCjkUnifiedIdeographFont(commandBuffer, cjkFontTypes);
    }

    @Override
    public void appendCodePage(com.starmicronics.starioextension.ICommandBuilder.CodePageType codePageType) {
        CodePageCommands.appendCodePage(commandBuffer, codePageType);
    }

    @Override
    public void appendCutPaper(com.starmicronics.starioextension.ICommandBuilder.CutPaperAction action) {
        CutCommands.addCutEscCommand(commandBuffer, action);
    }

    @Override
    public void appendEmphasis(boolean enabled) {
        EmphasisCommands.appendEmphasis(commandBuffer, enabled);
    }

    @Override
    public void appendFontStyle(com.starmicronics.starioextension.ICommandBuilder.FontStyleType fontStyleType) {
        FontStyleCommands.appendFontStyle(commandBuffer, fontStyleType);
    }

    @Override
    public void appendHoldPrint(com.starmicronics.starioextension.ICommandBuilder.HoldPrintType holdPrintType) {
        HoldPrintCommands.appendHoldPrint(commandBuffer, holdPrintType);
    }

    @Override
    public void appendHorizontalTabPosition(int[] positionList) {
        HorizontalTabPositionCommand.append(commandBuffer, positionList);
    }

    @Override
    public void appendInitialization(com.starmicronics.starioextension.ICommandBuilder.InitializationType initializationType) {
        InitializationCommand.append(commandBuffer, initializationType);
        pageMode = false;
    }

    @Override
    public void appendInternational(com.starmicronics.starioextension.ICommandBuilder.InternationalType internationalType) {
        InternationalCommands.appendInternational(commandBuffer, internationalType);
    }

    @Override
    public void appendInvert(boolean enabled) {
        InvertCommands.appendInvert(commandBuffer, enabled);
    }

    @Override
    public void appendLabel(com.starmicronics.starioextension.ICommandBuilder.LabelType labelType) {
        LabelCommands.appendLabel(commandBuffer, labelType);
    }

    @Override
    public void appendLineSpace(int lineSpace) {
        LineSpaceCommand.append(commandBuffer, lineSpace);
    }

    @Override
    public void appendLogo(com.starmicronics.starioextension.ICommandBuilder.LogoSize size, int number) {
        LogoCommands.addLogoData(commandBuffer, size, number);
    }

    @Override
    public void appendMultiple(int width, int height) {
        MultipleCommands.appendMultiple(commandBuffer, width, height);
    }

    @Override
    public void appendPageModeRotation(com.starmicronics.starioextension.ICommandBuilder.BitmapConverterRotation rotation) {
        PageModeRotationCommands.appendPageModeRotation(commandBuffer, rotation);
    }

    @Override
    public void appendPageModeVerticalAbsolutePosition(int position) {
        PageModeVerticalCommands.appendPageModeVerticalAbsolutePosition(commandBuffer, position);
    }

    @Override
    public void appendPaperPresentStatus(com.starmicronics.starioextension.ICommandBuilder.PaperPresentStatusType paperPresentStatusType) {
        PaperStatusCommands.appendPaperPresentStatus(commandBuffer, paperPresentStatusType);
    }

    @Override
    public void appendPdf417(byte[] data, int width, int height, com.starmicronics.starioextension.ICommandBuilder.Pdf417Level level, int heightPerCellMillimeter, int widthPerCellMillimeter) {
        Pdf417Commands.appendPdf417(commandBuffer, data, width, height, level, heightPerCellMillimeter, widthPerCellMillimeter);
    }

    @Override
    public void appendPdf417WithAbsolutePosition(byte[] data, int width, int height, com.starmicronics.starioextension.ICommandBuilder.Pdf417Level level, int heightPerCellMillimeter, int widthPerCellMillimeter, int position) {
        appendAbsolutePosition(position);
        appendPdf417(data, width, height, level, heightPerCellMillimeter, widthPerCellMillimeter);
    }

    @Override
    public void appendPeripheral(com.starmicronics.starioextension.ICommandBuilder.PeripheralChannel channel, int time) {
        PeripheralCommands.appendPeripheral(commandBuffer, channel, time);
    }

    @Override
    public void appendPrintableArea(com.starmicronics.starioextension.ICommandBuilder.PrintableAreaType printableAreaType) {
        PrintableAreaCommands.appendPrintableArea(commandBuffer, printableAreaType);
    }

    @Override
    public void appendQrCode(byte[] data, com.starmicronics.starioextension.ICommandBuilder.QrCodeModel model, com.starmicronics.starioextension.ICommandBuilder.QrCodeLevel level, int cell) {
        QrCodeCommands.appendQrCode(commandBuffer, data, model, level, cell);
    }

    @Override
    public void appendQrCodeWithAbsolutePosition(byte[] data, com.starmicronics.starioextension.ICommandBuilder.QrCodeModel model, com.starmicronics.starioextension.ICommandBuilder.QrCodeLevel level, int cell, int position) {
        appendAbsolutePosition(position);
        appendQrCode(data, model, level, cell);
    }

    @Override
    public void appendSound(com.starmicronics.starioextension.ICommandBuilder.SoundChannel channel, int repeat, int driveTime, int delayTime) {
        SoundCommands.appendSound(commandBuffer, channel, repeat, driveTime, delayTime);
    }

    @Override
    public void appendTopMargin(int margin) {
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
        pageMode = false;
    }

    @Override
    public void beginPageMode(Rect printAreaInDots, com.starmicronics.starioextension.ICommandBuilder.BitmapConverterRotation rotation) {
        PageModeCommands.beginPageMode(commandBuffer, printAreaInDots, rotation);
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
