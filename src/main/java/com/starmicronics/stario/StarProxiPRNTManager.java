package com.starmicronics.stario;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.AsyncTask;
import android.os.SystemClock;

import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provide settings management function and scan management function of peripheral device.
 */
public final class StarProxiPRNTManager {

    /** map key for device type */
    public static final String KEY_STAR_DEVICETYPE = "Device Type";

    /** map key for cash drawer presence */
    public static final String KEY_STAR_WITHDRAWER = "With Drawer";

    /** map key for mac Address */
    public static final String KEY_STAR_MACADDRESS = "MAC Address";

    /** map key for NickName */
    public static final String KEY_STAR_NICKNAME = "Nick Name";

    /** map key for Port Settings */
    public static final String KEY_STAR_PORTSETTIGS = "Port Settings";

    /** map key for Threshold RSSI */
    public static final String KEY_STAR_THRESHOLDRSSI = "Threshold RSSI";

    /** device for detect */
    private static final String DEVICE_TYPE_PRINTER = "Printer";

    /** device for detect */
    private static final String DEVICE_TYPE_DK_AIRCASH = "DK-AirCash";

    /** key value for detect */
    private static final String RSSI_KEY = "RSSI";

    /** key value for detect */
    private static final String DATE_KEY = "Date";

    /** key value for detect */
    private static final String STOCK_KEY = "Stock";

    /** key value for detect */
    private static final String LAST_MAX_RSSI_KEY = "Last Max RSSI";

    /** key value for detect */
    private static final String COUNT_KEY = "Count";

    /** key value for detect */
    private static final String FOUND_PORT_NAME_KEY = "found Port Name";

    /** count of sample for detect */
    private static int sampleWindow = 7;

    /** detection level for detect */
    private static boolean warmingUp = false;

    /** acceptability of flag for scan */
    private static final Object scanLock = new Object();

    /** acceptability of flag for rssi */
    private static final Object rssiLock = new Object();

    /** acceptability of flag for settings */
    private static final Object settingsLock = new Object();

    /** Instance of bluetoothadapter */
    private BluetoothAdapter    bluetoothAdapter = null;

    /** Callback for scan results */
    private StarProxiPRNTManagerCallback    callback = null;

    /** Interim port name of closest printer */
    private String closestPrinter = "";

    /** Interim port name of closest cashdrawer */
    private String closestCashDrawer = "";

    /** Flag in scanning or not */
    private boolean scanning = false;

    /** executing or stopping timer */
    private boolean monitorPending = true;

    /** latest RSSI value of the calibration target */
    private int lastCalibrationRssi = 0;

    /**target address */
    private String calibrationAddress = "";


    /** Registered settings by port name */
    private HashMap<String, HashMap<String, Object>>    settings;

    /** RSSI history by MAC address */
    private HashMap<String, HashMap<String, Object>>    rssiHistory;

    /** Discovered device list, written by the scan callback and read by the monitor task */
    private ConcurrentHashMap<String, HashMap<String, Object>>    discoveredDevices;

    /** Detection count by MAC address */
    private HashMap<String, HashMap<String, Object>>    detectionCounts;

    /**
     * The timer object for checking timeout (to know the specified printer has lost).
     */
    private class StateMonitorTask extends AsyncTask<Void, Void, Void> {

        /**
         * Background task for checking timeout.
         * @param params No param @return No used
         */
        @Override
        protected Void doInBackground(Void... params) {
            // This runs on the AsyncTask background thread, so onStateUpdated is called off the
            // main thread. The loop exits only when scanning is false at the top of a pass, and a
            // pass already asleep still runs once more after stopScan.
            boolean	retry = false;

            while (true) {
                synchronized (scanLock) {
                    // Check whether this task is pending or not.
                    if (!scanning) {
                        break;
                    }
                }

                // Check again soon when the last pass was interrupted.
                long interval;
                if (retry) {

                    // The next pass runs one second after an interrupted pass, and five seconds
                    // after a completed one.
                    interval = 1 * 1000;
                } else {

                    interval = 5 * 1000;
                }

                // wait by sleep
                SystemClock.sleep(interval);

                synchronized (scanLock) {
                    // retry stays true only if doStateUpdate was cut short by a
                    // ConcurrentModificationException. That exception is swallowed, and the list
                    // is checked again on the next, shorter pass.
                    retry = true;
                    try {
                        doStateUpdate();
                        retry = false;
                    } catch (ConcurrentModificationException e) { }
                }
            }

            return null;
        }

        /**
         * Executing end
         *
         * @param result No used
         */
        @Override
        protected void onPostExecute(Void result) { }


        /**
         * Executing state update
         */
        private void doStateUpdate() {

            // Check device has found or not.
            if  (discoveredDevices.size() != 0) {
                // Reference discovered device list.
                for (String address : discoveredDevices.keySet()) {

                    // Acquire recent date.
                    Date now = new Date();
                    // Acquire date of found device.
                    Date oldDate = (Date)discoveredDevices.get(address).get(DATE_KEY);

                    String portName = (String)discoveredDevices.get(address).get(FOUND_PORT_NAME_KEY);

                    // Entries are not removed here. A device that stays silent is reported on
                    // every pass until it is heard again or stopScan clears the list.
                    if ((now.getTime() - oldDate.getTime()) >= 5000) {
                        callback.onStateUpdated(portName, address);
                    }
                }
            }
        }
    }


