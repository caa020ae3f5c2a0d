/*
 * Checks a Bluetooth port end to end: written bytes reach the stub, firmware information comes
 * back from it, and a name without an address fails to open.
 */
package com.starmicronics.stario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BluetoothPortTest {
    @Test
    public void writesReachThePrinterAndFirmwareInformationIsRead() throws Exception {
        BluetoothPrinterStub printer = new BluetoothPrinterStub("00:11:62:0A:0B:0C", "PR-BT1", "2.1", "SN1");
        // A lower-case "bt:" prefix is expected to work like "BT:".
        StarIOPort port = StarIOPort.getPort("bt:00:11:62:0A:0B:0C", null, 1000);
        byte[] text = "Hello\n".getBytes();
        port.writePort(text, 0, text.length);

        Map<String, String> info = port.getFirmwareInformation();
        assertEquals("PR-BT1", info.get("ModelName"));
        assertEquals("2.1", info.get("FirmwareVersion"));
        // Checked after the firmware query, so that query must not show up in what was printed.
        assertEquals("Hello\n", printer.printed.toString());
        StarIOPort.releasePort(port);

        assertThrows(StarIOPortException.class, () -> StarIOPort.getPort("BT:no-address", null, 1000));
    }
}
