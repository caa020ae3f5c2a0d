/*
 * Opens ports by name and gives every port the same request tools. getPort chooses AutoSwitch,
 * UsbAccessoryPort or BluetoothPort from the name's prefix and records the name as given.
 * executeRequest writes a ResponseParser's command and polls readPort until the parser reports
 * Success or the timeout passes. The checked-block, firmware and status methods rely on the
 * handler, reader and timeouts that a subclass sets when it opens. searchPrinter runs a
 * PortSearcher for a fixed time.
 */
package com.starmicronics.stario;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A printer port opened by name. getPort chooses the port class by the name's prefix:
 * "USB:" opens a USB accessory (a Context is needed), "BT:" a Bluetooth device by its address.
 */
public abstract class StarIOPort {
    /**
     * Passed to searchPorts, so searchPrinter blocks for at least this long.
     */
    private static final int SEARCH_MILLIS = 3000;

    /**
     * Written by getPort after construction, in the caller's letter case.
     */
    private String portName;

    /** Set by a subclass when it opens; the status, checked-block and firmware methods use them. */
    BlockHandler checkedBlockHandler;
    /**
     * The reader behind retreiveStatus; BluetoothPort clears it in closePort.
     */
    PrinterPort statusReader;
    /**
     * Raised to at least 10000 ms by beginCheckedBlock and getFirmwareInformation.
     */
    int checkedBlockTimeoutMillis;
    int endCheckedBlockTimeoutMillis;
    /**
     * Passed as is to the handler as the paper-removal timeout.
     */
    int holdPrintTimeoutMillis;

    /**
     * Passes a null Context, so "USB:" and "AUTOSWITCH:" names throw here.
     */
    public static StarIOPort getPort(String portName, String portSettings, int timeoutMillis) throws StarIOPortException {
        return getPort(portName, portSettings, timeoutMillis, null);
    }

    public static StarIOPort getPort(String portName, String portSettings, int timeoutMillis, Context context) throws StarIOPortException {
        if (portName == null) {
            throw new StarIOPortException("Port name is null.");
        }

        // Locale.US keeps the prefix check independent of the default locale, where case rules can
        // change letters such as i.
        String upperName = portName.toUpperCase(Locale.US);
        // Checked first; AutoSwitch strips its prefix and calls getPort again with the rest of the
        // name.
        if (upperName.startsWith(AutoSwitch.PREFIX)) {
            return AutoSwitch.getPort(portName, portSettings, timeoutMillis, context);
        }
        StarIOPort port;
        if (upperName.startsWith("USB:")) {
            if (context == null) {
                throw new StarIOPortException("A Context is required for USB ports.");
            }
            port = new UsbAccessoryPort(portName, portSettings, timeoutMillis, context);
        } else if (upperName.startsWith("BT:")) {
            port = new BluetoothPort(portName, portSettings, timeoutMillis);
        } else {
            throw new StarIOPortException("Unsupported port name: " + portName);
        }

        // Set here, not in the constructors, so every port opened through getPort reports its
        // name.
        port.portName = portName;
        return port;
    }

    /**
     * Closes the port; null is ignored.
     */
    public static void releasePort(StarIOPort port) throws StarIOPortException {
        if (port != null) {
            port.closePort();
        }
    }

    /**
     * Searches printers on "USB:" or "TCP:" (LAN) and returns those found.
     */
    public static List<PortInfo> searchPrinter(String target, Context context) throws StarIOPortException {
        // A null target becomes "" and ends in the unsupported-target exception.
        String upperTarget = target == null ? "" : target.toUpperCase(Locale.US);
        PortSearcher searcher;
        if (upperTarget.startsWith("USB:")) {
            searcher = new UsbPortSearcher(context);
        } else if (upperTarget.startsWith("TCP:")) {
            searcher = new UdpPortSearcher();
        } else {
            throw new StarIOPortException("Unsupported search target: " + target);
        }
        return searcher.searchPorts(SEARCH_MILLIS);
    }

