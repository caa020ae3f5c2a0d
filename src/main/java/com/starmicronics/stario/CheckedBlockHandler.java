package com.starmicronics.stario;

/**
 * It provides a method of waiting for removal of paper depending on the timeout time while printing.
 * This class is used in the print method which uses parameters of beginCheckedBlock/endCheckedBlock.
 */
class CheckedBlockHandler implements BlockHandler {
    private final PrinterPort commandPort;
    private int paperRemoveTimeoutMillis = -1;


    /**
     * Sets a port object for confirming current status during printing in the private variable.
     * @param commandPort PrinterPort object for checking current printer status
     */
    CheckedBlockHandler(PrinterPort commandPort) {
        this.commandPort = commandPort;
    }


    /**
     * Waits for confirming paper is ejected from printer when the function begin checked block
     * has finished printing their receipt.
     * @param readTimeout Timeout duration.
     * @return Latest printer status after paper eject.
     * @throws StarIOPortException because readStatus() may throw this.
     */
    @Override
    public StarPrinterStatus waitForPaperRemoved(int readTimeout) throws StarIOPortException {
        int removeTimeout = paperRemoveTimeoutMillis >= 0 ? paperRemoveTimeoutMillis : readTimeout;

        StarPrinterStatus status = commandPort.readStatus();
        if (status.offline) {
            throw new StarIOPortException("Printer is offline");
        }
        if (!status.etbAvailable) {
            throw new StarIOPortException("Checked block is not available for this printer");
        }

        byte[] bytes = new byte[] {};
        commandPort.write(bytes, 0, 14);

        long startAt = System.currentTimeMillis();
        while (true) {
            status = commandPort.readStatus();
            if (status.offline) {
                throw new StarIOPortException("Printer is offline");
            }

            if (status.etbCounter == 0 && !status.paperPresent) {
                bytes = new byte[] {};
                commandPort.write(bytes, 0, 6);
                break;
            }

            boolean paperPresent = status.paperPresent;

            long elapsedMillis = System.currentTimeMillis() - startAt;
            if (paperPresent) {
                if (elapsedMillis > removeTimeout) {
                    // Paper was not removed.
                    throw new StarIOPortException("Paper was not removed.", StarResultCode.FAILURE_PAPER_PRESENT);
                }
            } else {
                if (elapsedMillis > readTimeout) {
                    // There was no response of the printer within the timeout period.
                    throw new StarIOPortException("There was no response of the printer within the timeout period.");
                }
            }

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return status;
    }


    /**
     * Waits for the end of the checked block.
     * @param readTimeout Timeout duration.
     * @return Latest printer status after end checked block.
     * @throws StarIOPortException because readStatus() may throw this.
     */
    @Override
    public StarPrinterStatus waitForBlockEnd(int readTimeout) throws StarIOPortException {
        byte[] bytes = new byte[] {};
        commandPort.write(bytes, 0, 7);

        long startAt = System.currentTimeMillis();
        while (true) {
            StarPrinterStatus status = commandPort.readStatus();
            if (status.offline || status.etbCounter == 1) {
                return status;
            }

            if (System.currentTimeMillis() - startAt > readTimeout) {
                // There was no response of the printer within the timeout period.
                throw new StarIOPortException("There was no response of the printer within the timeout period.");
            }

            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Sets a private variable which stores a value of timeout time from parameter.
     * @param paperRemoveTimeoutMillis timeout for removing the paper; a negative value uses the read timeout.
     */
    @Override
    public void setPaperRemoveTimeoutMillis(int paperRemoveTimeoutMillis) {
        this.paperRemoveTimeoutMillis = paperRemoveTimeoutMillis;
    }
}
