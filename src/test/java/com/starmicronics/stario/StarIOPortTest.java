/*
 * Runs StarIOPort against a USB accessory stub: a full write, read and release cycle, refusal of
 * bad port names, and discovery through searchPrinter.
 */
package com.starmicronics.stario;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StarIOPortTest {
    /**
     * Robolectric's application context, shared by the stubs and the port calls.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void usbPortWritesReadsAndReleases() throws Exception {
        UsbAccessoryPrinter printer = new UsbAccessoryPrinter(context, "STAR", "PR-100", "SERIAL0042");
        // The port name is kept exactly as passed, lower-case prefix included.
        StarIOPort port = StarIOPort.getPort("usb:SN:0042", "", 1000, context);
        assertEquals("usb:SN:0042", port.getPortName());

        port.writePort(new byte[]{'a', 'b', 'c'}, 0, 3);
        assertArrayEquals(new byte[]{'a', 'b', 'c'}, printer.received());

        printer.send(new byte[]{0x11, 0x22});
        byte[] buffer = new byte[8];
        int length = 0;
        // readPort returns how many bytes it got, which may be fewer than asked for, so the test
        // polls up to 100 times at 10 ms and appends at the filled offset.
        for (int i = 0; i < 100 && length < 2; i++) {
            Thread.sleep(10);
            length += port.readPort(buffer, length, buffer.length - length);
        }
        assertEquals(2, length);
        assertEquals(0x22, buffer[1]);

        StarIOPort.releasePort(port);
        port.writePort(new byte[]{'d'}, 0, 1); // writing opens the released port again
        assertTrue(new String(printer.received(), StandardCharsets.ISO_8859_1).contains("d"));
        StarIOPort.releasePort(port);
        // Releasing null is expected not to throw.
        StarIOPort.releasePort(null);
    }

    @Test
    public void getPortRefusesUnknownPrefixAndMissingAccessory() {
        assertThrows(StarIOPortException.class, () -> StarIOPort.getPort("XYZ:1", "", 1000, context));
        // "USB:" with nothing after it, and no accessory stub created in this test, fails to open.
        assertThrows(StarIOPortException.class, () -> StarIOPort.getPort("USB:", "", 1000, context));
    }

    @Test
    public void searchPrinterFindsUsbAccessory() throws Exception {
        new UsbAccessoryPrinter(context, "STAR", "PR-650", "SERIAL0077");
        // The accessory serial "SERIAL0077" is expected to appear as serial "0077" and port
        // "USB:SN:0077".
        List<PortInfo> found = StarIOPort.searchPrinter("USB:", context);
        assertEquals(1, found.size());
        assertEquals("USB:SN:0077", found.get(0).getPortName());
        assertEquals("PR-650", found.get(0).getModelName());
        assertEquals("0077", found.get(0).getUSBSerialNumber());
    }
}
