/*
 * Detects iBeacon and Eddystone UID advertisements over Bluetooth LE and reports them as Beacon
 * objects. create picks a platform scanner subclass or returns null, and start and stop run the
 * subclass hooks under the adapter lock. Subclass callbacks pass raw advertisement bytes to
 * parseRecord, which turns each match into a 40-character hex key with a clamped signal strength.
 * It also records the first address seen for each key in static collections shared by all
 * instances.
 */
package com.selrolix;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.HashSet;
import java.util.LinkedList;

abstract class BleScanner {

    private static boolean active;

    /**
     * Shared by every scanner instance; a key enters seenKeys and entries together, so entries
     * holds one DeviceEntry per distinct key, in first-seen order.
     */
    static HashSet<String> seenKeys = new HashSet<>();
    static LinkedList<DeviceEntry> entries = new LinkedList<>();
    static int minRange = 200;
    static int maxRange = 800;

    protected Listener listener;
    protected BluetoothAdapter adapter;

    protected abstract void startScan ();
    protected abstract void stopScan ();

    protected BleScanner (final BluetoothAdapter adapter, final Listener listener) {
        this.listener = listener;
        this.adapter = adapter;
    }

    /**
     * Returns null when the device lacks LE support, has no adapter, or Bluetooth is off, so
     * callers must check the result; API 21 and above get LollipopScanner.
     */
    static BleScanner create (final Context context, final Listener listener) {
        if (!context.getPackageManager ().hasSystemFeature (PackageManager.FEATURE_BLUETOOTH_LE))
            return null;
        final BluetoothManager manager = (BluetoothManager) context.getSystemService (Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager.getAdapter ();
        if (adapter == null)
            return null;
        if (!adapter.isEnabled ())
            return null;
        if (Build.VERSION.SDK_INT >= 21) {
            return new LollipopScanner (adapter, listener);
        } else {
            return new LegacyScanner (adapter, listener);
        }
    }

    final void start () {
        // Locking on the adapter serializes start and stop calls; any exception from the subclass
        // is swallowed, so a failed start gives no signal.
        synchronized (adapter) {
            try {
                startScan ();
            } catch (final Exception ex){}
        }
    }

    final void stop () {
        synchronized (adapter) {
            try {
                stopScan ();
            } catch (final Exception ex){}
        }
    }

    private static synchronized String toHex (final byte[] bytes) {
        final StringBuilder sb = new StringBuilder (40);
        for (int i = 0; i < 20; i ++)
            sb.append (String.format ("%02x", bytes[i] & 0xff));
        return sb.toString ();
    }

    /**
     * Header bytes are read at fixed offsets and up to index 28, so scanRecord needs at least 29
     * bytes; for Eddystone only 16 bytes are copied, so the last four key bytes keep their initial
     * zero value.
     */
    protected final Beacon parseRecord (final BluetoothDevice device, final byte[] scanRecord, final int rssi) {
        final byte[] key;
        boolean match;

        key = new byte[20];

        // check if iBeacon and parse key if it does
        match = scanRecord[0] == 0x02 && scanRecord[1] == 0x01 && scanRecord[3] >= 0x1a && scanRecord[4] == (byte) 0xff && scanRecord[5] == (byte) 0x4c && scanRecord[6] == 0x00 && scanRecord[7] == 0x02 && scanRecord[8] == 0x15;
        if (match) {
            System.arraycopy (scanRecord, 9, key, 0, 20);
        } else {
            // check if eddystone UID
            match = scanRecord[0] == 0x02 && scanRecord[1] == 0x01 && scanRecord[3] == 0x03 && scanRecord[4] == 0x03 && scanRecord[5] == (byte) 0xaa && scanRecord[6] == (byte) 0xfe && scanRecord[11] == 0x00;
            if (!match)
                return null;
            System.arraycopy (scanRecord, 13, key, 0, 16);
        }

        final String hexKey = toHex (key);
        // Clamps RSSI into a byte: 5 becomes 0, -130 becomes -128, and -70 stays -70.
        final Beacon beacon = new Beacon (hexKey, (byte) (rssi > 0 ? 0 : (rssi < -128 ? -128 : rssi)));
        if (!seenKeys.contains (hexKey)) {
            final DeviceEntry entry = new DeviceEntry ();
            entry.key = hexKey;
            entry.address = device.getAddress ();
            entries.add (entry);
            seenKeys.add (hexKey);
        }

        return beacon;
    }

    static final class DeviceEntry {
        String key;
        String address;
    }

    interface Listener {
        public void onResults (final Beacon[] beacons);
    }
}
