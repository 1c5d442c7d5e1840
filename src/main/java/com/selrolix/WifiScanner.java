package com.selrolix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.net.wifi.rtt.RangingRequest;
import android.net.wifi.rtt.RangingResult;
import android.net.wifi.rtt.RangingResultCallback;
import android.net.wifi.rtt.WifiRttManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The WifiScanner uses the startScan method of WiFiManager to trigger a scan, then
 * obtains the list of scanned APs. It also sets up a RTT ranger for each list, in
 * case any of the detected APs is RTT capable.
 */

final class WifiScanner extends BroadcastReceiver
{
    //--------------------------------------------------
    // AP info details (used to upload scanned APs)
    static final class ApInfo
    {
        String bssid;
        String ssid;
        int frequency;
    }
    /**
     * Static, so each BSSID seen by any scanner is kept once, in arrival order, for upload.
     */
    static HashSet<String> seenBssids = new HashSet<>();
    static LinkedList<ApInfo> apList = new LinkedList<>();

    //----------------------------------------------------------------
    // The listener that will be notified with new scan results
    interface ScanListener
    {
        void onResults2(Beacon[] scanResults);
    }

    //--------------------------------------------------
    // Details for the WiFiScanner
    private final ScanListener listener;
    private final WifiManager wifiManager;
    private final Context context;
    private boolean scanning;
    private long lastScanTime;

    /**
     * Keyed by BSSID; holds the latest scan result for each AP that answers 802.11mc ranging.
     */
    ConcurrentHashMap<String, ScanResult> rttCandidates = new ConcurrentHashMap<>();
    private boolean rttSupported = false;      // Whether RTT is supported by this device
    private HandlerThread rttThread;           // Thread to be used for ranging tasks (Android P only)
    private Handler rttHandler;                // Handler for ranging tasks (Android P only)
    WifiRttManager rttManager = null;          // Created if RTT is supported on this version and device
    Vector<RttRanger> rangers = new Vector<>(); // Schedulers for RTT-enabled APs