    /** Start to find peripheral device. */
    public boolean startScan() throws StarIOPortException {

        boolean result = false;
        boolean invalidCall = false;

        synchronized (scanLock) {
            // Only one scan runs at a time, and a second call throws after the lock is released. A
            // call made during calibrateActionArea waits on scanLock until calibration ends.
            if(!scanning) {

                if(bluetoothAdapter != null) {
                    // This uses the current static sampleWindow: 7, or the last value accepted by
                    // startScan(int).
                    result = bluetoothAdapter.startLeScan(leScanCallback);
                    if(result) {
                        scanning = true;

                        if(monitorPending) {
                            // monitorPending is set back to true only by stopScan, so at most one
                            // monitor task is started between stops.
                            monitorPending = false;

                            new StateMonitorTask().execute();
                        }
                    }
                }
            }
            else {
                invalidCall = true;
            }
        }

        if(invalidCall){
            throw new StarIOPortException("A duplicate execution reuest with 'startScan' or 'calibrateActionArea' was found.");
        }

        // Returns false with no exception when there is no adapter or the scan did not start, and
        // scanning then stays false.
        return result;
    }

    /**
     * Start to find peripheral device.
     * @return If success, return true.
     * If failure, return false.
     * @exception StarIOPortException An exception is thrown when the calling request.
     * @param detectionWindowNum The detection window num of RSSI.<br><br>
     */
    public boolean startScan(int detectionWindowNum) throws StarIOPortException {
        boolean result = false;
        boolean invalidCall = false;

        // This is checked before the lock, so a window of 0 or less is rejected even during a
        // scan.
        if(detectionWindowNum<=0){
            throw new StarIOPortException("Argument is invalid range value.");
        }
        synchronized (scanLock) {
            if(!scanning) {

                if(bluetoothAdapter != null) {
                    // sampleWindow is static, so it persists for later startScan() calls. It
                    // changes only when a call gets this far. An address whose stored array was
                    // made for another window starts its history again at its next sighting.
                    sampleWindow = detectionWindowNum;

                    result = bluetoothAdapter.startLeScan(leScanCallback);
                    if(result) {

                        scanning = true;
                        if(monitorPending){
                            monitorPending = false;
                            new StateMonitorTask().execute();
                        }
                    }
                }
            }
            else {
                invalidCall = true;
            }
        }

        if(invalidCall){
            throw new StarIOPortException("A duplicate execution reuest with 'startScan' or 'calibrateActionArea' was found.");
        }

        return result;
    }

    /**
     * Warming up to find peripheral device in short time.
     * @param address A Bluetooth address.
     * @return It's measured RSSI value.
     * @exception StarIOPortException A constraint value invalid exception was thrown by
     * an argument value invalidation.
     */
    public int calibrateActionArea(String address) throws StarIOPortException {

        int     calibratedRssi = 0;
        boolean invalidCall = false;

        String pattern = "^[0-9A-Fa-f]{2}:[0-9A-Fa-f]{2}:[0-9A-Fa-f]{2}:[0-9A-Fa-f]{2}:[0-9A-Fa-f]{2}:[0-9A-Fa-f]{2}$";
        Pattern p = Pattern.compile(pattern);
        // The address must be exactly six colon-separated hex pairs in either case.
        // calibrationAddress is compared ignoring case, so "00:11:22:aa:bb:cc" also matches the
        // scanned address.
        Matcher m = p.matcher(address);

        if(!m.matches()){
            throw new StarIOPortException("Address doesn't exist or is not accessible. For example, address is '00:11:22:AA:BB:CC'.");
        }

        // scanLock is held for the whole sampling of about 4.5 seconds, so startScan, stopScan and
        // a monitor pass wait rather than overlap.
        synchronized (scanLock) {
            if(!scanning) {
                this.calibrationAddress = address;
                // Samples arrive only through leScanCallback. A callback must be set and the
                // address must carry BEACON_ID, or the call ends with "Couldn't find device."
                bluetoothAdapter.startLeScan(leScanCallback);

                int maxRssi = Integer.MIN_VALUE;
                int secRssi = Integer.MIN_VALUE;

                // Sample for about 4.5 seconds, ignoring the first five readings.
                for(int i = 0; i < 15; i++) {
                    // This is reset each round, so a round with no sighting contributes
                    // Integer.MIN_VALUE rather than an older value.
                    this.lastCalibrationRssi = Integer.MIN_VALUE;
                    try {
                        Thread.sleep(300);
                    }
                    catch(InterruptedException e) { }

                    // Rounds 0 to 4, the first 1.5 seconds, are discarded, and rounds 5 to 14 give
                    // ten samples.
                    if(i > 4){
                        int currentRssi = this.lastCalibrationRssi;
                        if(currentRssi > maxRssi){
                            secRssi = maxRssi;
                            maxRssi = currentRssi;
                        }else if(currentRssi > secRssi){
                            secRssi = currentRssi;
                        }
                    }
                }
                // The second-highest sample is returned so that a single peak is ignored. Samples
                // of -62, -55 and -58 with every other round missed give -58. Fewer than two
                // rounds with a sighting leave Integer.MIN_VALUE.
                calibratedRssi = secRssi;
                bluetoothAdapter.stopLeScan(leScanCallback);
            }
            else{
                invalidCall = true;
            }
        }

        // calibratedRssi stays 0 on a duplicate call, so that case passes this test and reaches the
        // duplicate-call error.
        if(calibratedRssi == Integer.MIN_VALUE){
            throw new StarIOPortException("Couldn't find device.");
        }else if(invalidCall){
            throw new StarIOPortException("A duplicate execution reuest with 'startScan' was found.");
        }

        return calibratedRssi;
    }

