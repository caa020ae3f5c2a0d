/*
 * The settings contract that StarBluetoothManager forwards every call to. Each setting has a
 * getter, a setter and a capability query, plus calls to open, load, apply and close. The String
 * setters (device name, iOS port name, PIN code) declare StarIOPortException, while the boolean
 * and enum setters do not.
 */
package com.starmicronics.stario;

import com.starmicronics.stario.StarBluetoothManager.StarBluetoothSecurity;
import com.starmicronics.stario.StarBluetoothManager.StarBluetoothSettingCapability;
import com.starmicronics.stario.StarBluetoothManager.StarDeviceType;

/**
 * A printer's Bluetooth settings over a "BT:" port: open, loadSetting, the setters, apply, close.
 */
interface BluetoothSettings {
    /**
     * Must come before loadSetting and apply.
     */
    void open() throws StarIOPortException;

    /**
     * Fills the values that the getters return.
     */
    void loadSetting() throws StarIOPortException;

    /**
     * Sends the values given to the setters to the printer.
     */
    void apply() throws StarIOPortException;

    void close() throws StarIOPortException;

    boolean isOpened();

    String getPortName();

    String getPortSettings();

    int getTimeoutMillis();

    StarDeviceType getDeviceType();

    String getBluetoothDeviceName();

    void setBluetoothDeviceName(String bluetoothDeviceName) throws StarIOPortException;

    /**
     * NOSUPPORT means the printer has no such setting.
     */
    StarBluetoothSettingCapability getBluetoothDeviceNameCapability();

    String getiOSPortName();

    void setiOSPortName(String iosPortName) throws StarIOPortException;

    StarBluetoothSettingCapability getiOSPortNameCapability();

    boolean getAutoConnect();

    void setAutoConnect(boolean autoConnect);

    StarBluetoothSettingCapability getAutoConnectCapability();

    StarBluetoothSecurity getSecurityType();

    void setSecurityType(StarBluetoothSecurity securityType);

    StarBluetoothSettingCapability getSecurityTypeCapability();

    String getPinCode();

    void setPinCode(String pinCode) throws StarIOPortException;

    StarBluetoothSettingCapability getPinCodeCapability();

    boolean getPairingPermission();

    void setPairingPermission(boolean pairingPermission);

    StarBluetoothSettingCapability getPairingPermissionCapability();

    boolean getDiscoveryPermission();

    void setDiscoveryPermission(boolean discoveryPermission);

    StarBluetoothSettingCapability getDiscoveryPermissionCapability();

    boolean getBluetoothDiagnosticMode();

    void setBluetoothDiagnosticMode(boolean bluetoothDiagnosticMode);

    StarBluetoothSettingCapability getBluetoothDiagnosticModeCapability();
}
