/*
 * Keeps one printer and/or barcode-reader port open on background threads and reports its state to
 * a single listener through a Handler. connect opens the port off the caller's thread and then
 * starts the monitors the configured Type needs: PrinterStatusMonitor polls printer status every
 * second, BarcodeReaderMonitor polls the reader, and PortSearcher, for autoswitch addresses, tries
 * to move to another port. When a monitor sees the port fail, it starts a DisconnectThread, which
 * runs a partial disconnect with the internal disconnectCallback, whose onDisconnected starts
 * PortConnector to retry openPort. All port access is serialized on the manager's monitor, and the
 * connecting flag gates every worker loop and every listener event, so a full disconnect stops
 * everything by clearing it.
 */
package com.starmicronics.starioextension;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.stario.StarPrinterStatus;
import com.starmicronics.stario.StarResultCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class StarIoExtManager {
    /**
     * Prefix of portAddress that makes startMonitorThreads run a PortSearcher; compared
     * case-insensitively.
     */
    private static final String AUTOSWITCH_PREFIX = "autoswitch:";
    /**
     * Key of the stored Bluetooth address that getPortNames offers as an alternate port for tcp
     * connections; no code in this class writes it.
     */
    private static final String BLUETOOTH_ADDRESS_KEY = "bluetooth_address_key";
    private static final String EMPTY = "";
    /**
     * Name of the private SharedPreferences file holding the alternate port keys.
     */
    private static final String PREFERENCE_KEY = "stario_preference_key";
    private static final String TCP_PREFIX = "tcp:";
    private static final String USB_PREFIX = "usb:";
    /**
     * Key of the stored USB serial number from which getPortNames builds the USB alternate port
     * name.
     */
    private static final String USB_SERIAL_NUMBER_KEY = "usb_serial_number_key";
    private Context context;
    private StarIoExtManagerListener listener = null;
    /**
     * Passed to every StarIOPort.getPort call, both for the main port and for ports tried by
     * PortSearcher.
     */
    private int timeoutMs;
    /**
     * Name reported by the open port, which can differ from portAddress; getPortNames tests it,
     * and PortSearcher updates it after a switch.
     */
    private String portName;
    /**
     * Address exactly as given to the constructor; isAutoSwitch tests this, so autoswitch stays on
     * after PortSearcher changes portName.
     */
    private String portAddress;
    private String portSettings;
    /**
     * The one open port, or null when closed; it is read and replaced only while holding the
     * manager's monitor.
     */
    private StarIOPort port = null;

    /**
     * True from a connect request until that attempt fails or a full disconnect clears it;
     * ManagedThread.isRunning and EventNotifier.run both require it, so clearing it stops all
     * workers and drops queued events.
     */
    private boolean connecting = false;

    /**
     * Each status starts Invalid and returns to Invalid on every disconnect; Impossible marks a
     * port failure, and the monitors post an event only when a value changes.
     */
    private PrinterStatus printerStatus = PrinterStatus.Invalid;
    private PrinterPaperStatus printerPaperStatus = PrinterPaperStatus.Invalid;
    private PrinterCoverStatus printerCoverStatus = PrinterCoverStatus.Invalid;
    private CashDrawerStatus cashDrawerStatus = CashDrawerStatus.Invalid;
    private BarcodeReaderStatus barcodeReaderStatus = BarcodeReaderStatus.Invalid;
    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that constructs the
     * manager; every listener and connection callback runs there.
     */
    private Handler handler = new Handler();

    private Type type;
    /**
     * Drawer polarity used by PrinterStatusMonitor: the drawer counts as Open when the status
     * compulsion switch equals this value.
     */
    private boolean cashDrawerOpenActiveHigh = true;

    /**
     * Worker thread references; each is replaced by a new object rather than restarted, because a
     * Java Thread can be started only once.
     */
    private PortConnector connectThread = null;
    private PrinterStatusMonitor printerStatusMonitor = null;
    private BarcodeReaderMonitor barcodeReaderMonitor = null;
    private DisconnectThread disconnectThread = null;
    private PortSearcher portSearchThread = null;

    /**
     * Held while a listener method runs and while setListener swaps the listener, so a swap never
     * happens mid-dispatch.
     */
    private final Object callbackLock = new Object();

    /**
     * Standard runs only the printer monitor, OnlyBarcodeReader only the reader monitor, and
     * WithBarcodeReader runs both.
     */
    public enum Type {
        Standard,
        WithBarcodeReader,
        OnlyBarcodeReader,
    }

    public enum PrinterStatus {
        Invalid,
        Impossible,
        Online,
        Offline,
    }

    public enum PrinterPaperStatus {
        Invalid,
        Impossible,
        Ready,
        NearEmpty,
        Empty;
    }

    public enum PrinterCoverStatus {
        Invalid,
        Impossible,
        Open,
        Close,
    }

    public enum CashDrawerStatus {
        Invalid,
        Impossible,
        Open,
        Close,
    }

    public enum BarcodeReaderStatus {
        Invalid,
        Impossible,
        Connect,
        Disconnect,
    }

    /**
     * Callback for internal partial disconnects started by DisconnectThread; its onDisconnected
     * begins the reconnect loop.
     */
    private CallbackHolder disconnectCallback = new CallbackHolder(new ConnectionCallback() {
        @Override
        public void onDisconnected() {
            // Starts a connector only when none is running, so repeated failures never run two
            // reconnect loops at once.
            if (connectThread == null || !connectThread.isRunning()) {
                connectThread = new PortConnector();
                connectThread.start();
            }
        }
    });

    /**
     * Both connect overloads wrap the caller's callback in a CallbackHolder; the result arrives
     * later on the handler's thread as a ConnectResult.
     */
    public void connect(final IConnectionCallback callback) {
        startConnect(new CallbackHolder(callback));
    }

    public void connect(final ConnectionCallback callback) {
        startConnect(new CallbackHolder(callback));
    }

    /**
     * Both disconnect overloads run a full disconnect, which also stops any reconnect loop and
     * skips the Impossible events.
     */
    public void disconnect(final IConnectionCallback callback) {
        startDisconnect(true, new CallbackHolder(callback));
    }

    public void disconnect(final ConnectionCallback callback) {
        startDisconnect(true, new CallbackHolder(callback));
    }

    /**
     * Opens the port on a new thread and posts ConnectSuccess, ConnectFailureInUse or
     * ConnectFailure to the callback.
     */
    private void startConnect(final CallbackHolder callback) {
        // A call while an attempt is running, or while already connected, gets
        // ConnectFailureInProcess and leaves the port alone.
        if (connecting) {
            CallbackMessage callbackMessage = new CallbackMessage(CallbackMessage.ConnectResult.ConnectFailureInProcess, callback, callbackLock);
            handler.post(callbackMessage);
        } else {
            // Set before the thread starts, so a second call made right after this one already
            // sees it.
            connecting = true;
            new Thread() {
                @Override
                public void run() {
                    // Passing false means an explicit connect posts no accessory connect events.
                    int result = openPort(false);

                    // On success connecting stays true, which keeps the monitors started by
                    // openPort alive.
                    if (result == StarResultCode.SUCCESS) {
                        CallbackMessage callbackMessage = new CallbackMessage(CallbackMessage.ConnectResult.ConnectSuccess, callback, callbackLock);
                        handler.post(callbackMessage);
                    } else {
                        CallbackMessage callbackMessage;

                        if (result == StarResultCode.FAILURE_IN_USE) {
                            callbackMessage = new CallbackMessage(CallbackMessage.ConnectResult.ConnectFailureInUse, callback, callbackLock);
                        } else {
                            callbackMessage = new CallbackMessage(CallbackMessage.ConnectResult.ConnectFailure, callback, callbackLock);
                        }

                        // Cleared before the failure is posted, so the callback can call connect
                        // again at once.
                        connecting = false;
                        handler.post(callbackMessage);
                    }
                }
            }.start();
        }
    }

    /**
     * A full disconnect (true) comes from the public disconnect and silently ends everything; a
     * partial one (false) comes from DisconnectThread after a port failure, reports Impossible
     * states and keeps connecting set so reconnecting can follow.
     */
    private void startDisconnect(final boolean fullDisconnect, final CallbackHolder callback) {
        if (fullDisconnect) {
            // Cleared on the caller's thread before the worker starts, so every
            // ManagedThread.isRunning turns false at once and queued EventNotifiers are dropped.
            connecting = false;
        }

        new Thread() {
            @Override
            public void run() {
                if (fullDisconnect) {
                    // Only a full disconnect stops the reconnect loop; a partial disconnect is
                    // what leads to it.
                    stopThreads(connectThread);
                    connectThread = null;
                }

                // The pollers are stopped and joined before the port is released, so no monitor is
                // still reading from the released port.
                stopPollers();

                synchronized (StarIoExtManager.this) {
                    if (port != null) {
                        try {
                            StarIOPort.releasePort(port);
                        } catch (StarIOPortException e) {
                            // Do nothing
                        }
                        port = null;
                    }
                }

                // Reports printer Impossible only on a partial disconnect and only if a monitor
                // has not already done so; PrinterStatusMonitor sets Impossible before it starts
                // DisconnectThread, so it never gets a second PrinterImpossible.
                if ((type == Type.Standard || type == Type.WithBarcodeReader) &&
                        !fullDisconnect && printerStatus != PrinterStatus.Impossible) {
                    printerStatus = PrinterStatus.Impossible;
                    printerPaperStatus = PrinterPaperStatus.Impossible;
                    printerCoverStatus = PrinterCoverStatus.Impossible;
                    cashDrawerStatus = CashDrawerStatus.Impossible;

                    EventNotifier eventNotifier = new EventNotifier(EventType.PrinterImpossible);
                    handler.post(eventNotifier);

                    // With the printer Impossible, the posted status carries only bit 27.
                    postStatusUpdate();
                }

                if ((type == Type.WithBarcodeReader || type == Type.OnlyBarcodeReader) &&
                        !fullDisconnect && barcodeReaderStatus != BarcodeReaderStatus.Impossible) {
                    barcodeReaderStatus = BarcodeReaderStatus.Impossible;

                    EventNotifier eventNotifier = new EventNotifier(EventType.BarcodeReaderImpossible);
                    handler.post(eventNotifier);
                }

                // Resetting to Invalid makes the first poll after a reconnect see every state as
                // changed, so the listener hears e.g. PrinterOnline again.
                printerStatus = PrinterStatus.Invalid;
                printerPaperStatus = PrinterPaperStatus.Invalid;
                printerCoverStatus = PrinterCoverStatus.Invalid;
                cashDrawerStatus = CashDrawerStatus.Invalid;
                barcodeReaderStatus = BarcodeReaderStatus.Invalid;

                if ((portAddress.toLowerCase(Locale.ENGLISH).startsWith(USB_PREFIX) || portAddress.toLowerCase(Locale.ENGLISH).startsWith(EMPTY)) && !fullDisconnect) {
                    EventNotifier eventNotifier = new EventNotifier(EventType.AccessoryDisconnect);
                    handler.post(eventNotifier);
                }

                // Posted after all events, and the Handler runs posts in order, so the callback
                // sees the Disconnect result only after those events.
                CallbackMessage callbackMessage = new CallbackMessage(CallbackMessage.ConnectResult.Disconnect, callback, callbackLock);
                handler.post(callbackMessage);
            }
        }.start();
    }

    /**
     * Opens the port if it is closed, checks that the device answers, and on success starts the
     * monitors; showProgressEvent is true only when called from PortConnector.
     */
    private int openPort(boolean showProgressEvent) {
        synchronized (this) {
            // An already open port counts as success, and this path does not restart the monitors.
            if (port != null) {
                return StarResultCode.SUCCESS;
            }

            try {
                port = StarIOPort.getPort(portAddress, portSettings, timeoutMs, context);
                // Keeps the name the port reports, which getPortNames later uses to pick alternate
                // ports.
                portName = port.getPortName();

                // A status read proves the device answers, not just that the port opened; an empty
                // status counts as a failure.
                StarPrinterStatus starPrinterStatus = port.retreiveStatus();

                if (starPrinterStatus.rawLength == 0) {
                    throw new StarIOPortException("Status Length is 0.");
                }

                if (type == Type.WithBarcodeReader || type == Type.OnlyBarcodeReader) {
                    port.writePort(new byte[]{}, 0, 4);
                }
            } catch (StarIOPortException e) {
                // Releases a port that opened but failed the check, so the next attempt starts
                // again from null.
                if (port != null) {
                    try {
                        StarIOPort.releasePort(port);
                    } catch (StarIOPortException e2) {
                        // Do nothing
                    }
                    port = null;
                }

                if (showProgressEvent && (portAddress.toLowerCase(Locale.ENGLISH).startsWith(USB_PREFIX) || portAddress.toLowerCase(Locale.ENGLISH).startsWith(EMPTY))) {
                    EventNotifier eventNotifier = new EventNotifier(EventType.AccessoryConnectFailure);
                    handler.post(eventNotifier);
                }

                // In-use is kept apart so startConnect can report ConnectFailureInUse; every other
                // error becomes FAILURE.
                if (e.getErrorCode() == StarResultCode.FAILURE_IN_USE) {
                    return StarResultCode.FAILURE_IN_USE;
                }

                return StarResultCode.FAILURE;
            }
        }

        if (showProgressEvent && (portAddress.toLowerCase(Locale.ENGLISH).startsWith(USB_PREFIX) || portAddress.toLowerCase(Locale.ENGLISH).startsWith(EMPTY))) {
            EventNotifier eventNotifier = new EventNotifier(EventType.AccessoryConnectSuccess);
            handler.post(eventNotifier);
        }

        // Runs after the synchronized block, but PortConnector holds the same lock around the
        // whole openPort call.
        startMonitorThreads();

        return StarResultCode.SUCCESS;
    }

    /**
     * First clears every running flag, then joins each thread, so all of them wind down together
     * instead of one after another; null entries are skipped.
     */
    private void stopThreads(ManagedThread... threads) {
        for (ManagedThread thread : threads) {
            if (thread != null) {
                thread.setRunning(false);
            }
        }

        for (Thread thread : threads) {
            if (thread != null) {
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    // Do nothing
                }
            }
        }
    }

    /**
     * Returns true as soon as any read returns bytes after the write, and false on a read timeout
     * or any port exception.
     */
    private boolean verifyPort(StarIOPort port) {
        boolean result = false;

        try {
            byte[] commandBuffer = new byte[]{
            };

            port.writePort(commandBuffer, 0, 5);

            byte[] readBuffer = new byte[1024];

            // Polls readPort every 10 ms for up to 15 s, about 1500 attempts, before giving up.
            long timeoutMillis = 15000;
            long startAt = System.currentTimeMillis();

            while (true) {
                if (port.readPort(readBuffer, 0, readBuffer.length) != 0) {
                    result = true;
                    break;
                }

                if (timeoutMillis < System.currentTimeMillis() - startAt) {
                    break;
                }

                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // Do nothing
                }
            }
        } catch (StarIOPortException e) {
            // Do nothing
        }

        return result;
    }

    /**
     * Only stores the settings; no port is opened and no thread starts until connect.
     */
    public StarIoExtManager(Type type, String portAddress, String portSettings, int timeoutMs, Context context) {
        this.type = type;
        this.portAddress = portAddress;
        this.portSettings = portSettings;
        this.timeoutMs = timeoutMs;
        this.context = context;
    }

    /**
     * Lists alternate ports for PortSearcher, based on the name of the port now open.
     */
    private String[] getPortNames() {
        List<String> portNames = new ArrayList<>();

        // When the current port is already USB there is nothing to switch to, and the empty list
        // makes PortSearcher stop itself.
        if (portName.toLowerCase(Locale.ENGLISH).startsWith(USB_PREFIX)) {
            return portNames.toArray(new String[]{});
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
        String usbSerialNumber = sharedPreferences.getString(USB_SERIAL_NUMBER_KEY, null);

        // Any non-USB connection gets a USB candidate built from the stored serial number.
        portNames.add(USB_PREFIX.toUpperCase(Locale.ENGLISH) + EMPTY + usbSerialNumber);

        // The stored Bluetooth address is added only for tcp connections and only when one was
        // saved.
        if (portName.toLowerCase(Locale.ENGLISH).startsWith(TCP_PREFIX)) {
            String bluetoothAddress = sharedPreferences.getString(BLUETOOTH_ADDRESS_KEY, null);

            if (bluetoothAddress != null) {
                portNames.add(EMPTY.toUpperCase(Locale.ENGLISH) + bluetoothAddress);
            }
        }

        return portNames.toArray(new String[]{});
    }

    private boolean isAutoSwitch() {
        return portAddress.toLowerCase(Locale.ENGLISH).startsWith(AUTOSWITCH_PREFIX);
    }

    /**
     * Starts each monitor the Type needs, and the searcher for autoswitch addresses, only if it is
     * missing or has stopped, so calling this again after a port switch never starts duplicates.
     */
    private void startMonitorThreads() {
        if (type == Type.Standard || type == Type.WithBarcodeReader) {
            if (printerStatusMonitor == null || !printerStatusMonitor.isRunning()) {
                printerStatusMonitor = new PrinterStatusMonitor();
                printerStatusMonitor.start();
            }
        }

        if (type == Type.WithBarcodeReader || type == Type.OnlyBarcodeReader) {
            if (barcodeReaderMonitor == null || !barcodeReaderMonitor.isRunning()) {
                barcodeReaderMonitor = new BarcodeReaderMonitor();
                barcodeReaderMonitor.start();
            }
        }

        // PortSearcher calls this from its own connectPort while it is still running, so it is not
        // replaced here.
        if (isAutoSwitch()) {
            if (portSearchThread == null || !portSearchThread.isRunning()) {
                portSearchThread = new PortSearcher(getPortNames());
                portSearchThread.start();
            }
        }
    }

    /**
     * The searcher is stopped and joined first, so it cannot restart the monitors through
     * connectPort after they have been stopped.
     */
    private void stopPollers() {
        stopThreads(portSearchThread);
        stopThreads(barcodeReaderMonitor, printerStatusMonitor);
        barcodeReaderMonitor = null;
        printerStatusMonitor = null;
        portSearchThread = null;
    }

    /**
     * Base of the stoppable workers: a loop runs while both its own flag and the manager's
     * connecting flag are true.
     */
    private class ManagedThread extends Thread {
        protected boolean running = true;

        synchronized boolean isRunning() {
            return running && connecting;
        }

        synchronized void setRunning(boolean running) {
            this.running = running;
        }

        /**
         * Sleeps in 10 ms steps and checks isRunning between them, so a stop ends a 1000 ms poll
         * wait within about 10 ms.
         */
        protected void sleepWhileRunning(int length) {
            long start = System.currentTimeMillis();
            while (isRunning() && System.currentTimeMillis() - start < length) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Reconnect loop: each pass calls openPort(true) under the manager lock; after a failure it
     * waits 50 × 100 ms, about 5 s, before the next try.
     */
    private class PortConnector extends ManagedThread {
        private final int retryIntervalMs = 100;
        private final int maxRetries = 50;

        public void run() {
            while (isRunning()) {
                int result = StarResultCode.FAILURE;

                synchronized (StarIoExtManager.this) {
                    result = openPort(true);
                }

                if (result == StarResultCode.SUCCESS) {
                    // Clearing its own flag on success lets the disconnectCallback guard start a
                    // fresh connector after a later failure.
                    setRunning(false);
                    break;
                }

                for (int i = 0; i < maxRetries; i++) {
                    if (!isRunning()) {
                        break;
                    }
                    sleepWhileRunning(retryIntervalMs);
                }
            }
        }
    }

    /**
     * Polls printer status once a second and turns changes into listener events plus a status
     * update; a failed read marks everything Impossible and starts a partial disconnect.
     */
    private class PrinterStatusMonitor extends ManagedThread {
        private final int pollIntervalMs = 1000;
        /**
         * 300000 ms is 5 minutes: the longest gap between status updates when nothing changes.
         */
        private final int forceRefreshIntervalMs = 300000;

        public void run() {
            long lastUpdateTime = System.currentTimeMillis();

            while (isRunning()) {
                // The whole poll runs under the manager lock, so it never overlaps a barcode
                // exchange or a port swap.
                synchronized (StarIoExtManager.this) {
                    boolean needPost = false;

                    try {
                        if (port != null) {
                            StarPrinterStatus status = port.retreiveStatus();

                            if (status.rawLength == 0) {
                                throw new StarIOPortException("Status Length is 0.");
                            }

                            if (!status.offline) {
                                if (printerStatus != PrinterStatus.Online) {
                                    printerStatus = PrinterStatus.Online;

                                    EventNotifier eventNotifier = new EventNotifier(EventType.PrinterOnline);
                                    handler.post(eventNotifier);

                                    needPost = true;
                                }
                            } else {
                                if (printerStatus != PrinterStatus.Offline) {
                                    printerStatus = PrinterStatus.Offline;

                                    EventNotifier eventNotifier = new EventNotifier(EventType.PrinterOffline);
                                    handler.post(eventNotifier);

                                    needPost = true;
                                }
                            }

                            if (status.rawLength != 0) {
                                // Empty wins over NearEmpty, and either near-empty sensor alone
                                // gives NearEmpty.
                                if (status.receiptPaperEmpty) {
                                    if (printerPaperStatus != PrinterPaperStatus.Empty) {
                                        printerPaperStatus = PrinterPaperStatus.Empty;

                                        EventNotifier eventNotifier = new EventNotifier(EventType.PrinterPaperEmpty);
                                        handler.post(eventNotifier);

                                        needPost = true;
                                    }
                                } else if (status.receiptPaperNearEmptyInner || status.receiptPaperNearEmptyOuter) {
                                    if (printerPaperStatus != PrinterPaperStatus.NearEmpty) {
                                        printerPaperStatus = PrinterPaperStatus.NearEmpty;

                                        EventNotifier eventNotifier = new EventNotifier(EventType.PrinterPaperNearEmpty);
                                        handler.post(eventNotifier);

                                        needPost = true;
                                    }
                                } else {
                                    if (printerPaperStatus != PrinterPaperStatus.Ready) {
                                        printerPaperStatus = PrinterPaperStatus.Ready;

                                        EventNotifier eventNotifier = new EventNotifier(EventType.PrinterPaperReady);
                                        handler.post(eventNotifier);

                                        needPost = true;
                                    }
                                }

                                if (status.coverOpen) {
                                    if (printerCoverStatus != PrinterCoverStatus.Open) {
                                        printerCoverStatus = PrinterCoverStatus.Open;

                                        EventNotifier eventNotifier = new EventNotifier(EventType.PrinterCoverOpen);
                                        handler.post(eventNotifier);

                                        needPost = true;
                                    }
                                } else {
                                    if (printerCoverStatus != PrinterCoverStatus.Close) {
                                        printerCoverStatus = PrinterCoverStatus.Close;

                                        EventNotifier eventNotifier = new EventNotifier(EventType.PrinterCoverClose);
                                        handler.post(eventNotifier);

                                        needPost = true;
                                    }
                                }

                                // With active-high true, a set switch means Open; with it false, a
                                // clear switch means Open and a set one Close.
                                if (status.compulsionSwitch == cashDrawerOpenActiveHigh) {
                                    if (cashDrawerStatus != CashDrawerStatus.Open) {
                                        cashDrawerStatus = CashDrawerStatus.Open;

                                        EventNotifier eventNotifier = new EventNotifier(EventType.CashDrawerOpen);
                                        handler.post(eventNotifier);

                                        needPost = true;
                                    }
                                } else {
                                    if (cashDrawerStatus != CashDrawerStatus.Close) {
                                        cashDrawerStatus = CashDrawerStatus.Close;

                                        EventNotifier eventNotifier = new EventNotifier(EventType.CashDrawerClose);
                                        handler.post(eventNotifier);

                                        needPost = true;
                                    }
                                }
                            }
                        }
                    } catch (StarIOPortException e) {
                        // A failure seen after a stop was requested is not reported, since the
                        // port may be closing on purpose.
                        if (isRunning()) {
                            if (printerStatus != PrinterStatus.Impossible) {
                                printerStatus = PrinterStatus.Impossible;
                                printerPaperStatus = PrinterPaperStatus.Impossible;
                                printerCoverStatus = PrinterCoverStatus.Impossible;
                                cashDrawerStatus = CashDrawerStatus.Impossible;

                                EventNotifier eventNotifier = new EventNotifier(EventType.PrinterImpossible);
                                handler.post(eventNotifier);

                                needPost = true;

                                // Starts at most one DisconnectThread at a time; it is a plain
                                // Thread, so isAlive is the liveness test.
                                if (disconnectThread == null || !disconnectThread.isAlive()) {
                                    disconnectThread = new DisconnectThread();
                                    disconnectThread.start();
                                }
                            }
                        }
                    }

                    long now = System.currentTimeMillis();

                    // Forces a status update after 5 minutes even when no field changed.
                    if (now - lastUpdateTime >= forceRefreshIntervalMs) {
                        needPost = true;
                    }

                    if (needPost) {
                        postStatusUpdate();
                        lastUpdateTime = System.currentTimeMillis();
                    }
                }

                // Sleeps outside the lock so the reader monitor and port switching can use the
                // port between polls.
                sleepWhileRunning(pollIntervalMs);
            }
        }
    }

    /**
     * Packs the cached states into a bit field: bit 27 stays set only when the printer is Offline
     * or Impossible, and Impossible leaves it as the only bit. For example, Online with paper
     * NearEmpty and cover Open gives (1 << 2) | (1 << 29); the integer is then formatted into the
     * string handed to onStatusUpdate.
     */
    private void postStatusUpdate() {
        int deviceStatus = (1 << 27);

        if (printerStatus != PrinterStatus.Impossible) {
            if (printerStatus != PrinterStatus.Offline) {
                deviceStatus = 0;
            }

            if (printerPaperStatus == PrinterPaperStatus.Empty) {
                deviceStatus |= (1 << 2) | (1 << 3);
            } else if (printerPaperStatus == PrinterPaperStatus.NearEmpty) {
                deviceStatus |= (1 << 2);
            }

            if (printerCoverStatus == PrinterCoverStatus.Open) {
                deviceStatus |= (1 << 29);
            }

            if (cashDrawerStatus == CashDrawerStatus.Open) {
                deviceStatus |= (1 << 26);
            }
        }

        String status = String.format(EMPTY, deviceStatus);

        EventNotifier eventNotifier = new EventNotifier(EventType.Updated);
        eventNotifier.setStatus(status);
        handler.post(eventNotifier);
    }

    /**
     * Posts BarcodeReaderImpossible once per failure, and only while the monitor is still running;
     * only an OnlyBarcodeReader manager tears the port down here, since for the other types the
     * printer monitor watches the port.
     */
    private void markBarcodeReaderImpossible(BarcodeReaderMonitor thread) {
        if (thread.isRunning() && barcodeReaderStatus != BarcodeReaderStatus.Impossible) {
            barcodeReaderStatus = BarcodeReaderStatus.Impossible;

            EventNotifier eventNotifier = new EventNotifier(EventType.BarcodeReaderImpossible);
            handler.post(eventNotifier);

            if (type != Type.OnlyBarcodeReader) {
                return;
            }

            if (disconnectThread == null || !disconnectThread.isAlive()) {
                disconnectThread = new DisconnectThread();
                disconnectThread.start();
            }
        }
    }

    /**
     * Every 200 ms, under the manager lock, queries the reader state, turns status changes into
     * events, and when data is waiting reads one framed barcode and posts it.
     */
    private class BarcodeReaderMonitor extends ManagedThread {
        private final int loopIntervalMs = 200;
        /**
         * Upper bound in milliseconds for each wait on a status or data reply.
         */
        private final int scanTimeoutMs = 1000;
        private final int bufferSize = 65536;

        public void run() {
            while (isRunning()) {
                // A fresh buffer for each outer pass, e.g. after an exception; it holds 8 bytes
                // beyond the largest payload accepted.
                byte[] rxBuffer = new byte[bufferSize + 8];

                try {
                    while (isRunning()) {
                        sleepWhileRunning(loopIntervalMs);

                        if (!isRunning()) {
                            break;
                        }

                        synchronized (StarIoExtManager.this) {
                            if (port == null) {
                                // With no port, leaves the inner loop; the outer loop then waits
                                // another 200 ms before retrying.
                                break;
                            }

                            long start = System.currentTimeMillis();

                            // On USB ports the input is first drained until 100 ms pass with no
                            // data; draining longer than 5 s in total throws, which marks the
                            // reader Impossible.
                            if (port.getPortName().toLowerCase(Locale.ENGLISH).startsWith(USB_PREFIX)) {
                                port.writePort(new byte[]{
                                }, 0, 4);

                                long stop = System.currentTimeMillis();

                                while (true) {
                                    if (port.readPort(rxBuffer, 0, rxBuffer.length) != 0) {
                                        stop = System.currentTimeMillis();

                                        try {
                                            Thread.sleep(10);
                                        } catch (InterruptedException e) {
                                            // Do nothing
                                        }
                                    }

                                    if (100 < System.currentTimeMillis() - stop) {
                                        break;
                                    }

                                    if (5000 < System.currentTimeMillis() - start) {
                                        throw new StarIOPortException("Error");
                                    }
                                }
                            }

                            // Throws away stale input so the reply scan below only sees the answer
                            // to the next write.
                            port.readPort(rxBuffer, 0, rxBuffer.length);

                            port.writePort(new byte[]{
                            }, 0, 4);

                            int index = 0;
                            int length = 0;
                            int status = 0;
                            long scanStart = System.currentTimeMillis();
                            boolean isFound = false;

                            while (isRunning()) {
                                // Appends to the buffer; index is the number of bytes received so
                                // far.
                                index += port.readPort(rxBuffer, index, rxBuffer.length - index);

                                // A match needs at least 5 bytes: the four header bytes plus one
                                // status byte.
                                if (5 <= index) {
                                    for (int i = 0; i <= index - 5; i++) {
                                        if (rxBuffer[i] == 0x1b && rxBuffer[i + 1] == 0x1d && rxBuffer[i + 2] == 0x42 && rxBuffer[i + 3] == 0x31) {
                                            i += 4;
                                            status = rxBuffer[i];

                                            isFound = true;
                                            break;
                                        }
                                    }
                                }

                                if (isFound) {
                                    break;
                                }

                                if (scanTimeoutMs < System.currentTimeMillis() - scanStart) {
                                    break;
                                }
                            }

                            if (isFound) {
                                // Bit 0x02 of the status byte gives Connect when set and
                                // Disconnect when clear.
                                if ((status & 0x02) != 0) {
                                    if (barcodeReaderStatus != BarcodeReaderStatus.Connect) {
                                        barcodeReaderStatus = BarcodeReaderStatus.Connect;

                                        EventNotifier eventNotifier = new EventNotifier(EventType.BarcodeReaderConnect);
                                        handler.post(eventNotifier);
                                    }
                                } else {
                                    if (barcodeReaderStatus != BarcodeReaderStatus.Disconnect) {
                                        barcodeReaderStatus = BarcodeReaderStatus.Disconnect;

                                        EventNotifier eventNotifier = new EventNotifier(EventType.BarcodeReaderDisconnect);
                                        handler.post(eventNotifier);
                                    }
                                }

                                // Bit 0x01 means data is waiting, so the monitor requests and
                                // reads one data frame.
                                if ((status & 0x01) != 0) {
                                    port.readPort(rxBuffer, 0, rxBuffer.length);

                                    port.writePort(new byte[]{
                                    }, 0, 4);

                                    index = 0;
                                    length = 0;
                                    isFound = false;
                                    scanStart = System.currentTimeMillis();

                                    while (isRunning()) {
                                        index += port.readPort(rxBuffer, index, rxBuffer.length - index);

                                        // A data frame header needs 6 bytes: four header bytes and
                                        // a two-byte length.
                                        if (6 <= index) {
                                            for (int i = 0; i <= index - 6; i++) {
                                                if (rxBuffer[i] == 0x1b && rxBuffer[i + 1] == 0x1d && rxBuffer[i + 2] == 0x42 && rxBuffer[i + 3] == 0x32) {
                                                    // The length is little-endian: bytes 0x10 then 0x01
                                                    // give 16 + 1 × 256 = 272.
                                                    length = ByteUtils.toUnsignedInt(rxBuffer[i + 4]) + ByteUtils.toUnsignedInt(rxBuffer[i + 5]) * 256;

                                                    i += 6;
                                                    // Moves the payload bytes already received to the
                                                    // start; e.g. a header at 3 with 20 bytes held gives
                                                    // i = 9, and 11 bytes move to offset 0.
                                                    index = index - i;
                                                    System.arraycopy(rxBuffer, i, rxBuffer, 0, index);

                                                    isFound = true;
                                                    break;
                                                }
                                            }
                                        }

                                        if (isFound) {
                                            break;
                                        }

                                        if (scanTimeoutMs < System.currentTimeMillis() - scanStart) {
                                            break;
                                        }
                                    }

                                    // A missing header or a length over 65536 abandons this frame
                                    // and goes back to the 200 ms poll.
                                    if (!isFound || bufferSize < length) {
                                        continue;
                                    }

                                    scanStart = System.currentTimeMillis();

                                    // Reads until the whole payload is held or 1000 ms pass.
                                    while (!isInterrupted() && length > index) {
                                        index += port.readPort(rxBuffer, index, rxBuffer.length - index);

                                        if (scanTimeoutMs < System.currentTimeMillis() - scanStart) {
                                            break;
                                        }
                                    }

                                    // Only a complete payload is posted; a partial one is dropped.
                                    if (length <= index) {
                                        byte[] barcodeData = new byte[length];
                                        System.arraycopy(rxBuffer, 0, barcodeData, 0, length);

                                        EventNotifier eventNotifier = new EventNotifier(EventType.BarcodeDataReceive);
                                        eventNotifier.setData(barcodeData);
                                        handler.post(eventNotifier);
                                    }
                                }
                            } else {
                                // No status reply within 1000 ms counts as a reader failure.
                                if (isRunning()) {
                                    markBarcodeReaderImpossible(this);
                                }
                            }
                        }
                    }
                } catch (StarIOPortException e) {
                    // A port error marks the reader Impossible; while running, the outer loop then
                    // starts over with a new buffer.
                    markBarcodeReaderImpossible(this);
                }
            }
        }
    }

    /**
     * One value for each listener method that EventNotifier can call.
     */
    private enum EventType {
        PrinterImpossible,
        AccessoryConnectSuccess,
        AccessoryConnectFailure,
        AccessoryDisconnect,
        PrinterOnline,
        PrinterOffline,
        PrinterPaperReady,
        PrinterPaperNearEmpty,
        PrinterPaperEmpty,
        PrinterCoverOpen,
        PrinterCoverClose,
        CashDrawerOpen,
        CashDrawerClose,
        BarcodeReaderImpossible,
        BarcodeReaderConnect,
        BarcodeReaderDisconnect,
        BarcodeDataReceive,
        Updated,
    }

    /**
     * Runnable posted to the handler that calls one listener method on the handler's thread,
     * carrying a status string or barcode bytes when needed.
     */
    private class EventNotifier implements Runnable {
        private EventType eventType;
        private String status;
        private byte[] data = null;

        synchronized byte[] getData() {
            return data;
        }

        synchronized void setData(byte[] data) {
            // Stores a copy, so the listener gets its own array.
            this.data = data.clone();
        }

        synchronized void setStatus(String status) {
            this.status = status;
        }

        EventNotifier(EventType eventType) {
            this.eventType = eventType;
        }

        synchronized String getStatus() {
            return status;
        }

        public void run() {

            // Drops events queued before a full disconnect cleared connecting.
            if (!connecting) {
                return;
            }

            if (listener == null) {
                return;
            }

            // Holding callbackLock keeps setListener from swapping the listener during the call.
            synchronized (callbackLock) {
                switch (eventType) {
                    case PrinterImpossible:
                        listener.onPrinterImpossible();
                        break;
                    case PrinterOnline:
                        listener.onPrinterOnline();
                        break;
                    case PrinterOffline:
                        listener.onPrinterOffline();
                        break;
                    case PrinterPaperReady:
                        listener.onPrinterPaperReady();
                        break;
                    case PrinterPaperNearEmpty:
                        listener.onPrinterPaperNearEmpty();
                        break;
                    case PrinterPaperEmpty:
                        listener.onPrinterPaperEmpty();
                        break;
                    case PrinterCoverOpen:
                        listener.onPrinterCoverOpen();
                        break;
                    case PrinterCoverClose:
                        listener.onPrinterCoverClose();
                        break;
                    case CashDrawerOpen:
                        listener.onCashDrawerOpen();
                        break;
                    case CashDrawerClose:
                        listener.onCashDrawerClose();
                        break;
                    case BarcodeReaderImpossible:
                        listener.onBarcodeReaderImpossible();
                        break;
                    case BarcodeReaderConnect:
                        listener.onBarcodeReaderConnect();
                        break;
                    case BarcodeReaderDisconnect:
                        listener.onBarcodeReaderDisconnect();
                        break;
                    case BarcodeDataReceive:
                        // Data and status events without a payload are dropped without calling the
                        // listener.
                        if (data != null) {
                            listener.onBarcodeDataReceive(getData());
                        }
                        break;
                    case Updated:
                        if (status != null) {
                            listener.onStatusUpdate(getStatus());
                        }
                        break;
                    case AccessoryConnectSuccess:
                        listener.onAccessoryConnectSuccess();
                        break;
                    case AccessoryConnectFailure:
                        listener.onAccessoryConnectFailure();
                        break;
                    case AccessoryDisconnect:
                        listener.onAccessoryDisconnect();
                        break;
                }
            }
        }
    }

    /**
     * Runs a partial disconnect on its own thread, so the monitor that found the failure is not
     * stuck inside startDisconnect.
     */
    private class DisconnectThread extends Thread {
        public void run() {
            // Does nothing if a full disconnect already cleared connecting.
            if (!connecting) {
                return;
            }

            startDisconnect(false, disconnectCallback);
        }
    }

    /**
     * For autoswitch addresses, tries every 500 ms to open one of the alternate ports and move the
     * connection onto it.
     */
    private class PortSearcher extends ManagedThread {
        private List<String> portNames;

        /**
         * Switches to a newly opened candidate port if it answers, else keeps the current one;
         * either way, restarts the monitors afterwards.
         */
        private void connectPort(StarIOPort port) {
            if (port == null) {
                return;
            }

            // The monitors and connector are stopped and joined before the swap, so none of them
            // touches the port while it changes.
            stopThreads(
                    barcodeReaderMonitor,
                    printerStatusMonitor,
                    connectThread
            );

            synchronized (StarIoExtManager.this) {
                // Verification and the swap happen under the manager lock, so no other code sees a
                // half-swapped port.
                if (verifyPort(port)) {
                    try {
                        StarIOPort.releasePort(StarIoExtManager.this.port);
                    } catch (StarIOPortException e) {
                        // Do nothing
                    }

                    StarIoExtManager.this.port = port;
                    // Updating portName changes what the next getPortNames call offers.
                    portName = port.getPortName();
                } else {
                    try {
                        StarIOPort.releasePort(port);
                    } catch (StarIOPortException e) {
                        // Do nothing
                    }

                    verifyPort(StarIoExtManager.this.port);
                }
            }

            // Restarts the monitors the Type needs on whichever port is now held.
            startMonitorThreads();
        }

        /**
         * Stores a fixed-size list view of the given names.
         */
        synchronized void setPortNames(String... names) {
            portNames = Arrays.asList(names);
        }

        PortSearcher(String... names) {
            setPortNames(names);
        }

        synchronized List<String> getPortNames() {
            return portNames;
        }

        public void run() {
            while (isRunning()) {
                // An empty list, such as after moving to USB, ends the search for good.
                if (getPortNames() == null || getPortNames().size() == 0) {
                    setRunning(false);
                    break;
                }

                StarIOPort port = null;

                // The first candidate that opens wins; later names are not tried in this pass.
                for (String portName : getPortNames()) {
                    try {
                        port = StarIOPort.getPort(portName, portSettings, timeoutMs, context);
                        break;
                    } catch (StarIOPortException e) {
                        // Do nothing
                    }
                }

                if (port != null) {
                    connectPort(port);
                    // Rebuilds the candidates from the new port name, so a switch to USB empties
                    // the list.
                    setPortNames(StarIoExtManager.this.getPortNames());
                }

                try {
                    // Uses a plain sleep, so a stop request can wait up to 500 ms for this thread.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    // Do nothing
                }
            }
        }
    }

    /**
     * The status getters read fields without any lock and return the value last written by a
     * worker thread.
     */
    public BarcodeReaderStatus getBarcodeReaderConnectStatus() {
        return barcodeReaderStatus;
    }

    public boolean getCashDrawerOpenActiveHigh() {
        return cashDrawerOpenActiveHigh;
    }

    public CashDrawerStatus getCashDrawerOpenStatus() {
        return cashDrawerStatus;
    }

    /**
     * Returns the live port, which is null when closed and can be replaced by PortSearcher at any
     * time.
     */
    public StarIOPort getPort() {
        return port;
    }

    public PrinterCoverStatus getPrinterCoverOpenStatus() {
        return printerCoverStatus;
    }

    public PrinterStatus getPrinterOnlineStatus() {
        return printerStatus;
    }

    public PrinterPaperStatus getPrinterPaperReadyStatus() {
        return printerPaperStatus;
    }

    /**
     * Used from the next printer status poll on, flipping which switch level counts as Open.
     */
    public void setCashDrawerOpenActiveHigh(boolean cashDrawerOpenActiveHigh) {
        this.cashDrawerOpenActiveHigh = cashDrawerOpenActiveHigh;
    }

    /**
     * The listener can be set or cleared at any time; while it is null, events are dropped.
     */
    public void setListener(StarIoExtManagerListener listener) {
        synchronized (callbackLock) {
            this.listener = listener;
        }
    }
}
