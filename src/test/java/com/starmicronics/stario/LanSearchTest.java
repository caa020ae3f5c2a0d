/*
 * Starts a LAN printer stub and expects a "TCP:" search to return exactly that one printer, with
 * port name "12345" and the stub's model name.
 */
package com.starmicronics.stario;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Needs a site-local address to search from: .ci/run runs it in a network namespace.
 */
@RunWith(RobolectricTestRunner.class)
public class LanSearchTest {
    @Test
    public void searchPrinterFindsLanPrinter() throws Exception {
        // Try-with-resources closes the stub even when an assertion fails, so it does not linger
        // into other tests.
        try (LanPrinter printer = new LanPrinter("LANPR-1", new byte[]{0, 0x11, 0x62, 1, 2, 3}, new byte[]{1, 2, 3, 45})) {
            List<PortInfo> found = StarIOPort.searchPrinter("TCP:", RuntimeEnvironment.getApplication());
            assertEquals(1, found.size());
            assertEquals("12345", found.get(0).getPortName());
            assertEquals("LANPR-1", found.get(0).getModelName());
        }
    }
}
