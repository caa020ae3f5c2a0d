/*
 * Connects in the constructor, then carries StarIOPort's byte I/O over the RFCOMM socket's
 * streams. After the socket is connected it wires a PortStatusReader over this port and a
 * CheckedBlockHandler over that reader; StarIOPort's status and checked-block methods go through
 * these. closePort closes the socket and clears those references, so status and checked-block
 * calls need a port that is still open.
 */
package com.starmicronics.stario;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.UUID;

/**
 * A "BT:" port: the rest of the name is the printer's Bluetooth address, reached over an RFCOMM
 * serial-port socket. readPort returns what has arrived and never blocks.
 */
class BluetoothPort extends StarIOPort {
    /**
     * The well-known Bluetooth Serial Port Profile UUID.
     */
    private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private BluetoothSocket socket;
    private InputStream inputStream;
    private OutputStream outputStream;

    /**
     * millis is copied into the checked-block, end-of-block and hold-print timeouts; StarIOPort
     * raises the first two to at least 10000 ms when it uses them.
     */
    BluetoothPort(String portName, String portSettings, int millis) throws StarIOPortException {
        this.checkedBlockTimeoutMillis = millis;
        this.endCheckedBlockTimeoutMillis = millis;
        this.holdPrintTimeoutMillis = millis;

        // getDefaultAdapter returns null on a device without Bluetooth.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            throw new StarIOPortException("Bluetooth is not available.");
        }

        // The prefix is cut by length, so "bt:" in any case works, since getPort matched it in
        // uppercase. The address is uppercased because getRemoteDevice rejects lowercase hex with
        // IllegalArgumentException.
        String address = portName.substring("BT:".length()).toUpperCase(Locale.US);
        BluetoothSocket localSocket = null;
        try {
            localSocket = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
            localSocket.connect();
            inputStream = localSocket.getInputStream();
            outputStream = localSocket.getOutputStream();
        } catch (IOException | IllegalArgumentException | SecurityException e) {
            // localSocket is still null if getRemoteDevice or socket creation failed; closeSocket
            // returns early for null.
            closeSocket(localSocket);
            throw new StarIOPortException("Cannot connect to " + portName + ": " + e.getMessage());
        }

        // Assigned only after connect and both streams succeed, so a failed constructor leaves no
        // socket behind.
        socket = localSocket;
        PortStatusReader statusReader = new PortStatusReader(this);
        this.statusReader = statusReader;
        checkedBlockHandler = new CheckedBlockHandler(statusReader);
    }

    /**
     * Close errors are swallowed so that cleanup on the failure path and in closePort cannot hide
     * the original outcome.
     */
    private static void closeSocket(BluetoothSocket socket) {
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    protected void closePort() throws StarIOPortException {
        closeSocket(socket);
        socket = null;
        statusReader = null;
        checkedBlockHandler = null;
    }

    /**
     * Reads up to size bytes of what has arrived; 0 when nothing has.
     */
    @Override
    public int readPort(byte[] readBuffer, int offset, int size) throws StarIOPortException {
        try {
            // available() counts the bytes readable without blocking. Capping the read at that
            // count keeps the call from waiting: with size 1024 and 5 bytes waiting, at most 5 are
            // read, and with none waiting it returns 0.
            int length = Math.min(size, inputStream.available());
            return length > 0 ? inputStream.read(readBuffer, offset, length) : 0;
        } catch (IOException e) {
            throw new StarIOPortException("Read failed.");
        }
    }

    @Override
    public void writePort(byte[] writeBuffer, int offset, int size) throws StarIOPortException {
        try {
            outputStream.write(writeBuffer, offset, size);
        } catch (IOException e) {
            throw new StarIOPortException("Write failed.");
        }
    }
}
