/*
 * Scans with the pre-API-21 LE interface, passing this object as the callback so the same
 * reference stops the scan, and forwards each matching advertisement to the listener as a
 * one-element array.
 */
package com.selrolix;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

final class LegacyScanner extends BleScanner implements BluetoothAdapter.LeScanCallback {

    LegacyScanner(final BluetoothAdapter adapter, final Listener listener) {
        super(adapter, listener);
    }

    protected final void startScan () {
        adapter.startLeScan (this);
    }

    protected final void stopScan () {
        adapter.stopLeScan (this);
    }

    @Override
    public final synchronized void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
        final Beacon beacon = parseRecord (device, scanRecord, rssi);
        if (beacon != null)
            listener.onResults(new Beacon[]{ beacon });
    }
}
