/*
 * Declares the callbacks mostly as pairs of opposite states, such as online and offline, paper
 * ready, near empty and empty, cover and drawer open and close, and reader connect and disconnect.
 * Alongside these come an Impossible callback for the printer and for the barcode reader, barcode
 * bytes, status text and accessory connection results.
 */
package com.starmicronics.starioextension;

/**
 * Receives StarIoExtManager's events on the main looper. Every method does nothing; an app
 * overrides those it needs.
 */
public abstract class StarIoExtManagerListener {
    public void onPrinterImpossible() {
    }

    public void onPrinterOnline() {
    }

    public void onPrinterOffline() {
    }

    public void onPrinterPaperReady() {
    }

    public void onPrinterPaperNearEmpty() {
    }

    public void onPrinterPaperEmpty() {
    }

    public void onPrinterCoverOpen() {
    }

    public void onPrinterCoverClose() {
    }

    public void onCashDrawerOpen() {
    }

    public void onCashDrawerClose() {
    }

    public void onBarcodeReaderImpossible() {
    }

    public void onBarcodeReaderConnect() {
    }

    public void onBarcodeReaderDisconnect() {
    }

    public void onBarcodeDataReceive(byte[] data) {
    }

    public void onStatusUpdate(String status) {
    }

    public void onAccessoryConnectSuccess() {
    }

    public void onAccessoryConnectFailure() {
    }

    public void onAccessoryDisconnect() {
    }
}
