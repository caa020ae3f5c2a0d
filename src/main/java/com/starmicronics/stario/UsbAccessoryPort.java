/*
 * Drives a USB accessory printer through an Android file descriptor. The constructor opens the
 * accessory: it looks it up by port name, checks permission, opens it with an optional retry,
 * wraps the descriptor in input and output streams and builds a PortStatusReader and
 * CheckedBlockHandler on this port. A background thread copies incoming bytes into a list guarded
 * by lock, which readPort drains; writePort reopens the accessory if it is closed and writes
 * straight to the stream. closePort stops the reader, closes the streams and descriptor, and drops
 * the helpers.
 */
package com.starmicronics.stario;

import android.content.Context;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class UsbAccessoryPort extends StarIOPort {
    private ParcelFileDescriptor descriptor;
    private FileInputStream inputStream;
    private FileOutputStream outputStream;
    private boolean opened;
    /**
     * On Android 9 and lower one retry is allowed after a 500 ms pause; newer versions get a
     * single attempt.
     */
    private final int openRetries = Build.VERSION.SDK_INT <= Build.VERSION_CODES.P ? 1 : 0;

    private String portName;
    private String portSettings;

    private Context context;

    private final Object lock = new Object();
    private final List<Byte> buffer = new ArrayList<>();

    private Thread readerThread;
    /**
     * Runs while opened is true; read errors are swallowed, and the 10 ms sleep keeps the loop
     * from spinning when reads return at once.
     */
    private final Runnable readerTask = new Runnable() {
        @Override
        public void run() {
            while (opened) {
                try {
                    byte[] recv = new byte[1024];
                    int length = inputStream.read(recv, 0, recv.length);

                    synchronized (lock) {
                        // A read that returns -1 adds nothing, since the loop body never runs for
                        // a negative length.
                        for (int i = 0; i < length; i++) {
                            buffer.add(recv[i]);
                        }
                    }
                } catch (Exception e) {
                }

                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
            }
        }
    };

    @Override
    protected void closePort() throws StarIOPortException {
        if (!opened) {
            return;
        }
        // Clearing opened first lets the reader loop exit at its next check, which the join below
        // waits for.
        opened = false;

        // On Android 9 and lower, after a 20 ms pause, a write is made while the reader thread is
        // still alive; any failure there is ignored.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            try {
                Thread.sleep(20);
                if (readerThread.isAlive()) {
                    writeBytes(new byte[]{}, 0, 3);
                }
            } catch (Exception ignored) {
            }
        }

        try {
            inputStream.close();
        } catch (IOException ignored) {
        }
        inputStream = null;

        try {
            outputStream.close();
        } catch (IOException ignored) {
        }
        outputStream = null;

        try {
            descriptor.close();
        } catch (IOException ignored) {
        }
        descriptor = null;

        // Dropping these helpers means the next openAccessory builds fresh ones bound to the new
        // streams.
        statusReader = null;
        checkedBlockHandler = null;

        try {
            readerThread.join();
        } catch (InterruptedException ignored) {
        }

        // Leftover bytes are discarded so a later open cannot read data received before this
        // close.
        synchronized (lock) {
            buffer.clear();
        }
    }

    private void writeBytes(byte[] writeBuffer, int offset, int length) throws IOException {
        outputStream.write(writeBuffer, offset, length);
    }

    /**
     * Define port name, port setting (unused), waiting time, and Android Context
     * @param portName
     * @param portSettings
     * @param millis
     * @param context
     * @throws StarIOPortException
     */
    UsbAccessoryPort(String portName, String portSettings, int millis, Context context) throws StarIOPortException {
        this.portName = portName;
        this.portSettings = portSettings;
        this.checkedBlockTimeoutMillis = millis;
        this.endCheckedBlockTimeoutMillis = millis;
        this.holdPrintTimeoutMillis = millis;

        this.context = context;

        openAccessory();
    }

    /**
     * Returns at once when already open, which lets writePort call it before every write at little
     * cost.
     */
    public void openAccessory() throws StarIOPortException {
        if (opened) {
            return;
        }

        UsbPortSearcher portSearcher = new UsbPortSearcher(context);
        UsbAccessory accessory = portSearcher.findAccessory(portName);
        // accessory == null if no such device found
        if (accessory == null) {
            throw new StarIOPortException("Device not found.");
        }

        UsbPermissionHelper permissionHelper = new UsbPermissionHelper(context);
        if (!permissionHelper.checkAccessoryPermission(accessory)) {
            throw new StarIOPortException("Permission denied");
        }

        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (manager == null) {
            throw new StarIOPortException("Get system service failed.");
        }

        ParcelFileDescriptor localDescriptor;
        int retries = 0;
        while (true) {
            localDescriptor = manager.openAccessory(accessory);
            // With openRetries at 1 this allows up to two open attempts; with 0 the first failure
            // ends the loop.
            if (localDescriptor != null || retries >= openRetries) {
                break;
            }

            try {
                Thread.sleep(500);
            } catch (InterruptedException ignored) {
            }
            retries++;
        }

        if (localDescriptor == null) {
            throw new StarIOPortException("Open failed.");
        }

        FileDescriptor fileDescriptor = localDescriptor.getFileDescriptor();
        FileInputStream localInputStream = new FileInputStream(fileDescriptor);
        FileOutputStream localOutputStream = new FileOutputStream(fileDescriptor);
        PortStatusReader statusReader = new PortStatusReader(this);

        // Fields are set only after every step has succeeded, so a thrown exception above leaves
        // the port closed with its old state.
        descriptor = localDescriptor;
        inputStream = localInputStream;
        outputStream = localOutputStream;
        this.statusReader = statusReader;
        checkedBlockHandler = new CheckedBlockHandler(statusReader);

        // opened must be true before the thread starts, or the reader loop would exit at once.
        opened = true;
        readerThread = new Thread(readerTask);
        readerThread.start();

        // Bytes the reader took in during the first 20 ms are discarded; if the sleep is
        // interrupted the clear is skipped.
        try {
            Thread.sleep(20);
            synchronized (lock) {
                buffer.clear();
            }
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * Specifies the maximum number of bytes to be received in arguments and store the received data in the buffer
     */
    @Override
    public int readPort(byte[] readBuffer, int offset, int size) throws StarIOPortException {
        synchronized (lock) {
            int total = 0;
            // Copies bytes in arrival order, stopping early when the list is empty; for example,
            // with 5 bytes buffered and size 3, it returns 3 and leaves 2, and it returns 0 when
            // nothing is buffered.
            for (int i = 0; i < size; i++) {
                if (buffer.isEmpty()) {
                    break;
                }

                readBuffer[offset] = buffer.get(0);
                buffer.remove(0);
                total++;
                offset++;
            }
            return total;
        }
    }

    /**
     * Writes data to the port from the buffer.
     */
    @Override
    public void writePort(byte[] writeBuffer, int offset, int size) throws StarIOPortException {
        // A write after closePort therefore reopens the accessory, and fails with the lookup or
        // permission exception if that is no longer possible.
        openAccessory();
        try {
            writeBytes(writeBuffer, offset, size);
        } catch (IOException e) {
            // The IOException is replaced by a StarIOPortException, so callers only handle the
            // port exception type.
            throw new StarIOPortException("Write failed.");
        }
    }
}
