/*
 * Reads one printer status through the wrapped port: it drains stale received bytes, sends a
 * status request, then polls every 10 ms until at least seven bytes arrive and hands them to the
 * shared parser.
 */
package com.starmicronics.stario;

class PortStatusReader extends BasePrinterPort {

    // 3s
    private final int readTimeoutMillis = 3000;

    PortStatusReader(StarIOPort port) {
        super(port);
    }

    @Override
    public StarPrinterStatus readStatus() throws StarIOPortException {
        byte[] buffer = new byte[1024];
        // flush rx buffer
        while (read(buffer, 0, buffer.length) != 0) {
        }

        StarPrinterStatus status = new StarPrinterStatus();

        write(new byte[]{}, 0, 3);

        long startAt = System.currentTimeMillis();
        while (true) {
            status.rawLength = read(status.raw, 0, status.raw.length);
            // Each read fills raw from index 0 again, so rawLength holds only the latest read;
            // fewer than seven bytes keeps polling until three seconds pass.
            if (status.rawLength >= 7) {
                break;
            }

            if (readTimeoutMillis < (System.currentTimeMillis() - startAt)) {
                throw new StarIOPortException("unable to read status");
            }

            try {
                // interval
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can still see the interruption after
                // this exception.
                Thread.currentThread().interrupt();
                throw new StarIOPortException("unable to read status");
            }
        }

        StarPrinterUtils.parseStatusFull(status);
        return status;
    }

}
