package com.starmicronics.stario;

import android.content.Context;

import java.util.Map;

/**
 * "AutoSwitch:<port name>" opens the named port and reads the printer's device information,
 * keeping its USB serial number and Bluetooth address in the Context's preferences, where
 * StarIoExtManager finds the printer's other interfaces. The port keeps the name it was opened by.
 */
final class AutoSwitch {
    static final String PREFIX = "AUTOSWITCH:";
    private static final String PREFERENCE_KEY = "stario_preference_key";
    private static final String USB_SERIAL_NUMBER_KEY = "usb_serial_number_key";
    private static final String BLUETOOTH_ADDRESS_KEY = "bluetooth_address_key";

    private AutoSwitch() {
    }

    static StarIOPort getPort(String portName, String portSettings, int timeoutMillis, Context context) throws StarIOPortException {
        if (context == null) {
            throw new StarIOPortException("A Context is required for AutoSwitch ports.");
        }

        StarIOPort port = StarIOPort.getPort(portName.substring(PREFIX.length()), portSettings, timeoutMillis, context);
        DeviceInfoParser parser = new DeviceInfoParser();
        try {
            StarIOPort.executeRequest(port, parser, timeoutMillis);
        } catch (StarIOPortException e) {
            StarIOPort.releasePort(port);
            throw e;
        }

        Map<InfoKey, String> info = parser.getParsedInfo();
        context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE).edit()
                .putString(USB_SERIAL_NUMBER_KEY, info.get(InfoKey.UsbSerialNumber))
                .putString(BLUETOOTH_ADDRESS_KEY, info.get(InfoKey.BluetoothAddress))
                .apply();
        return port;
    }
}