    //-------------------------------------------------------------------------
    // Scanner constructor
    WifiScanner(Context context, ScanListener listener)
    {
        // Store context and listener
        this.context = context;
        this.listener = listener;

        // Initialize WifiManager
        wifiManager = (WifiManager)this.context.getSystemService(Context.WIFI_SERVICE);
        wifiManager.createWifiLock(WifiManager.WIFI_MODE_SCAN_ONLY, "WifiScanner");

        // Only instantiate RTT stuff if we're in P version or later
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            rttThread = new HandlerThread("rtt_handler");
            rttThread.start();
            rttHandler = new Handler(rttThread.getLooper());
            // RTT is used only when the device reports the feature; the thread and manager exist
            // from Android P on even without it.
            rttSupported = this.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI_RTT);
            rttManager = (WifiRttManager) this.context.getSystemService(Context.WIFI_RTT_RANGING_SERVICE);
        }
    }

    //--------------------------------------------------
    // Start handling wireless events
    synchronized void startScanning()
    {
        if (!scanning) {
            try {
                IntentFilter wifiFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
                // Results are delivered on the callback handler thread.
                context.registerReceiver(this, wifiFilter, null, LocalizationSdk.sensorLog.sensorHandler);
                scanning = true;
                lastScanTime = 0;
                rttCandidates.clear();
                if (rttSupported && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    rangers.clear();
                }
                // The first scan. Each result set then triggers the next one, so scanning runs
                // continuously until stopped.
                wifiManager.startScan();
            } catch (Exception e) { Log.e("WifiScanner", "Failed to start scanning", e); }
        }
    }

    //-------------------------------------------------------------------------
    // Stop the wifi scanner
    synchronized void stopScanning()
    {
        try {
            // Unregistering a receiver that is not registered throws; that and any RTT errors are
            // swallowed so stopping always proceeds.
            context.unregisterReceiver(this);
            scanning = false;
            if (rttSupported && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Rangers are only flagged inactive; their pending rescans check the flag and
                // stop.
                for (RttRanger ranger : rangers) {
                    ranger.stopRanging();
                }
            }
        } catch (Exception e) {}
        catch (Error e) {}
    }

    //-------------------------------------------------------------------------
    // True if the current device supports RTT measurements
    boolean isRttSupported() { return rttSupported; }

    //-------------------------------------------------------------------------
    // True if the current device currently has RTT reporting services available
    boolean isRttAvailable()
    {
        if(rttSupported && rttManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return rttManager.isAvailable();
        }
        return false;
    }

    //-------------------------------------------------------------------------
    // Scan results
    @Override
    public synchronized void onReceive(Context c, Intent intent) {
        if (!scanning) return;

        // Throttle excessive scan time rates
        if (lastScanTime > 0 && System.currentTimeMillis() - lastScanTime < 2000 ){ // ms
            // This result set came less than 2 s after the last processed one, so it is dropped
            // and a new scan is posted 1 s later.
            Runnable delayedScan = new Runnable() { public void run() { wifiManager.startScan(); } };
            LocalizationSdk.sensorLog.sensorHandler.postDelayed(delayedScan, 1000);
            return;
        }
        lastScanTime = System.currentTimeMillis();

        // Build the list of beacons and rtt candidates
        List<ScanResult> scanResults = wifiManager.getScanResults();
        ArrayList<ScanResult> newRttCandidates = new ArrayList<>();
        for (ScanResult result : scanResults) {
            // A MAC address in text form, "aa:bb:cc:dd:ee:ff", has 17 characters; other BSSID
            // strings are ignored.
            if (result.BSSID.getBytes().length != 17) continue;
            if (!seenBssids.contains(result.BSSID)) {
                ApInfo entry = new ApInfo();
                entry.bssid = result.BSSID;
                entry.ssid = result.SSID;
                entry.frequency = result.frequency;
                apList.add(entry);
                seenBssids.add(result.BSSID);
            }
            if (result.is80211mcResponder()) {
                // Only APs not already known start a new ranger; known ones just refresh their
                // stored scan result.
                if (!rttCandidates.containsKey(result.BSSID)) {
                    newRttCandidates.add(result);
                }
                rttCandidates.put(result.BSSID, result);
            }
        }

        // Schedule RTT measurements for the new candidates, if we can
        if (rttSupported && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && newRttCandidates.size() > 0) {
            // One ranger per batch of new candidates, so several may run at once.
            RttRanger ranger = new RttRanger(newRttCandidates);
            rangers.add(ranger);
            ranger.startRanging();
        }

        // Pass on the results to the listener
        notifyResults(scanResults);

        // Continue scanning
        wifiManager.startScan();
    }

    //-------------------------------------------------------------------------
    // WiFi RTT ranger
    final class RttRanger extends RangingResultCallback
    {
        RangingRequest request;
        private ArrayList<ScanResult> aps;
        boolean active;

        RttRanger(ArrayList<ScanResult> zeAps) {
            // Create a request for the APs we've been determined as candidates
            aps = zeAps;
            RangingRequest.Builder builder = new RangingRequest.Builder();
            builder.addAccessPoints(aps);
            request = builder.build();
            active = false;
        }

        synchronized void startRanging() {
            // Start the RTT ranging process
            active = true;
            rttManager.startRanging(request, AsyncTask.SERIAL_EXECUTOR, this);
        }

        synchronized void stopRanging() { active = false; }

        @Override
        public synchronized void onRangingFailure(int code) {
            // Ranging failure; update RTT candidate list. This might happen if
            // one of the candidate APs changed characteristics
            Log.e("RTT-SCAN", "ranging failure!");
            try {
                if (active) {
                    for (ScanResult apReq : aps) {
                        // Dropping the batch from the candidates lets the next scan pick these APs
                        // up again as new and range them in a fresh request.
                        rttCandidates.remove(apReq.BSSID);
                    }
                    rangers.remove(this);
                }
            } catch (Error e) { } catch (Exception e) { }
        }

        @Override
        public synchronized void onRangingResults(List<RangingResult> results) {
            // Ranging successful; extract results and pass them to the listener, if the
            // callback instruction hasn't changed inbetween
            if (!active) return;
            ArrayList<Beacon> newRttBeacons = new ArrayList<>();
            for (RangingResult result : results) {
                String bssid = result.getMacAddress().toString();
                if (bssid.length() != 17 || result.getStatus() != RangingResult.STATUS_SUCCESS) continue;
                int rssi = result.getRssi();
                // Clamped into the range -128..0 before the cast to byte: -130 becomes -128, and a
                // positive value becomes 0.
                if (rssi > 0) rssi = 0;
                else if (rssi < -128) rssi = -128;
                Beacon b = new Beacon(bssid, (byte) rssi, result.getDistanceMm(), result.getDistanceStdDevMm());
                newRttBeacons.add(b);
                Log.e("RTT-SCAN", rttCandidates.get(bssid).SSID+" "+bssid+" rssi: "+rssi+" distance: "+result.getDistanceMm());
            }
            // RTT beacons and plain scan beacons both go to onResults2. RTT ones also carry the
            // distance in millimetres and its standard deviation.
            listener.onResults2(newRttBeacons.toArray(new Beacon[newRttBeacons.size()]));
            // The same request repeats every second while the ranger is active.
            Runnable newScan = new Runnable() {
                public void run() { if (active) rttManager.startRanging(request, AsyncTask.SERIAL_EXECUTOR, RttRanger.this); }
            };
            rttHandler.postDelayed(newScan, 1000);
        }
    }

    //--------------------------------------------------
    // Pass on the scan results to the listener
    private void notifyResults(List<ScanResult> results) {
        ArrayList<Beacon> beacons = new ArrayList<>();
        for (ScanResult result : results) {
            if (result.BSSID.getBytes().length != 17) continue;
            int rssi = result.level;
            if (rssi > 0) rssi = 0;
            else if (rssi < -128) rssi = -128;
            Beacon b = new Beacon(result.BSSID, (byte) rssi);
            beacons.add(b);
        }
        listener.onResults2(beacons.toArray(new Beacon[beacons.size()]));
    }
}
