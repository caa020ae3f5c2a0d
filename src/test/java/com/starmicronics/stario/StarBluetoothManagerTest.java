/*
 * Exercises StarBluetoothManager against a Bluetooth printer stub, changing the stub's settings,
 * refused and garbled collections to provoke each kind of reply. The tests open a manager and load
 * settings before calling apply, read back what apply wrote with a second manager, and check
 * setter validation on a manager that was never opened. Keys in the stub's settings map are
 * characters such as '1', '2' and '4'.
 */
package com.starmicronics.stario;

import static com.starmicronics.stario.StarBluetoothManager.StarBluetoothSettingCapability.NOSUPPORT;
import static com.starmicronics.stario.StarBluetoothManager.StarBluetoothSettingCapability.SUPPORT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.starmicronics.stario.StarBluetoothManager.StarBluetoothSecurity;
import com.starmicronics.stario.StarBluetoothManager.StarDeviceType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StarBluetoothManagerTest {
    private static final String ADDRESS = "00:11:62:0A:0B:0C";
    private BluetoothPrinterStub printer;

    /**
     * Runs before each test, so every test starts from a fresh stub with its default settings.
     */
    @Before
    public void setUp() {
        printer = new BluetoothPrinterStub(ADDRESS, "MODEL1", "1.0", "SN1");
    }

    /**
     * Builds a manager for the stub's address without opening it; settersAndOpenRules relies on
     * that.
     */
    private static StarBluetoothManager manager() throws StarIOPortException {
        return new StarBluetoothManager("BT:" + ADDRESS, null, 3000, StarDeviceType.StarDeviceTypeDesktopPrinter);
    }

    /**
     * loadSetting and apply throw on a manager that was never opened, so open must come first.
     */
    private static StarBluetoothManager loaded() throws StarIOPortException {
        StarBluetoothManager manager = manager();
        manager.open();
        manager.loadSetting();
        return manager;
    }

    @Test
    public void loadsAppliesAndReloadsSettings() throws Exception {
        StarBluetoothManager manager = loaded();
        // These are the stub's defaults, and pairing permission is the only capability expected as
        // NOSUPPORT.
        assertEquals("Printer1", manager.getBluetoothDeviceName());
        assertEquals("PrinterPort", manager.getiOSPortName());
        assertTrue(manager.getAutoConnect());
        assertEquals(StarBluetoothSecurity.PINCODE, manager.getSecurityType());
        assertFalse(manager.getDiscoveryPermission());
        assertFalse(manager.getBluetoothDiagnosticMode());
        assertEquals(Arrays.asList(SUPPORT, SUPPORT, SUPPORT, SUPPORT, SUPPORT, SUPPORT, SUPPORT, NOSUPPORT),
                Arrays.asList(manager.getBluetoothDeviceNameCapability(), manager.getiOSPortNameCapability(),
                        manager.getAutoConnectCapability(), manager.getSecurityTypeCapability(), manager.getPinCodeCapability(),
                        manager.getDiscoveryPermissionCapability(), manager.getBluetoothDiagnosticModeCapability(),
                        manager.getPairingPermissionCapability()));

        manager.setBluetoothDeviceName("Kitchen 2");
        manager.setPinCode("9876");
        manager.setSecurityType(StarBluetoothSecurity.SSP);
        // apply writes the changes and close ends the session before a second manager reads them
        // back.
        manager.apply();
        manager.close();

        StarBluetoothManager again = loaded();
        assertEquals("Kitchen 2", again.getBluetoothDeviceName());
        assertEquals(StarBluetoothSecurity.SSP, again.getSecurityType());
        // The PIN is not checked through a getter; the test reads it from the stub's setting '1'.
        assertEquals("9876", printer.settings.get('1'));
        again.close();
    }

    @Test
    public void unsupportedSettingIsNotWrittenAndRefusedWriteThrows() throws Exception {
        // Removing setting '4' is expected to make the iOS port name unsupported.
        printer.settings.remove('4');
        StarBluetoothManager manager = loaded();
        assertEquals(NOSUPPORT, manager.getiOSPortNameCapability());
        manager.setiOSPortName("Port2");
        manager.apply(); // a write of '4' would be answered "not supported" and throw

        // Now the stub refuses '2', and the pending device name change makes apply throw with the
        // printer-error message.
        printer.refused.add('2');
        manager.setBluetoothDeviceName("Other");
        assertEquals("Returned the error response from printer.", assertThrows(StarIOPortException.class, manager::apply).getMessage());
        printer.refused.clear();
        // A garbled answer for '2' gives the unexpected-response message instead.
        printer.garbled.add('2');
        assertEquals("Read unexpected response data.", assertThrows(StarIOPortException.class, manager::apply).getMessage());
        manager.close();
    }

    @Test
    public void settersAndOpenRules() throws Exception {
        StarBluetoothManager manager = manager();
        // A manager that was never opened refuses apply and loadSetting, and a USB port name is
        // refused when the manager is constructed.
        assertThrows(StarIOPortException.class, manager::apply);
        assertThrows(StarIOPortException.class, manager::loadSetting);
        assertThrows(StarIOPortException.class, () -> new StarBluetoothManager("USB:SN1", null, 1000, null));

        // Names are rejected when empty, 17 characters long or containing an accented letter.
        // Spaces, hyphens, underscores and parentheses pass, as does a 16-character iOS port name.
        for (String bad : new String[]{"", "12345678901234567", "caf\u00e9"}) {
            assertThrows(StarIOPortException.class, () -> manager.setBluetoothDeviceName(bad));
            assertThrows(StarIOPortException.class, () -> manager.setiOSPortName(bad));
        }
        // PINs are rejected at 3 or 17 characters or with a hyphen, while 8 letters and digits
        // pass, as does the 4-digit PIN used earlier.
        for (String bad : new String[]{"123", "12345678901234567", "12-45"}) {
            assertThrows(StarIOPortException.class, () -> manager.setPinCode(bad));
        }
        manager.setBluetoothDeviceName("A-b_1 (x)");
        manager.setiOSPortName("1234567890123456");
        manager.setPinCode("abcd1234");
        assertEquals("A-b_1 (x)", manager.getBluetoothDeviceName());
        assertEquals("1234567890123456", manager.getiOSPortName());
        assertEquals("abcd1234", manager.getPinCode());

        // Each setter accepts null, which clears its value.
        manager.setBluetoothDeviceName(null);
        manager.setiOSPortName(null);
        manager.setPinCode(null);
        assertNull(manager.getBluetoothDeviceName());
        assertNull(manager.getiOSPortName());
        assertNull(manager.getPinCode());
    }
}
