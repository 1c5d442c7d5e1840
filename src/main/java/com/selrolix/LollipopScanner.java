/*
 * Scans with the API 21 LE scanner in low-latency mode and with no filters, so every advertisement
 * reaches the callback, which sends it through parseRecord and passes matches to the listener. The
 * constructor obtains the scanner and settings once. startScan and stopScan reuse one callback
 * object, so the stop call refers to the scan that was started.
 */
package com.selrolix;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import java.util.ArrayList;
import java.util.List;

final class LollipopScanner extends BleScanner {

    private BluetoothLeScanner scanner;
    private ScanSettings settings;

    private ScanResultCallback callback = new ScanResultCallback ();

    /**
     * Results without a scan record are skipped because parseRecord needs their raw bytes.
     */
    final class ScanResultCallback extends ScanCallback {
        private LollipopScanner owner;

        ScanResultCallback() {
            owner = LollipopScanner.this;
        }

        @Override
        public final void onBatchScanResults(List<ScanResult> results) {
            // Collects all matches from a batch so the listener gets one call per batch, and no
            // call when nothing matched.
            final ArrayList<Beacon> beacons = new ArrayList<> ();
            for (final ScanResult result : results) {
                if (result.getScanRecord () == null)
                    continue;

                final Beacon beacon = owner.parseRecord (result.getDevice(), result.getScanRecord().getBytes(), result.getRssi());
                if (beacon != null)
                    beacons.add (beacon);
            }
            if (!beacons.isEmpty())
                owner.listener.onResults (beacons.toArray(new Beacon[beacons.size ()]));
        }

        @Override
        public final void onScanFailed(int errorCode) {
        }

        @Override
        public final void onScanResult(int callbackType, ScanResult result) {
            if (result.getScanRecord () == null)
                return;

            final Beacon beacon = owner.parseRecord (result.getDevice(), result.getScanRecord().getBytes(), result.getRssi());
            if (beacon != null)
                owner.listener.onResults (new Beacon[]{ beacon });
        }
    }

    LollipopScanner(final BluetoothAdapter adapter, final Listener listener) {
        super(adapter, listener);

        this.scanner = adapter.getBluetoothLeScanner();
        // A report delay of zero asks for results one at a time through onScanResult rather than
        // in batches.
        this.settings = new ScanSettings.Builder()
                .setReportDelay(0)
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();
    }

    @Override
    protected final void startScan() {
        scanner.startScan (null, settings, callback);
    }

    @Override
    protected final void stopScan() {
        scanner.stopScan (callback);
    }
}
