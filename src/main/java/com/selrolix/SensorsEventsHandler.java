package com.selrolix;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.HashMap;

/**
 * Base of the handlers that feed sensor events to the native core. Radio scans are passed on only
 * for the emitters the core registered (LocalizationSdk.setEmitterValue).
 */
abstract class SensorsEventsHandler implements SensorHub.SensorListener {

    static final class Mode {
        static final int DEFAULT = 0;
    }

    interface Callback {
        boolean isRunning();

        void onError(SelroLixError error);
    }

    /**
     * Registered emitters: lower-case id to tag type.
     */
    static final class Emitters extends HashMap<String, Integer> {
        synchronized Emitters snapshot() {
            return (Emitters) clone();
        }
    }

    final int mode;
    final Callback callback;
    Emitters scanFilter = new Emitters();
    Emitters batchScanFilter = new Emitters();
    final ByteArrayOutputStream scanCache = new ByteArrayOutputStream();
    final ByteArrayOutputStream batchScanCache = new ByteArrayOutputStream();

    SensorsEventsHandler(int mode, Callback callback) {
        this.mode = mode;
        this.callback = callback;
    }

    /**
     * Takes the emitters registered when localization starts.
     */
    final void applySettings(Emitters emitters) {
        scanFilter = emitters;
        batchScanFilter = emitters;
    }

    /**
     * Encodes the registered emitters of a scan as a count byte followed by UTF id, byte rssi and
     * int tag type for each; the cache buffer is reused from scan to scan.
     */
    final byte[] encodeScan(Beacon[] scan, Emitters filter, ByteArrayOutputStream cache) {
        synchronized (cache) {
            try {
                cache.reset();
                DataOutputStream out = new DataOutputStream(cache);
                int count = 0;
                out.writeByte(0);
                for (Beacon beacon : scan) {
                    Integer tagType = filter.get(beacon.id.toLowerCase());
                    if (tagType == null)
                        continue;
                    out.writeUTF(beacon.id);
                    out.writeByte(beacon.rssi);
                    out.writeInt(tagType);
                    count++;
                }
                byte[] result = cache.toByteArray();
                result[0] = (byte) count;
                return result;
            } catch (Exception e) {
                return null;
            }
        }
    }
}