    /**
     * Restore the settings from a byte array made by serializedSettings.
     * @param settings A list of settings to output by serilizedSettings.
     * @return Return 'true' if the settings were restored successfully,'false' if otherwise.
     * @exception StarIOPortException A constraint value invalid exception was thrown by
     * an argument value invalidation.
     */
    public boolean deserializeSetting(byte[] settings) throws StarIOPortException{
        // This is invalid value.
        if(settings == null){
            throw new StarIOPortException("The specified settingsByteArray is null.");
        }

        // Decode the byte array to a string.
        String settingString = new String(settings);

        // Every entry needs its keys with the expected types; only "Nick Name" and "Port Settings",
        // left out when they were null, may be missing and are read back as null. The first bad
        // entry makes the call return false, but entries stored before it stay. Entries go into
        // settings without the duplicate port name or MAC checks of the add methods, and an
        // existing port name is overwritten.
        try{
            // Conversion the acquired to character type data in JSON format.
            JSONObject settingsJSON = new JSONObject(settingString);

            // Acquire all of the items in the JSON data.
            Iterator<String> it = settingsJSON.keys();

            // Repeat the number of all items extracted.
            while (it.hasNext()) {
                // Retrieves one data from the JSON data.
                String portName = it.next();

                try{
                    // portName destructuring the acquired data.
                    JSONObject jsonObject = settingsJSON.getJSONObject( portName );

                    // JSON data to acquire the device type
                    // data related parse.
                    String deviceType = jsonObject.getString(KEY_STAR_DEVICETYPE);

                    // JSON data about the acquisition of with or without the cash drawer
                    // data related parse.
                    boolean withDrawer = jsonObject.getBoolean(KEY_STAR_WITHDRAWER);

                    // JSON data for obtaining the nickname
                    // data related parse.
                    String nickName = jsonObject.optString(KEY_STAR_NICKNAME, null);

                    // JSON data to acquire the threshold RSSI
                    // data related parse.
                    int thresholdRSSI = jsonObject.getInt(KEY_STAR_THRESHOLDRSSI);

                    // JSON data to acquire the portSetting
                    // data related parse.
                    String portSetting = jsonObject.optString(KEY_STAR_PORTSETTIGS, null);

                    // JSON data for obtaining the MAC address
                    // data related parse.
                    String macAddress = jsonObject.getString(KEY_STAR_MACADDRESS);

                    // Create a container to store.
                    HashMap<String,Object> setting = new HashMap<>();

                    setting.put(KEY_STAR_DEVICETYPE, deviceType);
                    setting.put(KEY_STAR_WITHDRAWER, withDrawer);
                    setting.put(KEY_STAR_NICKNAME, nickName);
                    setting.put(KEY_STAR_THRESHOLDRSSI, thresholdRSSI);
                    if (portSetting != null) setting.put(KEY_STAR_PORTSETTIGS, portSetting);
                    setting.put(KEY_STAR_MACADDRESS, macAddress);

                    // Store the items of this portName in settings.
                    synchronized (settingsLock) { this.settings.put(portName, setting); }

                }catch (JSONException ex){
                    ex.printStackTrace();
                    return false;
                }

            }
        } catch(JSONException ex){
            ex.printStackTrace();
            return false;
        }

        // Will terminate normally if not catch the "false".
        return true;
    }

    /**
     * Get the interface for completion the time of detect peripheral device.
     * @return An instance inherited of StarProxiPRNTManagerCallback.
     */
    public StarProxiPRNTManagerCallback getCallback() {
        return callback;
    }

    /**
     * Get port name of the nearest detected cash drawer.
     * @return Port name of the nearest cash drawer.
     */
    public String getClosestCashDrawer() {
        return this.closestCashDrawer;
    }

    /**
     * Get port name of the nearest detected printer.
     * @return Port name of the nearest printer.
     */
    public String getClosestPrinter() {
        return this.closestPrinter;
    }

    /**
     * Get the measured RSSI value.
     * @param portName MAC address of the device.
     * @return Measured RSSI value.
     * @exception StarIOPortException A constraint value invalid exception was thrown by an argument value invalidation.
     */
    public int getRSSI(String portName) throws StarIOPortException{
        // The key is the scanned MAC address, despite the parameter name, and the value is the
        // filtered RSSI. An address with no history is refused.
        synchronized (rssiLock){
            // It acquires from RSSIHistory based on the MAC address.
            HashMap<String, Object> history = this.rssiHistory.get(portName);
            if (history == null) {
                throw new StarIOPortException("The specified address has not been detected.");
            }
            return (int) history.get(RSSI_KEY);
        }
    }

