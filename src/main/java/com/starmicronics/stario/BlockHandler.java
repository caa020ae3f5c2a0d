package com.starmicronics.stario;

/**
 * Waits on the printer around a checked block (beginCheckedBlock / endCheckedBlock).
 */
interface BlockHandler {
    StarPrinterStatus waitForPaperRemoved(int readTimeout) throws StarIOPortException;

    StarPrinterStatus waitForBlockEnd(int readTimeout) throws StarIOPortException;

    void setPaperRemoveTimeoutMillis(int paperRemoveTimeoutMillis);
}
