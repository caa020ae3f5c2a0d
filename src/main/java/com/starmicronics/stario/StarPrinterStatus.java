/*
 * A mutable holder whose public fields a status read fills in place: the boolean and int fields
 * receive decoded flags, and raw receives the bytes they come from. A new instance starts with
 * every flag false, every count zero and no raw bytes.
 */
package com.starmicronics.stario;

/**
 * Printer status: the raw status bytes as read from the printer and the flags that
 * StarPrinterUtils decodes from them.
 */
public class StarPrinterStatus {
    public boolean coverOpen;
    public boolean offline;
    public boolean compulsionSwitch;
    public boolean overTemp;
    public boolean unrecoverableError;
    public boolean cutterError;
    public boolean mechError;
    public boolean headThermistorError;
    public boolean receiveBufferOverflow;
    public boolean pageModeCmdError;
    public boolean paperDetectionError;
    public boolean blackMarkError;
    public boolean jamError;
    public boolean presenterPaperJamError;
    public boolean headUpError;
    public boolean voltageError;
    public boolean receiptBlackMarkDetection;
    public boolean rollPositionError;
    public boolean receiptPaperEmpty;
    public boolean receiptPaperNearEmptyInner;
    public boolean receiptPaperNearEmptyOuter;
    public boolean paperPresent;
    public boolean presenterPaperPresent;
    public boolean peelerPaperPresent;
    public boolean stackerFull;
    public boolean slipTOF;
    public boolean slipCOF;
    public boolean slipBOF;
    public boolean slipPaperPresent;
    public boolean validationPaperPresent;
    public boolean etbAvailable;
    /**
     * Meaningful only together with etbAvailable.
     */
    public int etbCounter;
    public int presenterState;
    public int connectedInterface;
    public int drawer1OpenedMethod;
    public boolean drawer1OpenCloseSignal;
    public int drawer2OpenedMethod;
    public boolean drawer2OpenCloseSignal;
    public boolean externalDevice1Connected;
    public boolean externalDevice2Connected;
    public boolean partsReplacementNotification;
    public boolean cleaningNotification;
    public int detectedPaperWidth;

    /**
     * The status bytes as received; rawLength says how many of them are valid.
     */
    public byte[] raw = new byte[64];
    /**
     * Starts at 0, so a new status holds no valid raw bytes.
     */
    public int rawLength;
}