    /**
     * Singleton method for obtaining of this class.
     * @return An instance inherited of StarProxiPRNTManager class.
     * @exception StarIOPortException A constraint value invalid exception was thrown by an argument value invalidation.
     */
    public static StarProxiPRNTManager getSharedManager() throws StarIOPortException{
        return SharedManagerHolder.INSTANCE;
    }

    /**
     * IoDevice data how-to access.
     * @param portName Unique port name.
     * @exception StarIOPortException A constraint value invalid exception was thrown by an argument value invalidation.
     * @return Specified PortName corresponding to Settings. Array .<br><br>
     */
    public HashMap<String,Object> getSettings(String portName) throws StarIOPortException{
        HashMap<String,Object> settings = null;

        if (portName == null){
            throw new StarIOPortException("The inputed portName is null.");
        }
        synchronized (settingsLock){
            // Returns the stored map itself, not a copy, or null for an unknown port name.
            settings = this.settings.get(portName);
        }

        return settings;
    }

    /**
     * IoDevice data how-to access.
     * @return All stored in the 'this.settings' object.
     * @exception StarIOPortException A constraint value invalid exception was thrown by an argument value invalidation.
     */
    public HashMap<String, HashMap<String,Object>> getAllSettings() throws StarIOPortException{
        // Only the read of the field is guarded. The returned map is the live one used by the scan
        // code.
        synchronized (settingsLock){
            // Return the stored in the 'this.settings' object.
            return settings;
        }
    }

    /**
     * IoDevice data how-to access.
     * @param portName Unique port name.
     * @exception StarIOPortException A constraint value invalid exception was thrown by an argument value invalidation.
     */
    public void removeSettingsWithPortName(String portName) throws StarIOPortException{
        String macAddress = null;

        synchronized (settingsLock){
            // This is invalid value.
            if (portName == null){
                throw new StarIOPortException("The specified portName is null.");
            }

            // This is invalid value.
            if (!this.settings.containsKey(portName)){
                throw new StarIOPortException("The settings of specified portName is not exists.");
            }

            // MAC address acquisition
            macAddress = (String) this.settings.get(portName).get(KEY_STAR_MACADDRESS);

            // Remove of portName was referenced.
            this.settings.remove(portName);

            // No RSSI history for this MAC address.
            if (!this.rssiHistory.containsKey(macAddress)) {
                // An address that was never heard has no history. Once history is removed, the
                // next advertisement starts a new warm-up, while detectionCounts and
                // discoveredDevices keep their entries.
                return;
            }

            // Remove the RSSI measurement history for the specified MAC address.
            this.rssiHistory.remove(macAddress);
        }
    }

