/*
 * A public facade that forwards every call unchanged to one BluetoothSettings object,
 * BluetoothSettingsManager, created in the constructor. The three enums carry values between the
 * caller and the settings. Each setting comes as a getter, a setter and a capability query.
 * Getters report the values loaded or set locally, and apply writes the set values to the printer.
 * A typical cycle is open, loadSetting, setters, apply, then loadSetting again to read back, and
 * close.
 */
package com.starmicronics.stario;

/**
 * Reads and writes the Bluetooth settings of a printer on a "BT:" port. Setters change nothing on
 * the printer until apply; open comes first.
 */
public class StarBluetoothManager {
    /** Bluetooth security mode. */
    public enum StarBluetoothSecurity {
        /**
         * No Bluetooth security.
         */
        DISABLE,
        /**
         * Pairing with a PIN code, set through setPinCode.
         */
        PINCODE,
        SSP,
        SSP_NUMERIC_COMPARISON
    }

    /** Whether the printer has a setting. */
    public enum StarBluetoothSettingCapability {
        /**
         * The printer has the setting.
         */
        SUPPORT,
        /**
         * The printer lacks the setting.
         */
        NOSUPPORT
    }

    /** Device Type */
    public enum StarDeviceType {
        /** desktop printer */
        StarDeviceTypeDesktopPrinter,

        /** portable printer */
        StarDeviceTypePortablePrinter
    }

    /**
     * The only state; created once, so every call on this manager acts on the same settings
     * object.
     */
    private final BluetoothSettings settings;

    /**
     * @param portName "BT:" and the printer's Bluetooth address
     * @throws StarIOPortException when portName does not start with "BT:"
     */
    public StarBluetoothManager(String portName, String portSettings, int timeoutMillis, StarDeviceType deviceType) throws StarIOPortException {
        // The port name, settings, timeout and device type are held by the settings object and
        // come back from the matching getters.
        settings = new BluetoothSettingsManager(portName, portSettings, timeoutMillis, deviceType);
    }

    /**
     * Must be called before loadSetting and apply.
     */
    public void open() throws StarIOPortException {
        settings.open();
    }

    /**
     * Loads the printer's current values into the getters. Calling it again after apply shows what
     * the printer actually kept.
     */
    public void loadSetting() throws StarIOPortException {
        settings.loadSetting();
    }

    /**
     * Sends the values given to the setters; until then the printer is unchanged.
     */
    public void apply() throws StarIOPortException {
        settings.apply();
    }

    /**
     * Ends the session that open started.
     */
    public void close() throws StarIOPortException {
        settings.close();
    }

    public boolean isOpened() {
        return settings.isOpened();
    }

    public String getPortName() {
        return settings.getPortName();
    }

    public String getPortSettings() {
        return settings.getPortSettings();
    }

    public int getTimeoutMillis() {
        return settings.getTimeoutMillis();
    }

    public StarDeviceType getDeviceType() {
        return settings.getDeviceType();
    }

    /**
     * Returns the value from the last loadSetting, or the last setter call since then.
     */
    public String getBluetoothDeviceName() {
        return settings.getBluetoothDeviceName();
    }

    /**
     * Declares StarIOPortException, unlike the boolean and enum setters.
     */
    public void setBluetoothDeviceName(String bluetoothDeviceName) throws StarIOPortException {
        settings.setBluetoothDeviceName(bluetoothDeviceName);
    }

    /**
     * Check this before setting the name; NOSUPPORT means the printer lacks this setting.
     */
    public StarBluetoothSettingCapability getBluetoothDeviceNameCapability() {
        return settings.getBluetoothDeviceNameCapability();
    }

    public String getiOSPortName() {
        return settings.getiOSPortName();
    }

    /**
     * Declares StarIOPortException like the other String setters.
     */
    public void setiOSPortName(String iosPortName) throws StarIOPortException {
        settings.setiOSPortName(iosPortName);
    }

    public StarBluetoothSettingCapability getiOSPortNameCapability() {
        return settings.getiOSPortNameCapability();
    }

    public boolean getAutoConnect() {
        return settings.getAutoConnect();
    }

    /**
     * Held locally until apply.
     */
    public void setAutoConnect(boolean autoConnect) {
        settings.setAutoConnect(autoConnect);
    }

    public StarBluetoothSettingCapability getAutoConnectCapability() {
        return settings.getAutoConnectCapability();
    }

    public StarBluetoothSecurity getSecurityType() {
        return settings.getSecurityType();
    }

    /**
     * Held locally until apply, like the other setters.
     */
    public void setSecurityType(StarBluetoothSecurity securityType) {
        settings.setSecurityType(securityType);
    }

    public StarBluetoothSettingCapability getSecurityTypeCapability() {
        return settings.getSecurityTypeCapability();
    }

    public String getPinCode() {
        return settings.getPinCode();
    }

    /**
     * Declares StarIOPortException like the other String setters.
     */
    public void setPinCode(String pinCode) throws StarIOPortException {
        settings.setPinCode(pinCode);
    }

    public StarBluetoothSettingCapability getPinCodeCapability() {
        return settings.getPinCodeCapability();
    }

    public boolean getPairingPermission() {
        return settings.getPairingPermission();
    }

    public void setPairingPermission(boolean pairingPermission) {
        settings.setPairingPermission(pairingPermission);
    }

    public StarBluetoothSettingCapability getPairingPermissionCapability() {
        return settings.getPairingPermissionCapability();
    }

    public boolean getDiscoveryPermission() {
        return settings.getDiscoveryPermission();
    }

    public void setDiscoveryPermission(boolean discoveryPermission) {
        settings.setDiscoveryPermission(discoveryPermission);
    }

    public StarBluetoothSettingCapability getDiscoveryPermissionCapability() {
        return settings.getDiscoveryPermissionCapability();
    }

    public boolean getBluetoothDiagnosticMode() {
        return settings.getBluetoothDiagnosticMode();
    }

    public void setBluetoothDiagnosticMode(boolean bluetoothDiagnosticMode) {
        settings.setBluetoothDiagnosticMode(bluetoothDiagnosticMode);
    }

    public StarBluetoothSettingCapability getBluetoothDiagnosticModeCapability() {
        return settings.getBluetoothDiagnosticModeCapability();
    }
}
