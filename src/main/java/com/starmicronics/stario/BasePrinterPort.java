package com.starmicronics.stario;

/**
 * A PrinterPort over a StarIOPort: write and read hand on to the port's writePort and readPort.
 */
abstract class BasePrinterPort implements PrinterPort {
    private final StarIOPort port;

    BasePrinterPort(StarIOPort port) {
        this.port = port;
    }

    @Override
    public void write(byte[] writeBuffer, int offset, int size) throws StarIOPortException {
        port.writePort(writeBuffer, offset, size);
    }

    @Override
    public int read(byte[] readBuffer, int offset, int size) throws StarIOPortException {
        return port.readPort(readBuffer, offset, size);
    }
}