    /**
     * Writes the parser's command, then reads until the parser reports Success.
     */
    static void executeRequest(StarIOPort port, ResponseParser parser, int timeoutMillis) throws StarIOPortException {
        byte[] command = parser.getCommand();
        port.writePort(command, 0, command.length);

        // The buffer starts at 1024 bytes and doubles whenever it is full (1024 to 2048 to 4096),
        // so readPort always has room for at least one byte.
        byte[] received = new byte[1024];
        int receivedSize = 0;
        long startAt = System.currentTimeMillis();
        while (true) {
            if (receivedSize == received.length) {
                byte[] larger = new byte[received.length * 2];
                System.arraycopy(received, 0, larger, 0, receivedSize);
                received = larger;
            }
            // readPort may return 0; BluetoothPort does when nothing has arrived yet.
            receivedSize += port.readPort(received, receivedSize, received.length - receivedSize);
            // The parser sees every byte received since the command on each pass, not just the new
            // ones.
            if (parser.parse(received, receivedSize) == ResponseParser.ParseResult.Success) {
                return;
            }

            // Checked after parse, so a reply that completes right at the limit still succeeds.
            // The exception carries the default FAILURE code.
            if (timeoutMillis < (System.currentTimeMillis() - startAt)) {
                throw new StarIOPortException("There was no response of the printer within the timeout period.");
            }

            try {
                // Waits 10 ms between polls; an interrupt only ends the pause early.
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
        }
    }

    public String getPortName() {
        return portName;
    }

    public abstract void writePort(byte[] writeBuffer, int offset, int size) throws StarIOPortException;

    public abstract int readPort(byte[] readBuffer, int offset, int size) throws StarIOPortException;

    protected abstract void closePort() throws StarIOPortException;

    public StarPrinterStatus beginCheckedBlock() throws StarIOPortException {
        // Example: a timeout of 3000 ms becomes 10000, while 15000 stays 15000.
        int readTimeoutMillis = Math.max(checkedBlockTimeoutMillis, 10000);
        // The hold-print timeout goes to the handler before the wait starts.
        checkedBlockHandler.setPaperRemoveTimeoutMillis(holdPrintTimeoutMillis);
        return checkedBlockHandler.waitForPaperRemoved(readTimeoutMillis);
    }

    public StarPrinterStatus endCheckedBlock() throws StarIOPortException {
        // Takes the larger of the end-of-block timeout and 10000 ms, as beginCheckedBlock does.
        int blockTimeout = Math.max(endCheckedBlockTimeoutMillis, 10000);
        return checkedBlockHandler.waitForBlockEnd(blockTimeout);
    }

    /**
     * getDipSwitchInformation not supported.
     */
    public Map<String, Boolean> getDipSwitchInformation() throws StarIOPortException {
        throw new StarIOPortException("This model is not supported this method.");
    }

    public Map<String, String> getFirmwareInformation() throws StarIOPortException {
        // Uses the checked-block timeout, not one of its own, with the same 10000 ms minimum.
        int readTimeoutMillis = Math.max(checkedBlockTimeoutMillis, 10000);
        FirmwareInfoReader reader = new FirmwareInfoReader();
        StarIOPort.executeRequest(this, reader, readTimeoutMillis);

        Map<String, String> info = new HashMap<>();
        // Both values are empty strings if the reader never parsed a reply, but a timeout throws
        // before this point.
        info.put("ModelName", reader.getModelName());
        info.put("FirmwareVersion", reader.getFirmwareVersion());

        return info;
    }

    public StarPrinterStatus retreiveStatus() throws StarIOPortException {
        return statusReader.readStatus();
    }

    /**
     * Applies to the next endCheckedBlock; values below 10000 are raised there.
     */
    public void setEndCheckedBlockTimeoutMillis(int millis) {
        endCheckedBlockTimeoutMillis = millis;
    }

    /**
     * Applies to the next beginCheckedBlock, passed to the handler without a minimum.
     */
    public void setHoldPrintTimeoutMillis(int millis) {
        holdPrintTimeoutMillis = millis;
    }
}
