/*
 * Checks that an AutoSwitch Bluetooth port opens as the plain BT port and records the printer's
 * serial number and address in the "stario_preference_key" preferences.
 */
package com.starmicronics.stario;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AutoSwitchTest {
    @Test
    public void autoSwitchPortStoresTheOtherInterfaces() throws Exception {
        // Built only for its side effect; the test keeps no reference to it.
        new BluetoothPrinterStub("00:11:62:0A:0B:0C", "PR-BT1", "2.1", "SN0815");
        Context context = RuntimeEnvironment.getApplication();

        StarIOPort port = StarIOPort.getPort("AutoSwitch:BT:00:11:62:0A:0B:0C", "", 1000, context);
        assertEquals("BT:00:11:62:0A:0B:0C", port.getPortName());
        StarIOPort.releasePort(port);

        // Read after the port is released, so the stored values must outlast the port.
        SharedPreferences preferences = context.getSharedPreferences("stario_preference_key", Context.MODE_PRIVATE);
        assertEquals("SN0815", preferences.getString("usb_serial_number_key", null));
        assertEquals("00:11:62:0A:0B:0C", preferences.getString("bluetooth_address_key", null));
    }
}
