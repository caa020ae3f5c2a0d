/*
 * Tests the shared proximity manager under Robolectric: its per-port settings store, its scan that
 * turns windows of signal-strength sightings into closest-device and lost-device callbacks, and
 * its calibration. setUp fetches the singleton and installs a callback that records each event as
 * a string in a set, and the tests then check that set. The manager is shared, so each test
 * removes the port names it added. Simulated sightings go through BleTagDevice on the adapter
 * captured on the first run. A scan must be started before sightings count and stopped before the
 * next test starts its own.
 */
package com.starmicronics.stario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class StarProxiPRNTManagerTest {
    // The shared manager keeps the adapter it got first; Robolectric hands out a new one per test.
    private static BluetoothAdapter adapter;
    /**
     * Synchronized because the lost-device events arrive on another thread while the test thread
     * polls. Being a set, repeated events collapse, so tests can check only whether an event
     * happened, not how often.
     */
    private final Set<String> events = Collections.synchronizedSet(new HashSet<>());
    private StarProxiPRNTManager manager;

    @Before
    public void setUp() throws Exception {
        // The same instance is returned for every test, so settings left behind by one test would
        // clash with the duplicate-name and duplicate-address checks of the next.
        manager = StarProxiPRNTManager.getSharedManager();
        if (adapter == null) adapter = BluetoothAdapter.getDefaultAdapter();
        // Replaced in every setUp so that events go to this test's own set and not to a set from
        // an earlier test.
        manager.setCallback(new StarProxiPRNTManagerCallback() {
            public void onPortDiscovered(String portName, StarDeviceType type, String address, int rssi) { events.add("found " + portName + " " + rssi); }
            public void onStateUpdated(String portName, String address) { events.add("lost " + portName + " " + address); }
            public void onClosestCashDrawerFound(String portName) { events.add("drawer " + portName); }
            public void onClosestPrinterFound(String portName) { events.add("printer " + portName); }
        });
    }

    @Test
    public void settingsAreKeptAndSerialized() throws Exception {
        // A printer entry with a null model and the drawer flag true; the lines below check the
        // stored device type and the drawer flag.
        manager.addSettingForPrinterPortName("BT:P1", null, true, "00:11:62:00:00:01", -60, null);
        manager.addSettingForDKAirCashPortName("BT:D1", "drawer", "00:11:62:00:00:02", -55, "Till");
        assertEquals("Printer", manager.getSettings("BT:P1").get(StarProxiPRNTManager.KEY_STAR_DEVICETYPE));
        assertEquals(true, manager.getSettings("BT:D1").get(StarProxiPRNTManager.KEY_STAR_WITHDRAWER));
        // Copied into a new outer map so that this snapshot is still there to compare against
        // after both ports are removed below.
        HashMap<String, HashMap<String, Object>> all = new HashMap<>(manager.getAllSettings());
        assertEquals(manager.getSettings("BT:D1"), all.get("BT:D1"));

        // The round trip is serialize, remove everything, deserialize, and then expect the same
        // port-to-settings map as before.
        byte[] data = manager.serializedSettings();
        manager.removeSettingsWithPortName("BT:P1");
        manager.removeSettingsWithPortName("BT:D1");
        assertNull(manager.getSettings("BT:P1"));
        assertTrue(manager.deserializeSetting(data));
        assertEquals(all, manager.getAllSettings());
        // Removed again after deserializing so that the shared manager is empty for the next test.
        manager.removeSettingsWithPortName("BT:P1");
        manager.removeSettingsWithPortName("BT:D1");
    }

    @Test
    public void settingsRejectBadInput() throws Exception {
        // A null port name is rejected before anything is stored.
        assertThrows(StarIOPortException.class, () -> manager.addSettingForPrinterPortName(null, "", false, "00:11:62:00:00:03", -60, ""));
        // A null address is rejected.
        assertThrows(StarIOPortException.class, () -> manager.addSettingForDKAirCashPortName("BT:X", "", null, -60, ""));
        assertThrows(StarIOPortException.class, () -> manager.getSettings(null));
        // An address that has never been sighted has no RSSI and throws instead of returning a
        // value.
        assertThrows(StarIOPortException.class, () -> manager.getRSSI("00:11:62:00:00:99"));
        assertThrows(StarIOPortException.class, () -> manager.removeSettingsWithPortName(null));
        manager.addSettingForPrinterPortName("BT:X", "mini", false, "00:11:62:00:00:03", -60, "X");
        // The port name is already taken by the printer entry, so the second add throws even
        // though it is for the other device kind.
        assertThrows(StarIOPortException.class, () -> manager.addSettingForDKAirCashPortName("BT:X", "", "00:11:62:00:00:04", -60, ""));
        // The name is new, but the address is already in use by another entry, so this add throws
        // as well.
        assertThrows(StarIOPortException.class, () -> manager.addSettingForPrinterPortName("BT:Y", "", false, "00:11:62:00:00:03", -60, ""));
        manager.removeSettingsWithPortName("BT:X");
        // Removing a name that is no longer stored throws; it is not ignored.
        assertThrows(StarIOPortException.class, () -> manager.removeSettingsWithPortName("BT:X"));
        assertThrows(StarIOPortException.class, () -> manager.deserializeSetting(null));
        // Malformed input gives false rather than an exception, unlike the null input above.
        assertFalse(manager.deserializeSetting("{\"BT:Z\":".getBytes()));
        // Well-formed JSON whose entry lacks the other settings is also refused with false.
        assertFalse(manager.deserializeSetting("{\"BT:Z\":{\"Device Type\":\"Printer\"}}".getBytes()));
    }

    @Test
    public void scanFindsClosestDevicesAndLostOnes() throws Exception {
        String address = "00:11:62:00:00:11";
        manager.addSettingForPrinterPortName("BT:Printer", "mini", false, address, -60, "Front");
        manager.addSettingForDKAirCashPortName("BT:Drawer", "drawer", "00:11:62:00:00:12", -60, "Till");
        BleTagDevice printer = new BleTagDevice(adapter, address);
        BleTagDevice drawer = new BleTagDevice(adapter, "00:11:62:00:00:12");
        // The first start succeeds; while that scan runs, a second start throws, and so does a
        // window size of 0.
        assertTrue(manager.startScan());
        assertThrows(StarIOPortException.class, manager::startScan);
        assertThrows(StarIOPortException.class, () -> manager.startScan(0));

        // Seven sightings fill the window; the seventh to ninth are above the threshold.
        printer.advertise(-50, -50, -50, -50, -50, -50, -50, -50);
        // Eight sightings at -50, above the printer's -60 threshold, are not yet enough for any
        // callback.
        assertTrue(events.isEmpty());
        // The reported RSSI stays -50 although the last sighting was -52, so the value comes from
        // the window and not from the latest raw sample.
        printer.advertise(-52);
        assertTrue(events.contains("printer BT:Printer"));
        assertTrue(events.contains("found BT:Printer -50"));
        assertEquals(-50, manager.getRSSI(address));
        // Nine sightings at -45, above the drawer's -60 threshold, make it the closest drawer.
        drawer.advertise(-45, -45, -45, -45, -45, -45, -45, -45, -45);
        assertTrue(events.contains("drawer BT:Drawer"));

        // Both fall silent; the monitor reports them once five seconds have passed.
        for (int i = 0; i < 100 && !events.contains("lost BT:Printer " + address); i++) Thread.sleep(100);
        assertTrue(events.contains("lost BT:Printer " + address));
        manager.stopScan();
        // Once the scan is stopped, a further sighting is not delivered, and advertise reports
        // false.
        assertFalse(printer.advertise(-50));
        manager.removeSettingsWithPortName("BT:Printer");
        manager.removeSettingsWithPortName("BT:Drawer");
    }

    @Test
    public void scanWithAnotherWindowStartsHistoryAgain() throws Exception {
        String address = "00:11:62:00:00:31";
        BleTagDevice tag = new BleTagDevice(adapter, address);
        // Three sightings at -60 fill the short window. After the restart with a window of 7, nine
        // sightings at -50 must read -50, which shows that nothing from the first window is left
        // in the history.
        assertTrue(manager.startScan(3));
        tag.advertise(-60, -60, -60);
        manager.stopScan();
        assertTrue(manager.startScan(7));
        tag.advertise(-50, -50, -50, -50, -50, -50, -50, -50, -50);
        assertEquals(-50, manager.getRSSI(address));
        manager.stopScan();
    }

    @Test
    public void settingsChangeWhileScanning() throws Exception {
        String address = "00:11:62:00:00:41";
        BleTagDevice tag = new BleTagDevice(adapter, address);
        AtomicBoolean done = new AtomicBoolean();
        Thread app = new Thread(() -> {
            try {
                // Each pass adds and removes a fresh port name for the same address, so the
                // settings keep changing while the scan callbacks run.
                for (int i = 0; !done.get(); i++) {
                    manager.addSettingForPrinterPortName("BT:S" + i, "mini", false, address, -90, "S");
                    manager.removeSettingsWithPortName("BT:S" + i);
                }
            } catch (StarIOPortException e) {
                throw new RuntimeException(e);
            }
        });
        assertTrue(manager.startScan());
        app.start();
        try {
            // A scan callback that reads the settings while they change would throw here.
            for (int i = 0; i < 20000; i++) tag.advertise(-50);
        } finally {
            // Done in finally so that the writer thread stops and the scan ends even when an
            // advertise throws; join waits for the last add or remove to finish.
            done.set(true);
            app.join();
            manager.stopScan();
        }
    }

    @Test
    public void calibrationReturnsSecondHighestSample() throws Exception {
        BleTagDevice tag = new BleTagDevice(adapter, "00:11:62:00:00:21");
        new Thread(() -> {
            try {
                while (Shadows.shadowOf(adapter).getLeScanCallbacks().isEmpty()) Thread.sleep(1);
                // In the middle of each 300 ms round: seven warm-up sightings, then one a round,
                // one dB stronger each time.
                Thread.sleep(150);
                tag.advertise(-70, -70, -70, -70, -70, -70, -70);
                for (int round = 1; round < 15; round++) {
                    Thread.sleep(300);
                    tag.advertise(-70 + round);
                }
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }).start();
        // Rounds 5 to 14 are sampled: -65 up to -56.
        assertEquals(-57, manager.calibrateActionArea("00:11:62:00:00:21"));
    }

    @Test
    public void calibrationRejectsBadOrSilentAddresses() {
        // An address written with hyphens is rejected.
        assertThrows(StarIOPortException.class, () -> manager.calibrateActionArea("00-11-62-00-00-22"));
        // A well-formed address that never advertises makes calibration throw instead of returning
        // a value.
        assertThrows(StarIOPortException.class, () -> manager.calibrateActionArea("00:11:62:00:00:22"));
    }
}