    /** Convert all settings to a byte array. */
    public byte[] serializedSettings(){
        JSONObject  result = new JSONObject();

        for (String portName: this.settings.keySet()) {
            JSONObject  entry = new JSONObject();
            String deviceType = (String)settings.get(portName).get(KEY_STAR_DEVICETYPE);
            // The unboxing casts need "With Drawer" and "Threshold RSSI" present in every entry.
            // The add methods and deserializeSetting always store both.
            boolean  withDrawer  =(boolean)settings.get(portName).get(KEY_STAR_WITHDRAWER);
            String nickName = (String)settings.get(portName).get(KEY_STAR_NICKNAME);
            int thresholdRssi = (int)settings.get(portName).get(KEY_STAR_THRESHOLDRSSI);
            String portSettings = (String)settings.get(portName).get(KEY_STAR_PORTSETTIGS);
            String macAddress = (String)settings.get(portName).get(KEY_STAR_MACADDRESS);

            try {
                entry.put(KEY_STAR_DEVICETYPE,deviceType);
                entry.put(KEY_STAR_WITHDRAWER, withDrawer);
                entry.put(KEY_STAR_NICKNAME, nickName);
                entry.put(KEY_STAR_THRESHOLDRSSI ,thresholdRssi);
                // JSONObject.put with a null value drops the key, so an entry registered without
                // port settings is written without "Port Settings", and read back as null.
                entry.put(KEY_STAR_PORTSETTIGS ,portSettings);
                entry.put(KEY_STAR_MACADDRESS, macAddress);
                result.put(portName, entry);


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // This uses the platform default charset, as new String(byte[]) does in
        // deserializeSetting.
        return result.toString().getBytes();
    }

    /**
     * Set the interface for completion the time of detect peripheral device.
     * @param callback An instance inherited of StarProxiPRNTManagerCallback.
     */
    public void setCallback(StarProxiPRNTManagerCallback callback) {
        this.callback = callback;
    }


    /** Register the settings of a printer. */
    public void addSettingForPrinterPortName(String portName, String deviceType, boolean withDrawer, String macAddress, int thresholdRSSI, String nickName) throws StarIOPortException{
        synchronized (settingsLock){
            //This is invalid value.
            if ((portName == null) || (macAddress == null)) {
                throw new StarIOPortException("portName or macAddress is null.");
            }

            // This is already exists.
            if (settings.containsKey(portName)) {
                throw new StarIOPortException("portName is already exists.");
            }

            // Reject a MAC address that is already registered.
            for (String key: settings.keySet()) {
                // The MAC comparison is exact and case-sensitive, as in findPortName, so the
                // address must be registered in the form the scan reports it.
                if (macAddress.equals(settings.get(key).get(KEY_STAR_MACADDRESS))) {
                    throw new StarIOPortException("The specified macAddress is already exists.");
                }
            }

            HashMap<String,Object> setting = new HashMap<>();

            // The device type is fixed. The deviceType argument is stored as "Port Settings", and
            // that key is omitted when the argument is null.
            setting.put(KEY_STAR_DEVICETYPE, DEVICE_TYPE_PRINTER);
            setting.put(KEY_STAR_WITHDRAWER, withDrawer);
            setting.put(KEY_STAR_MACADDRESS, macAddress);
            setting.put(KEY_STAR_NICKNAME, nickName);
            if (deviceType!= null) setting.put(KEY_STAR_PORTSETTIGS, deviceType);
            setting.put(KEY_STAR_THRESHOLDRSSI, thresholdRSSI);


            // Put the HashMap object to the Dictionary type.
            this.settings.put(portName, setting);
        }
    }

    /** Register the settings of a DK-AirCash. */
    public void addSettingForDKAirCashPortName(String portName, String deviceType,  String macAddress, int thresholdRSSI, String nickName) throws StarIOPortException{
        synchronized (settingsLock){
            //This is invalid value.
            if ((portName == null) || (macAddress == null)) {
                throw new StarIOPortException("The specified portName or macAddress is null.");
            }

            // This is already exists.
            if (settings.containsKey(portName)) {
                throw new StarIOPortException("The specified portName is already exists.");
            }

            // Reject a MAC address that is already registered.
            for (String key: settings.keySet()) {
                if (macAddress.equals(settings.get(key).get(KEY_STAR_MACADDRESS))) {
                    throw new StarIOPortException("The specified macAddress is already exists.");
                }
            }

            HashMap<String,Object> setting = new HashMap<>();

            // DK-AirCash is always registered with a drawer.
            setting.put(KEY_STAR_DEVICETYPE, DEVICE_TYPE_DK_AIRCASH);
            setting.put(KEY_STAR_WITHDRAWER, true);
            setting.put(KEY_STAR_MACADDRESS, macAddress);
            setting.put(KEY_STAR_NICKNAME, nickName);
            if (deviceType!= null) setting.put(KEY_STAR_PORTSETTIGS, deviceType);
            setting.put(KEY_STAR_THRESHOLDRSSI, thresholdRSSI);

            // Put the HashMap object to the Dictionary type.
            this.settings.put(portName, setting);
        }
    }

    /** Cancel Scanning */
    public void stopScan() throws StarIOPortException {

        // Check acceptability of parallel processing by synchronized blocks.
        synchronized (scanLock) {

            // Clearing discoveredDevices inside scanLock means a monitor pass that wakes after
            // this finds nothing to report, and the task then ends at its next check of scanning.
            // rssiHistory and detectionCounts are kept, so the filter state carries into the next
            // scan.
            monitorPending = true;

            discoveredDevices.clear();

            bluetoothAdapter.stopLeScan(leScanCallback);

            // Halt the thread.
            SystemClock.sleep(100);

            // scanning is cleared last, after the 100 ms pause and with scanLock still held, so no
            // startScan or monitor pass can run in between.
            scanning = false;
        }
    }

    /** LeScanCallback */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {

        /**
         * Tag id carried in the scan record of a supported device.
         */
        final byte[] BEACON_ID = {(byte)0xdf, (byte)0xca, 0x71, (byte)0x99,
                0x70,(byte)0x9e, (byte)0xe0, (byte)0x98, 0x0c, 0x44, 0x43, 0x3f, 0x06,(byte)0xd9, 0x37, 0x4f };

        // Everything is dropped while no callback is set, including the history used by getRSSI
        // and calibrateActionArea. Only advertisements carrying BEACON_ID are tracked.
        // onPortDiscovered always reports StarDeviceTypeDesktopPrinter, because deviceType is
        // never changed here, and portName is null for addresses with no registered settings.
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

            // If doesn't use the callback StarProxiPRNTManager end without processing.
            if (callback == null) return;

            // Acquire MAC address.
            String address = device.getAddress();

            // Specify the default device type.
            StarProxiPRNTManagerCallback.StarDeviceType deviceType = StarProxiPRNTManagerCallback.StarDeviceType.StarDeviceTypeDesktopPrinter;

            // For scan response.
            if (scanRecord != null && scanRecord.length >= 5 + BEACON_ID.length
                    && scanRecord[3] == (byte)0x11 && scanRecord[4] == (byte)0x07) {

                // Check the tag id.
                boolean isTargetDevice = true;
                // The record must be at least 21 bytes: 5 header bytes plus the 16 compared here.
                // Bytes 3 and 4 must be an advertising-data length of 0x11 and type 0x07, a
                // complete list of 128-bit service UUIDs, which puts the UUID at offsets 5 to 20.
                for (int ii = 0; ii < 16; ii++) {
                    if (scanRecord[5 + ii] != BEACON_ID[ii]) {
                        isTargetDevice = false;
                        break;
                    }
                }

                // Other devices are ignored.
                if (!isTargetDevice) {
                    // Records that fail the header test are ignored as well, since this block is
                    // the only work done.
                    return;
                }

                // Acquisition with reference to paired devices.
                String	portName;
                synchronized (settingsLock) { portName = findPortName(address); }

                // RSSI reported to the callback; replaced by the filtered value below.
                int newRSSI = rssi;

                // RSSIHistory synchronization lock.
                synchronized (rssiLock) {

                    HashMap <String,Object>	historyEntry = new HashMap<>();
                    HashMap<String,Object>	deviceInfo = new HashMap<>();

                    // When the container does not exist.
                    // Just been created, all stored in the initial value measured value for the time being.
                    if(rssiHistory.size() == 0 ){

                        // Dictionary type HashMap object storing data.
                        historyEntry.put(RSSI_KEY, rssi); 							// RSSI value
                        historyEntry.put(DATE_KEY, new Date());						// Date & time
                        // The length is fixed at creation from the current static sampleWindow.
                        // A sighting under another window replaces the entry below.
                        int[] history = new int[1 + sampleWindow];		// Fixed-length array(+1 for management NUM)
                        history[0] = 1;										// Number of elements
                        history[1] = rssi;									// RSSI value
                        historyEntry.put(STOCK_KEY, history);						// History collection
                        historyEntry.put(LAST_MAX_RSSI_KEY, rssi);					// Extraneous data
                        historyEntry.put(COUNT_KEY, 0);								// Called frequency
                        historyEntry.put(FOUND_PORT_NAME_KEY, portName);				// Discovered port name

                        rssiHistory.put(address, historyEntry);

                        deviceInfo.put(COUNT_KEY, 0);
                        deviceInfo.put(FOUND_PORT_NAME_KEY, portName);
                        detectionCounts.put(address, deviceInfo);

                        // In this case if the final return.
                        return;
                    }
                    // This is reached only when some history exists, and a null result means this
                    // address is new. History kept from a scan with another window starts again.
                    historyEntry = rssiHistory.get(address);

                    // If there is no container role.
                    // Looking for the corresponding MAC address in the HashMap object already has been created
                    // was done, it is not judgment.
                    if(historyEntry == null || ((int[])historyEntry.get(STOCK_KEY)).length != 1 + sampleWindow){

                        // Dictionary type HashMap object storing data.
                        historyEntry = new HashMap <>();
                        historyEntry.put(RSSI_KEY, rssi); 							//  RSSI value
                        historyEntry.put(DATE_KEY, new Date()); 						// Date & time
                        // This is the same initial entry as the empty-history branch above, for an
                        // address not yet seen while other addresses are.
                        int[] history = new int[1 + sampleWindow];  	// Fixed-length array(+1 for management NUM)
                        history[0] = 1;										// Number of elements
                        history[1] = rssi; 									// RSSI value
                        historyEntry.put(STOCK_KEY, history);						// History collection
                        historyEntry.put(LAST_MAX_RSSI_KEY, rssi);					// Extraneous data
                        historyEntry.put(COUNT_KEY, 0);									// Called frequency
                        historyEntry.put(FOUND_PORT_NAME_KEY, portName);

                        rssiHistory.put(address, historyEntry);
                        // 2.Managing the number of detect.
                        deviceInfo.put(COUNT_KEY, 0);
                        deviceInfo.put(FOUND_PORT_NAME_KEY, portName);
                        detectionCounts.put(address, deviceInfo);

                        return;
                    }


                    // Willstore to hashmap to remember historical.
                    // (This is a HashMap auxiliary storage)
                    // Put the HashMap object references from the Dictionary type get the value by numbers.
                    int[]	rssiStock = (int[])historyEntry.get(STOCK_KEY);
                    rssiStock[0]++;

                    int rssiStockNum = rssiStock[0];

                    // Slot 0 of the stock array is a count and write pointer, and slots 1 to
                    // sampleWindow hold samples. With sampleWindow 7, sightings 2 to 6 only fill
                    // slots 2 to 6 and return here, so nothing is reported for an address until
                    // its seventh advertisement. The seventh fills slot 7, and each sighting n
                    // after that writes slot n - 7, so the eighth overwrites slot 1.
                    if (rssiStockNum < sampleWindow) {
                        rssiStock[rssiStockNum] = rssi;

                        int preMaxRSSI = rssiStock[1];
                        for (int i = 2; i <= rssiStockNum; i++) preMaxRSSI = rssiStock[i] > preMaxRSSI? rssiStock[i] : preMaxRSSI;

                        rssiStock[0] = rssiStockNum;

                        // 1.Managing the RSSI history.
                        historyEntry.put(RSSI_KEY, preMaxRSSI);
                        historyEntry.put(DATE_KEY, new Date());
                        historyEntry.put(STOCK_KEY, rssiStock);
                        historyEntry.put(LAST_MAX_RSSI_KEY, preMaxRSSI);
                        historyEntry.put(COUNT_KEY, 0); 									// Called frequency
                        historyEntry.put(FOUND_PORT_NAME_KEY, portName);

                        rssiHistory.put(address, historyEntry);
                        if (StarProxiPRNTManager.this.calibrationAddress.equalsIgnoreCase(address)) {
                            StarProxiPRNTManager.this.lastCalibrationRssi = preMaxRSSI;
                        }

                        // Returning here skips discoveredDevices, the threshold check and
                        // onPortDiscovered for this sighting.
                        return;
                    }

                    // Timing for RSSI range numerical data is accumulated from the previous
                    else if (rssiStockNum == sampleWindow) {

                        // For NextWindow to the start.
                        warmingUp = true;

                        // Add an element that the most recent.
                        rssiStock[rssiStockNum] = rssi;
                    }
                    else if	(sampleWindow < rssiStockNum) {
                        // Replace the oldest RSSI of the window.
                        rssiStock[rssiStockNum - sampleWindow] = rssi;
                    }

                    // Variables for calculation of RSSI history.
                    int	maxRSSI = rssiStock[1];

                    // Obtains the maximum value to maintain a number of elements.
                    for (int i = 2; i <= sampleWindow; i++) maxRSSI = rssiStock[i] > maxRSSI ? rssiStock[i] :maxRSSI;

                    // warmingUp is static and shared by every address. Once any address reaches
                    // its sampleWindow-th sighting, every address takes the window maximum
                    // directly, with no deviation count, until some address reaches sampleWindow +
                    // 2 sightings.
                    int countup = 0;

                    // If the entire data warmed up window,
                    // Is equal positively,sum up several detected.
                    if (rssiStockNum == sampleWindow || warmingUp) {
                        // If the sum data exceeds the actual number of data,
                        // I will get out of the first part of the detection.
                        if(rssiStockNum == sampleWindow + 2) {
                            // With sampleWindow 7, the ninth sighting of an address clears the
                            // flag for all addresses.
                            warmingUp = false;
                        }
                        // Since the just window is woke up, there is no need to count.
                        newRSSI = maxRSSI;
                    }
                    else {
                        // If it is not possible to obtain the previous value.
                        if (sampleWindow >= rssiStockNum) {
                            newRSSI = rssi;
                        }
                        else {
                            // The acquisition of previous data.
                            int	oldRSSI = (Integer)historyEntry.get(RSSI_KEY);

                            // A window maximum more than 1 away from the last reported value
                            // counts as a deviation, such as -58 after -61. A value within ±1 is
                            // adopted at once and stores a count of 0.
                            if ((maxRSSI - oldRSSI) > 1 || (maxRSSI - oldRSSI) < -1) {
                                // COUNT_KEY counts consecutive deviating sightings. With
                                // sampleWindow 7, the old value is held for six of them and the
                                // seventh switches to the new maximum.
                                countup = (Integer)historyEntry.get(COUNT_KEY) + 1;
                                // Adopt the new maximum once the deviation has lasted long enough.
                                newRSSI = countup < sampleWindow ? oldRSSI : maxRSSI;
                            }
                            else {
                                // If the RSSI value does not display the abnormal value, carried out the normal processing.
                                newRSSI = maxRSSI;
                            }
                        }
                    }

                    // Each time sampling is complete,
                    // Reset the reference pointer to just before the window.
                    // (Sampling window)
                    if (rssiStockNum < 2 * sampleWindow) {
                        // Wraps the write pointer. With sampleWindow 7, after the fourteenth
                        // sighting it goes back to 7, so the next sighting writes slot 1 again and
                        // rssiStockNum never exceeds 2 * sampleWindow.
                        rssiStock[0] = rssiStockNum;
                    }
                    else {
                        // The previous position setting.
                        rssiStock[0] = sampleWindow;
                    }


                    // 1.Managing the RSSI history.
                    // String data to the history of the new has been assimilated.
                    historyEntry.put(RSSI_KEY, newRSSI);
                    historyEntry.put(DATE_KEY, new Date());
                    historyEntry.put(STOCK_KEY, rssiStock);
                    historyEntry.put(LAST_MAX_RSSI_KEY, maxRSSI);
                    historyEntry.put(COUNT_KEY, countup);
                    historyEntry.put(FOUND_PORT_NAME_KEY, portName);

                    // Put the data in the Dictionary.
                    rssiHistory.put(address, historyEntry);

                    // 2.Managing the number of detect.
                    boolean known = false;
                    // This loop is equivalent to detectionCounts.containsKey(address). An address
                    // whose history was removed by removeSettingsWithPortName keeps its detection
                    // count entry.
                    for (String knownAddress: detectionCounts.keySet()) {
                        if (address.equals(knownAddress)) {
                            known = true;
                            break;
                        }
                    }

                    if (!known) {
                        deviceInfo.put(COUNT_KEY, 0);
                        deviceInfo.put(FOUND_PORT_NAME_KEY, portName);
                        detectionCounts.put(address, deviceInfo);
                    }

                    // 3.Managing the devices that could be discovered.
                    HashMap <String,Object> discover = new HashMap <>();
                    // Every reported sighting refreshes the date that the monitor task compares
                    // against. An address still inside its first sampleWindow - 1 sightings is not
                    // in this list, so it never gets onStateUpdated.
                    discover.put(RSSI_KEY, newRSSI);
                    discover.put(DATE_KEY, new Date());
                    discover.put(FOUND_PORT_NAME_KEY, portName);
                    discoveredDevices.put(address, discover);

                    // Record the RSSI for calibrateActionArea.
                    if (StarProxiPRNTManager.this.calibrationAddress.equalsIgnoreCase(address)) {
                        // The filtered value is recorded, not the raw rssi, before the early
                        // threshold returns below; warm-up sightings record theirs above.
                        StarProxiPRNTManager.this.lastCalibrationRssi = newRSSI;
                    }

                    // 4.Device object of the registration status check. The entry is taken under
                    // settingsLock, and is null when the setting was removed since findPortName.
                    HashMap<String, Object> setting;
                    synchronized (settingsLock) { setting = portName == null ? null : settings.get(portName); }
                    if (setting != null) {
                        // These locals shadow the fields of the same name. The fields change only
                        // for the device type being reported.
                        String closestPrinter = "";
                        String closestCashDrawer = "";
                        String deviceTypeString = (String)setting.get(KEY_STAR_DEVICETYPE);
                        String storedMACAddress = (String)setting.get(KEY_STAR_MACADDRESS);
                        // The threshold test below is strict. With thresholdRSSI -60, a filtered
                        // value of -59 counts and -60 does not.
                        int thresholdRSSI = (int)setting.get(KEY_STAR_THRESHOLDRSSI);

                        // Cancel execution if does not reach the threshold.
                        if (thresholdRSSI < newRSSI) {
                            // For 3 times more continuous processing allowed.
                            int deviceCount = (Integer)detectionCounts.get(address).get(COUNT_KEY);
                            deviceCount++;
                            // Three consecutive sightings above the threshold are needed. The
                            // first two only store the count and return before onPortDiscovered.
                            // The third resets the count to 0 and reports, so a device that stays
                            // above the threshold is reported on every third sighting.
                            if (deviceCount < 3) {
                                deviceInfo.put(COUNT_KEY, deviceCount);
                                deviceInfo.put(FOUND_PORT_NAME_KEY, portName);
                                detectionCounts.put(address, deviceInfo);
                                return;
                            }
                            deviceInfo.put(COUNT_KEY, 0);
                            deviceInfo.put(FOUND_PORT_NAME_KEY, portName);
                            detectionCounts.put(address, deviceInfo);

                            // For printer.
                            if (deviceTypeString.equals(DEVICE_TYPE_PRINTER)) {
                                // A device type other than Printer or DK-AirCash can come in
                                // through deserializeSetting. It resets the count but reports
                                // neither closest device.
                                closestPrinter = portName;
                            }
                            // for cash drawer
                            if (deviceTypeString.equals(DEVICE_TYPE_DK_AIRCASH)) {
                                closestCashDrawer = portName;
                            }

                            // callback response
                            if (deviceTypeString.equals(DEVICE_TYPE_PRINTER)) {
                                // onClosestPrinterFound and onClosestCashDrawerFound run while
                                // rssiLock is held, so getRSSI from another thread waits until
                                // they return. onPortDiscovered below runs after the lock is
                                // released.
                                StarProxiPRNTManager.this.closestPrinter = closestPrinter;
                                callback.onClosestPrinterFound(StarProxiPRNTManager.this.closestPrinter);
                            }
                            else if (deviceTypeString.equals(DEVICE_TYPE_DK_AIRCASH)) {
                                StarProxiPRNTManager.this.closestCashDrawer = closestCashDrawer;
                                callback.onClosestCashDrawerFound(StarProxiPRNTManager.this.closestCashDrawer);
                            }
                        }
                        else {
                            // At or below the threshold, the run of sightings restarts from 0.
                            deviceInfo.put(COUNT_KEY, 0);
                            deviceInfo.put(FOUND_PORT_NAME_KEY, portName);
                            detectionCounts.put(address, deviceInfo);
                        }
                    }

                }

                // calling onPortDiscovered callback method.
                callback.onPortDiscovered(portName, deviceType, address, newRSSI);
            }
        }

    };

    /**
     * Search for port.
     * @param address BLE address.
     * @return Port name registered for the address, or null.
     */
    private String findPortName(String address){
        // Acquisition with reference to paired devices.
        String portName = null;
        for (String key: settings.keySet()) {
            HashMap<String,Object> setting = settings.get(key);
            // The first entry whose MAC equals the address exactly wins. The result is null when
            // none matches, and onLeScan passes that on as the port name.
            portName = address.equals(setting.get(KEY_STAR_MACADDRESS)) ? key : null;
            if (portName != null) break;
        }
        return portName;
    }

    /** Getting the instance of settings. */
    private StarProxiPRNTManager() {
        // getDefaultAdapter returns null on hardware without Bluetooth, and startScan then returns
        // false.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        settings = new HashMap<>();					// Registered settings
        rssiHistory = new HashMap<>();				// RSSI history read by getRSSI
        discoveredDevices = new ConcurrentHashMap<>();	// Devices that could be discovered
        detectionCounts = new HashMap<>();			// Detection count
    }

    /** Get the instance of StarProxiPRNTManager. */
    private static class SharedManagerHolder {
        /**
         * The instance is created on the first getSharedManager call, and class initialization
         * makes that happen only once across threads.
         */
        static final StarProxiPRNTManager INSTANCE = new StarProxiPRNTManager();
    }

}
