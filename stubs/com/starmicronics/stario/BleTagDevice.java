/*
 * Stand-in for a BLE printer or cash drawer with a proximity tag, for tests under Robolectric. Each
 * advertisement goes to every LeScanCallback the adapter holds (a running startLeScan), from this
 * device's own address, at the RSSI given. Its scan record is a flags entry followed by a complete
 * list of 128-bit service UUIDs (length 0x11, type 0x07) holding the tag id.
 */
package com.starmicronics.stario;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.robolectric.Shadows;

import java.util.ArrayList;

public class BleTagDevice {
    private static final byte[] TAG_ID = {(byte) 0xdf, (byte) 0xca, 0x71, (byte) 0x99, 0x70, (byte) 0x9e,
            (byte) 0xe0, (byte) 0x98, 0x0c, 0x44, 0x43, 0x3f, 0x06, (byte) 0xd9, 0x37, 0x4f};
    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private final byte[] record = new byte[31];

    public BleTagDevice(BluetoothAdapter adapter, String address) {
        this.adapter = adapter;
        device = adapter.getRemoteDevice(address);
        record[0] = 0x02; record[1] = 0x01; record[2] = 0x06;
        record[3] = 0x11; record[4] = 0x07;
        System.arraycopy(TAG_ID, 0, record, 5, TAG_ID.length);
    }

    /** Sends one advertisement per RSSI value; returns false when no scan is listening. */
    public boolean advertise(int... rssi) {
        ArrayList<BluetoothAdapter.LeScanCallback> scans = new ArrayList<>(Shadows.shadowOf(adapter).getLeScanCallbacks());
        for (int value : rssi) {
            for (BluetoothAdapter.LeScanCallback scan : scans) scan.onLeScan(device, value, record.clone());
        }
        return !scans.isEmpty();
    }
}
