/*
 * Records map acquisitions (lines, points and paths) from sensor callbacks, saves each one as a
 * file in LocalizationSdk.dataDir, and uploads or fetches entries over LocalizationSdk.session. A
 * begin method sets LocalizationSdk.state, creates current and registers one AcquisitionListener,
 * which writes sensor, scan, location and NMEA records into current's TraceRecorder while an
 * acquisition mode is set. The add and mark methods append points and attitudes, and the end
 * methods release the sensors and hand current to saveData. requestSynchronize loads the files
 * into a SyncState, syncNextData uploads one local entry per step and calls itself after each
 * success, and SyncState's onCompleted then uploads the radio lists. The static sensorFlags,
 * LocalizationSdk.state and the dataList, localCount, listLoaded and finalizing fields are shared
 * by all of these paths.
 */
package com.selrolix;

import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public class Mapper {

    /**
     * Bit mask read by the listener and by the sensor helpers: 0x80 gates cell acquisition, 0x40
     * or 0x400 location acquisition, 0x100 the location listener, 0x200 the NMEA listener and
     * 0x800 the float records in onTick and onVector. The begin methods OR it with 7 when adding
     * the listener. Its start value 128 sets only the 0x80 bit.
     */
    static int sensorFlags = 128;
    private static int initialFlags = 128;
    /**
     * Static, so it is shared by every Mapper; loadFiles sets it just before listing the directory
     * and the anonymous filter reads it during that listing.
     */
    private static String fileSuffix = "";

    /**
     * Sample counters incremented by AcquisitionListener, zeroed by resetCounters at each begin,
     * and read live through AcquisitionInfo.
     */
    int btleCount;
    int wifiCount;
    int arcoreCount;
    int rttCount;
    int pressureCount;

    /**
     * Entry being recorded; each begin method replaces it without saving the old one, and
     * endAcquisition() swaps it for a MapDataPoint copy.
     */
    private MapData current;
    private AcquisitionListener listener;
    /**
     * Entries known to this Mapper: filled by loadFiles and requestReceive, appended by saveData,
     * and walked by synchronization, which removes local entries whose file has vanished.
     */
    ArrayList<MapData> dataList;

    /**
     * Set at the end of loadFiles and cleared by requestReceive; while false, saveData reloads the
     * files first so the new entry joins a full list.
     */
    boolean listLoaded;
    /**
     * Count of local entries: reset and recounted by loadFiles, raised by saveData, lowered by
     * syncNextData and requestDelete but never below zero. requestSynchronize derives
     * SyncState.total from it.
     */
    int localCount;
    /**
     * True while requestFinalize's synchronization runs; every exit of SyncState and
     * requestSynchronize skips LocalizationSdk.stopSession while it is set, so the session stays
     * open for the following request.
     */
    boolean finalizing;
    private AcquisitionInfo acquisitionInfo;
    /**
     * Set by markEndpoint and cleared by beginTestPath; endTestPath needs it, and cancelTestPath
     * uses it to tell whether sensors are still held.
     */
    private boolean endpointMarked;
    /**
     * Set by stopLineAcquisition once it has released the sensors, so that cancelAcquisition and
     * endAcquisition(float, float) don't release them a second time; both clear it again.
     */
    private boolean acquisitionStopped;

    public interface DeleteCallback {
        void onDeleted();

        void onError(SelroLixError error);
    }

    public interface ReceiveCallback {
        void onError(SelroLixError error);

        void onProgress(int percent);

        void onReceive(Collection<MapData> collection);
    }

    /**
     * Read-only view over the outer counters; each getter returns the current value, so numbers
     * change while an acquisition runs.
     */
    public class AcquisitionInfo {
        private AcquisitionInfo() {
        }

        public int getArcoreScanSamples() {
            return arcoreCount;
        }

        public int getBtleScanSamples() {
            return btleCount;
        }

        public int getPressureScanSamples() {
            return pressureCount;
        }

        public int getRttScanSamples() {
            return rttCount;
        }

        public int getWifiScanSamples() {
            return wifiCount;
        }
    }

    /**
     * Common base of the three entry kinds. id holds the server id after an upload or receive;
     * hexId holds the batch id, which is parsed as base 16 for requests and put in file names;
     * local stays true while the content exists only in a file.
     */
    public abstract class MapData {
        public static final byte LINE = 0;
        public static final byte PATH = 1;
        public static final byte POINT = 2;
        String id;
        String hexId;
        boolean local;
        /**
         * Last sensor timestamp seen by onSensor; point times, the add methods' cut-off and the
         * end checks all compare against it.
         */
        int duration;
        File file;
        /**
         * Seconds since the epoch at the moment saveData wrote the file; uploads send the age
         * derived from it.
         */
        int timestamp;
        ArrayList<MapPoint> points;
        /**
         * Receives every record during acquisition; closed and set to null by saveData, so a saved
         * entry can record nothing further.
         */
        TraceRecorder encoder;
        int startTime;
        ArrayList<Attitude> attitudes;

        public abstract byte getDataType();

        public String getId() {
            return id;
        }

        public MapPoint[] getPoints() {
            // toArray with a sized array gives a new array each call, so callers can't change the
            // list through it, though the MapPoint objects are shared.
            return (MapPoint[]) points.toArray(new MapPoint[points.size()]);
        }

        public boolean isLocal() {
            return local;
        }

        /**
         * Each entry starts with empty point and attitude lists and its own TraceRecorder, so
         * listener callbacks can write as soon as a begin method has set current.
         */
        MapData() {
            points = new ArrayList();
            encoder = new TraceRecorder();
            startTime = 0;
            attitudes = new ArrayList();
        }
    }

    public class MapDataLine extends MapData {
        public MapDataLine() {
            super();
        }

        @Override
        public byte getDataType() {
            return LINE;
        }
    }

    public class MapDataPath extends MapData {
        String description = "";

        public String getDescription() {
            return description;
        }

        public MapDataPath() {
            super();
        }

        @Override
        public byte getDataType() {
            return PATH;
        }
    }

    public class MapDataPoint extends MapData {
        public MapDataPoint() {
            super();
        }

        @Override
        public byte getDataType() {
            return MapData.POINT;
        }
    }

    /**
     * One position. time uses LocalizationSdk.sensorLog.elapsedTime units; floorOffset is only set
     * by the mark methods and by received path data, and is 0 elsewhere.
     */
    public class MapPoint {
        int time;
        float xCoord;
        float yCoord;
        byte floorOffset;

        public byte getFloorOffset() {
            return floorOffset;
        }

        public float getX() {
            return xCoord;
        }

        public float getY() {
            return yCoord;
        }
    }

    /**
     * Single instance per Mapper, registered with sensorLog and positionLog by the begin methods.
     * Each callback reads mapper.current when it runs, so records always go to whatever entry is
     * current at that moment.
     */
    private final class AcquisitionListener implements GpsStatus.NmeaListener, LocationListener, SensorHub.SensorListener {
        private Mapper mapper;

        private AcquisitionListener() {
            this.mapper = Mapper.this;
        }

        @Override
        public final void onTick(int startTime, int timestamp) {
            // Writes a record of seven NaN floats at the tick's time only while a path is being
            // recorded with bit 0x800 set. writeFloatRecord takes the timestamp first and
            // startTime last, the reverse of writeSensorSample.
            if ((sensorFlags & 0x800) != 0 && this.mapper.current != null && this.mapper.current.encoder != null && this.mapper.current.getDataType() == MapData.PATH && LocalizationSdk.state == LocalizationSdk.Mode.PATH_ACQUISITION) {
                float[] nonsense = new float[]{Float.NaN, Float.NaN, Float.NaN, Float.NaN, Float.NaN, Float.NaN, Float.NaN};
                this.mapper.current.encoder.writeFloatRecord(timestamp, nonsense, startTime);
            }
        }

        @Override
        public final void onSensor(int startTime, int timestamp, float[] value) {
            // Accepted in either acquisition mode. Each sample moves current.duration forward,
            // which is the value that markCheckpoint, markEndpoint and the end methods use as the
            // time of the last point.
            if (LocalizationSdk.state == LocalizationSdk.Mode.PATH_ACQUISITION || LocalizationSdk.state == LocalizationSdk.Mode.LINE_ACQUISITION) {
                mapper.current.duration = timestamp;
                mapper.current.encoder.writeSensorSample(startTime, timestamp, value);
                // sensor type 4 carries pressure samples
                if (startTime == 4) {
                    mapper.pressureCount++;
                }
            }
        }

        @Override
        public final void onError2(SelroLixError error) {
        }

        @Override
        public final void onScan(int startTime, Beacon[] value) {
            if (LocalizationSdk.state == LocalizationSdk.Mode.PATH_ACQUISITION || LocalizationSdk.state == LocalizationSdk.Mode.LINE_ACQUISITION) {
                // Every scan counts toward wifiCount; when the location source supports RTT, it
                // also counts toward rttCount and is stored as a beacon scan instead of a Wi-Fi
                // scan.
                mapper.wifiCount++;
                if (LocalizationSdk.sensorLog.locationSource.isRttSupported()) {
                    mapper.rttCount++;
                    mapper.current.encoder.writeBeaconScan(startTime, value);
                } else {
                    mapper.current.encoder.writeWifiScan(startTime, value);
                }
            }
        }

        @Override
        public final void onScanBatch(int startTime, Beacon[] value) {
            if (LocalizationSdk.state == LocalizationSdk.Mode.PATH_ACQUISITION || LocalizationSdk.state == LocalizationSdk.Mode.LINE_ACQUISITION) {
                mapper.btleCount++;
                mapper.current.encoder.writeTagScan(startTime, value);
            }
        }

        @Override
        public final void onVector(int startTime, int timestamp, float[] value) {
            // Uses the same gate as onTick, so vectors are stored and counted only for paths with
            // bit 0x800 set.
            if ((sensorFlags & 0x800) != 0 && this.mapper.current != null && this.mapper.current.encoder != null && this.mapper.current.getDataType() == MapData.PATH && LocalizationSdk.state == LocalizationSdk.Mode.PATH_ACQUISITION) {
                mapper.arcoreCount++;
                this.mapper.current.encoder.writeFloatRecord(timestamp, value, startTime);
            }
        }

        @Override
        public final void onLocationChanged(Location location) {
            // Location and NMEA records are written whenever an encoder exists, whatever
            // LocalizationSdk.state is.
            if (this.mapper.current != null && this.mapper.current.encoder != null) {
                this.mapper.current.encoder.writeLocation(location, LocalizationSdk.sensorLog.elapsedTime);
            }
        }

        @Override
        public final void onNmeaReceived(long nmeaTimestamp, String nmea) {
            if (this.mapper.current != null && this.mapper.current.encoder != null) {
                this.mapper.current.encoder.writeText(nmea, LocalizationSdk.sensorLog.elapsedTime);
            }
        }

        @Override
        public final void onProviderDisabled(String provider) {
        }

        @Override
        public final void onProviderEnabled(String provider) {
        }

        @Override
        public final void onStatusChanged(String provider, int status, Bundle bundle) {
        }
    }

    /**
     * Holds one synchronization run. callback is the caller's listener, and progressListener is
     * the internal one that syncNextData and uploadPath report to. progress counts finished steps
     * out of total, which requestSynchronize sets to localCount + 2: one step per local entry, one
     * for the access points and one for the device entries. Example: 3 local entries give total 5,
     * so the first entry reports 20% and the device upload brings progress to 5, which is 100%.
     */
    final class SyncState {
        public ProgressCallback callback;
        public float progress;
        public float total;
        ArrayList<MapData> list;
        public Iterator<MapData> iterator;
        public ProgressCallback progressListener;

        SyncState() {
            this.list = new ArrayList();
            this.progressListener = new ProgressCallback() {
                @Override
                public final void onCompleted() {
                    // Runs once all entries are uploaded. It merges the disk cache into the
                    // in-memory radio lists and uploads the access points, then the device entries
                    // unless LocalizationSdk.sensorLog.cellScanner is null. Each list is cleared only after
                    // its own upload succeeds.
                    try {
                        updateRadioCache();
                        uploadAccessPoints(WifiScanner.apList, new ServerConnection.ResponseCallback() {
                            @Override
                            public final void onResponse(final int statusCode, Object object) {
                                try {
                                    LocalizationSdk.checkCode(statusCode);
                                    WifiScanner.apList.clear();
                                    // Counts the access point step; progress is shown as a
                                    // truncated percentage, for example 4 of 5 steps gives 80.
                                    SyncState.this.progress++;
                                    LocalizationSdk.runOnMainThread(new Runnable() {
                                        @Override
                                        public final void run() {
                                            SyncState.this.callback.onProgress((int) ((SyncState.this.progress / SyncState.this.total) * 100.0f));
                                        }
                                    });
                                    // With no cell scanner the device upload is skipped, so its
                                    // step is counted here as well so that the final report
                                    // reaches 100%.
                                    if (LocalizationSdk.sensorLog.cellScanner == null) {
                                        LocalizationSdk.state = LocalizationSdk.Mode.IDLE;
                                        SyncState.this.progress++;
                                        if (!finalizing) {
                                            LocalizationSdk.stopSession();
                                        }
                                        LocalizationSdk.runOnMainThread(new Runnable() {
                                            @Override
                                            public final void run() {
                                                SyncState.this.callback.onProgress((int) ((SyncState.this.progress / SyncState.this.total) * 100.0f));
                                                SyncState.this.callback.onCompleted();
                                            }
                                        });
                                        return;
                                    }
                                    uploadDeviceEntries(BleScanner.entries, new ServerConnection.ResponseCallback() {
                                        @Override
                                        public final void onResponse(final int statusCode, Object object) {
                                            // The session is released before the result is posted;
                                            // here the IDLE state is set on the main thread,
                                            // whereas the other exits set it at once.
                                            if (!finalizing) {
                                                LocalizationSdk.stopSession();
                                            }
                                            LocalizationSdk.runOnMainThread(new Runnable() {
                                                @Override
                                                public final void run() {
                                                    LocalizationSdk.state = LocalizationSdk.Mode.IDLE;
                                                    // Only status 85 clears BleScanner.entries and
                                                    // completes; any other status goes through
                                                    // mapErrorCode and leaves the entries in place for
                                                    // the next run.
                                                    if (statusCode != 85) {
                                                        SyncState.this.callback.onError(LocalizationSdk.session.mapErrorCode(statusCode));
                                                        return;
                                                    }
                                                    BleScanner.entries.clear();
                                                    SyncState.this.progress++;
                                                    SyncState.this.callback.onProgress((int) ((SyncState.this.progress / SyncState.this.total) * 100.0f));
                                                    SyncState.this.callback.onCompleted();
                                                }
                                            });
                                        }
                                    });
                                } catch (Exception e) {
                                    // Any throw from checkCode or from the device upload lands
                                    // here and is reported as CONNECTION_ERROR through the outer
                                    // SyncState's callback.
                                    LocalizationSdk.state = LocalizationSdk.Mode.IDLE;
                                    if (!finalizing) {
                                        LocalizationSdk.stopSession();
                                    }
                                    LocalizationSdk.runOnMainThread(new Runnable() {
                                        @Override
                                        public final void run() {
                                            callback.onError(new SelroLixError(SelroLixError.CONNECTION_ERROR));
                                        }
                                    });
                                }
                            }
                        });
                    } catch (Exception e) {
                        // Reached when writing the access point request throws before any response
                        // arrives.
                        LocalizationSdk.state = LocalizationSdk.Mode.IDLE;
                        if (!finalizing) {
                            LocalizationSdk.stopSession();
                        }
                        LocalizationSdk.runOnMainThread(new Runnable() {
                            @Override
                            public final void run() {
                                callback.onError(new SelroLixError(SelroLixError.CONNECTION_ERROR));
                            }
                        });
                    }
                }

                @Override
                public final void onError(final SelroLixError error) {
                    // Used by uploads that stop the chain: it leaves acquisition state and keeps
                    // the session only while finalizing.
                    LocalizationSdk.state = LocalizationSdk.Mode.IDLE;
                    if (!finalizing) {
                        LocalizationSdk.stopSession();
                    }
                    LocalizationSdk.runOnMainThread(new Runnable() {
                        @Override
                        public final void run() {
                            callback.onError(error);
                        }
                    });
                }

                @Override
                public final void onProgress(final int progress) {
                    // Progress from syncNextData runs on the upload thread, so it is reposted to
                    // the main thread before reaching the caller.
                    LocalizationSdk.runOnMainThread(new Runnable() {
                        @Override
                        public final void run() {
                            callback.onProgress(progress);
                        }
                    });
                }
            };
        }
    }

    /**
     * Leaves listener, dataList and acquisitionInfo null; only the Context constructor sets them
     * up.
     */
    private Mapper() {
    }

    Mapper(Context context) {
        listener = new AcquisitionListener();
        dataList = new ArrayList<>();
        listLoaded = false;
        localCount = 0;
        finalizing = false;
        acquisitionInfo = new AcquisitionInfo();
        endpointMarked = false;
        acquisitionStopped = false;
    }

    /**
     * Sends request 147 for one path: sequence, hexId, age in seconds, description, a byte length,
     * format short 3, startTime, duration, the points at 13 bytes each (int time, two floats,
     * floor byte), then the payload read back from the entry's file. Status 85 reads the server
     * id, deletes the file and moves on through syncNextData; statuses 3 and 2 and any failure go
     * to state.progressListener.onError, which ends the run and leaves later files for next time.
     */
    private void uploadPath(MapDataPath data, SyncState state) throws Exception {
        LocalizationSdk.session.outputStream.writeByte(147);
        LocalizationSdk.session.outputStream.writeInt(LocalizationSdk.session.getSequence());
        // BigInteger reads the hex id and longValue keeps its low 64 bits, so a 16-digit id above
        // Long.MAX_VALUE is sent as a negative long with the same bits.
        LocalizationSdk.session.outputStream.writeLong(new BigInteger(data.hexId, 16).longValue());
        // Age is now minus the timestamp saveData stored, for example 1000 seconds when the file
        // was written 1000 seconds earlier.
        LocalizationSdk.session.outputStream.writeInt((int) (System.currentTimeMillis() / 1000 - data.timestamp));
        byte[] payload = readPayload(data);
        // The length covers everything after the description: short (2) + startTime (4) + duration
        // (4) + point count (4) + payload length (4) = 18, plus 13 per point and the payload.
        // Example: 4 points and a 1000-byte payload give 18 + 52 + 1000 = 1070.
        int totalLength = (payload.length + 18) + (data.points.size() * 13);
        LocalizationSdk.session.outputStream.writeUTF(data.description);
        LocalizationSdk.session.outputStream.writeInt(totalLength);
        LocalizationSdk.session.outputStream.writeShort(3);
        LocalizationSdk.session.outputStream.writeInt(data.startTime);
        LocalizationSdk.session.outputStream.writeInt(data.duration);
        LocalizationSdk.session.outputStream.writeInt(data.points.size());
        Iterator it = data.points.iterator();
        while (it.hasNext()) {
            MapPoint point = (MapPoint) it.next();
            LocalizationSdk.session.outputStream.writeInt(point.time);
            LocalizationSdk.session.outputStream.writeFloat(point.xCoord);
            LocalizationSdk.session.outputStream.writeFloat(point.yCoord);
            LocalizationSdk.session.outputStream.writeByte(point.floorOffset);
        }
        LocalizationSdk.session.outputStream.writeInt(payload.length);
        LocalizationSdk.session.outputStream.write(payload);
        int result = LocalizationSdk.session.awaitResponse(147, LocalizationSdk.session.getSequence());
        try {
            ProgressCallback callback;
            SelroLixError error;

            if (result == 3) {
                callback = state.progressListener;
                error = new SelroLixError(SelroLixError.MAP_LINES_NOT_FOUND);
            } else if (result == 2) {
                callback = state.progressListener;
                error = new SelroLixError(SelroLixError.MAP_LINES_DENIED);
            } else if (result != 85) {
                throw new LocalizerException();
            } else {
                // The next upload starts from inside this try on the same thread, so the chain
                // goes one call deeper per entry, and an exception thrown later in the chain is
                // also reported here as CONNECTION_ERROR.
                data.id = LocalizationSdk.toHex16(LocalizationSdk.session.inputStream.readLong());
                data.file.delete();
                data.file = null;
                data.local = false;
                syncNextData(state);
                return;
            }
            callback.onError(error);
        } catch (Exception e) {
            state.progressListener.onError(new SelroLixError(SelroLixError.CONNECTION_ERROR));
        }
    }

    /**
     * Parses the reply to request 144 or 152 into new entries tagged with the requested lineId. A
     * 144 entry is a MapDataPoint when it has exactly one point and a MapDataLine otherwise; a 152
     * entry is a MapDataPath with a description, and its points also carry a floor byte. Point
     * times are not sent and stay 0. Entries join list only after the whole reply has been parsed,
     * so a read failure adds none of them.
     */
    private void readReceivedData(String lineId, int statusCode, int requestType, ArrayList<MapData> list,
            ReceiveCallback callback, int progressBase) throws Exception {
        if (statusCode != 85) {
            throw new LocalizerException();
        }
        int count = LocalizationSdk.session.inputStream.readInt();
        // Progress runs from progressBase to progressBase + 8 out of 16, so request 144 covers 0
        // to 50% and request 152 covers 50 to 100%. Example: count 4 gives total 0.5; at j = 2
        // request 152 reports (8 + 4) / 16, which is 75%. A count of 0 never enters the loop, so
        // the zero total is never divided by.
        float total = count / 8.0F;
        MapData[] mapArr = new MapData[count];
        for (int j = 0; j < count; j++) {
            short pointCount;
            if (requestType == 144) {
                String id = LocalizationSdk.toHex16(LocalizationSdk.session.inputStream.readLong());
                pointCount = LocalizationSdk.session.inputStream.readShort();
                if (pointCount == 1) {
                    mapArr[j] = new MapDataPoint();
                } else {
                    mapArr[j] = new MapDataLine();
                }
                mapArr[j].id = id;
            } else {
                mapArr[j] = new MapDataPath();
                mapArr[j].id = LocalizationSdk.toHex16(LocalizationSdk.session.inputStream.readLong());
                ((MapDataPath) mapArr[j]).description = LocalizationSdk.session.inputStream.readUTF();
                pointCount = LocalizationSdk.session.inputStream.readShort();
            }
            mapArr[j].hexId = lineId;
            mapArr[j].local = false;
            for (int k = 0; k < pointCount; k++) {
                MapPoint point = new MapPoint();
                point.xCoord = LocalizationSdk.session.inputStream.readFloat();
                point.yCoord = LocalizationSdk.session.inputStream.readFloat();
                if (requestType == 152) {
                    point.floorOffset = LocalizationSdk.session.inputStream.readByte();
                }
                mapArr[j].points.add(point);
            }
            callback.onProgress((int) ((progressBase + j / total) / 16.0F * 100.0F));
        }
        list.addAll(Arrays.asList(mapArr));
    }

    /**
     * Sends every device entry as address then key under request 149 with a short count. An empty
     * collection sends nothing and reports status 85, so the caller takes its success branch;
     * either way the callback runs on this thread before returning.
     */
    private static void uploadDeviceEntries(Collection<BleScanner.DeviceEntry> entries,
            ServerConnection.ResponseCallback callback) throws Exception {
        int entryCode;
        if (entries.size() == 0) {
            entryCode = 85;
        } else {
            LocalizationSdk.session.outputStream.writeByte(149);
            LocalizationSdk.session.outputStream.writeInt(LocalizationSdk.session.getSequence());
            LocalizationSdk.session.outputStream.writeShort(entries.size());
            for (BleScanner.DeviceEntry entry : entries) {
                LocalizationSdk.session.outputStream.writeUTF(entry.address);
                LocalizationSdk.session.outputStream.writeUTF(entry.key);
            }
            entryCode = LocalizationSdk.session.awaitResponse(149, LocalizationSdk.session.getSequence());
        }
        callback.onResponse(entryCode, null);
    }

    /**
     * Same scheme as uploadDeviceEntries for request 148, sending BSSID, SSID and frequency for
     * each access point; an empty list reports 85 without any request.
     */
    private static void uploadAccessPoints(Collection<WifiScanner.ApInfo> apList,
            ServerConnection.ResponseCallback callback) throws Exception {
        int apCode;
        if (apList.size() == 0) {
            apCode = 85;
        } else {
            LocalizationSdk.session.outputStream.writeByte(148);
            LocalizationSdk.session.outputStream.writeInt(LocalizationSdk.session.getSequence());
            LocalizationSdk.session.outputStream.writeShort(apList.size());
            for (WifiScanner.ApInfo ap : apList) {
                LocalizationSdk.session.outputStream.writeUTF(ap.bssid);
                LocalizationSdk.session.outputStream.writeUTF(ap.ssid);
                LocalizationSdk.session.outputStream.writeInt(ap.frequency);
            }
            apCode = LocalizationSdk.session.awaitResponse(148, LocalizationSdk.session.getSequence());
        }
        callback.onResponse(apCode, null);
    }

    /**
     * Drops each point whose x and y equal those of the point just before it in the original
     * order. The loop walks a clone so removals don't disturb iteration, and remove(Object)
     * matches by identity because MapPoint doesn't override equals. Example: (0,0), (0,0), (0,0),
     * (1,1) becomes (0,0), (1,1). Lists of one or two points are left as they are, and NaN
     * coordinates never compare equal.
     */
    private static void removeDuplicatePoints(ArrayList<MapPoint> arr) {
        MapPoint last;
        if (arr.size() > 2) {
            last = null;
            for (MapPoint point : (ArrayList<MapPoint>) arr.clone()) {
                if (last != null && point.xCoord == last.xCoord && point.yCoord == last.yCoord) {
                    arr.remove(point);
                }
                last = point;
            }
        }
    }

    /**
     * Reads the payload saveData stored by skipping the header before it; returns null when the
     * entry is not local or has no file. The skip must match saveData's layout exactly, or readInt
     * would take a wrong length.
     */
    private static byte[] readPayload(MapData data) throws IOException {
        DataInputStream stream;
        if (!data.local || data.file == null) {
            return null;
        }
        stream = new DataInputStream(new FileInputStream(data.file));
        try {
        int headerLength;
        if (data.getDataType() == MapData.PATH) {
            // The path header is the type byte (1), the UTF length prefix (2), the description,
            // the point count (2), and 13 bytes per point (int time, two floats, floor byte).
            // The type byte and description are read here; the rest is skipped below.
            stream.readByte();
            stream.readUTF();
            headerLength = 2 + data.points.size() * 13;
        } else {
            // For lines and points the header is the type byte (1), point count (2) and 13 bytes
            // per point; the added 2 below is the attitude count. Example: 5 points and 2
            // attitudes skip 68 + 2 + 40 + 12 = 122 bytes.
            headerLength = data.points.size() * 13 + 3;
        }
        headerLength += 2;
        // 20 bytes per attitude (int time plus four floats) and 12 for startTime, duration and
        // timestamp come before the payload length.
        stream.skipBytes(headerLength + data.attitudes.size() * 20 + 12);
        byte[] buffer = new byte[stream.readInt()];
        stream.readFully(buffer);
        return buffer;
        } finally {
            stream.close();
        }
    }

    private void resetCounters() {
        btleCount = 0;
        wifiCount = 0;
        arcoreCount = 0;
        rttCount = 0;
        pressureCount = 0;
    }

    /**
     * Writes the entry to a new file in LocalizationSdk.dataDir and marks it local. Layout: type byte,
     * description (paths only), points (x, y, time, floor), attitudes, startTime, duration,
     * timestamp, payload length, payload.
     */
    final void saveData(MapData data) throws IOException {
        // Loads existing files before the first save so this entry is counted on top of them in
        // localCount and dataList.
        if (!listLoaded) {
            dataList.clear();
            loadFiles(null, dataList);
        }
        // The name is "gipsmap_", local time to the second, "_", hexId and ".mapdata"; loadFiles
        // recovers hexId as the text between the last underscore and the last dot, so a hexId
        // holding either character would come back changed.
        File file = new File(LocalizationSdk.dataDir + "gipsmap_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + "_" + data.hexId + ".mapdata");
        DataOutputStream stream = new DataOutputStream(new FileOutputStream(file));
        try {
        stream.writeByte(data.getDataType());
        if (data.getDataType() == MapData.PATH) {
            stream.writeUTF(((MapDataPath) data).description);
        }
        // Duplicates are removed before the count is written so the count matches the points that
        // follow; this also changes data.points in memory.
        removeDuplicatePoints(data.points);
        stream.writeShort(data.points.size());
        Iterator it = data.points.iterator();
        while (it.hasNext()) {
            MapPoint point = (MapPoint) it.next();
            stream.writeFloat(point.xCoord);
            stream.writeFloat(point.yCoord);
            stream.writeInt(point.time);
            stream.writeByte(point.floorOffset);
        }
        stream.writeShort(data.attitudes.size());
        for (Attitude attitude : data.attitudes) {
            stream.writeInt(attitude.getTimestamp());
            stream.writeFloat(attitude.getX());
            stream.writeFloat(attitude.getY());
            stream.writeFloat(attitude.getZ());
            stream.writeFloat(attitude.getW());
        }
        // Lines (type 0) with at least one attitude and more than two points use compressTrace;
        // every other entry uses compressBuffer. syncNextData makes the same split when it picks
        // line type 10 or 2/6.
        byte[] payload = (data.attitudes.size() <= 0 || data.points.size() <= 2 || data.getDataType() != 0) ? data.encoder.compressBuffer() : data.encoder.compressTrace(data.points, data.attitudes);
        stream.writeInt(data.startTime);
        stream.writeInt(data.duration);
        // Stored as whole seconds since the epoch in an int; uploads subtract it from the current
        // time to send the age.
        data.timestamp = (int) (System.currentTimeMillis() / 1000);
        stream.writeInt(data.timestamp);
        stream.writeInt(payload.length);
        stream.write(payload);
        stream.flush();
        } finally {
            stream.close();
        }
        data.encoder.close();
        data.encoder = null;
        data.file = file;
        data.local = true;
        // MapData doesn't override equals, so this is an identity check that keeps a second save
        // of the same object from counting twice.
        if (!dataList.contains(data)) {
            dataList.add(data);
            localCount++;
        }
    }

    /**
     * Uploads the next local entry of state.iterator. The loop skips non-local entries, removes
     * local entries whose file is gone, and stops at a local entry with a file, at a null entry or
     * at the end. Lines and points are sent here as request 145; paths go to uploadPath. After a
     * success the method calls itself for the next entry, and when nothing remains it calls
     * progressListener.onCompleted, which uploads the radio lists.
     */
    final void syncNextData(SyncState state) throws Exception {
        MapData data;
        while (true) {
            data = null;
            if (!state.iterator.hasNext()) {
                break;
            }
            data = state.iterator.next();
            if (data == null || data.local && data.file.exists()) {
                break;
            }
            if (data.local && !data.file.exists()) {
                state.iterator.remove();
            }
        }
        if (data != null && data.local) {
            int result;
            MapData mapData = data;
            // The step is counted and localCount lowered before sending, so both move on even if
            // this upload fails.
            state.progress++;
            state.progressListener.onProgress((int) ((state.progress / state.total) * 100.0f));
            if (localCount > 0) {
                localCount--;
            }
            switch (mapData.getDataType()) {
                case MapData.LINE:
                case MapData.POINT:
                    LocalizationSdk.session.outputStream.writeByte(145);
                    LocalizationSdk.session.outputStream.writeInt(LocalizationSdk.session.getSequence());
                    LocalizationSdk.session.outputStream.writeLong(new BigInteger(mapData.hexId, 16).longValue());
                    LocalizationSdk.session.outputStream.writeInt((int) (System.currentTimeMillis() / 1000 - mapData.timestamp));
                    LocalizationSdk.session.outputStream.writeShort(mapData.points.size());
                    for (int i = 0; i < mapData.points.size(); i++) {
                        LocalizationSdk.session.outputStream.writeFloat(mapData.points.get(i).xCoord);
                        LocalizationSdk.session.outputStream.writeFloat(mapData.points.get(i).yCoord);
                    }
                    byte lineType;
                    byte[] lineData = readPayload(mapData);
                    // The length covers the type short (2), startTime (4), duration (4) and
                    // payload length (4), which total 14, plus the payload; for example, a
                    // 500-byte payload gives 514.
                    int length = lineData.length + 14;
                    LocalizationSdk.session.outputStream.writeInt(length);
                    // Type 10 needs attitudes and more than two points; otherwise one point gives
                    // 6 and any other count 2. Examples: 4 points with 3 attitudes give 10, 2
                    // points with attitudes give 2, 1 point gives 6.
                    if (mapData.attitudes.size() <= 0 || mapData.points.size() <= 2) {
                        lineType = mapData.points.size() == 1 ? (byte) 6 : (byte) 2;
                    } else {
                        lineType = (byte) 10;
                    }
                    LocalizationSdk.session.outputStream.writeShort(lineType);
                    LocalizationSdk.session.outputStream.writeInt(mapData.startTime);
                    LocalizationSdk.session.outputStream.writeInt(mapData.duration);
                    LocalizationSdk.session.outputStream.writeInt(lineData.length);
                    LocalizationSdk.session.outputStream.write(lineData);
                    result = LocalizationSdk.session.awaitResponse(145, LocalizationSdk.session.getSequence());
                    break;
                case MapData.PATH:
                    uploadPath((MapDataPath) mapData, state);
                    return;
                default:
                    return;
            }
            try {
                ProgressCallback callback;
                SelroLixError error;
                // Status 3 gives MAP_LINES_NOT_FOUND, 2 gives MAP_LINES_DENIED, and any other
                // status except 85 is thrown and reported as CONNECTION_ERROR; each of these ends
                // the run.
                if (result == 3) {
                    callback = state.progressListener;
                    error = new SelroLixError(SelroLixError.MAP_LINES_NOT_FOUND);
                } else if (result == 2) {
                    callback = state.progressListener;
                    error = new SelroLixError(SelroLixError.MAP_LINES_DENIED);
                } else if (result != 85) {
                    throw new LocalizerException();
                } else {
                    // On success the file is deleted and the entry becomes remote before the
                    // recursive call moves to the next one.
                    mapData.id = LocalizationSdk.toHex16(LocalizationSdk.session.inputStream.readLong());
                    mapData.file.delete();
                    mapData.local = false;
                    syncNextData(state);
                    return;
                }
                callback.onError(error);
                return;
            } catch (Exception e) {
                state.progressListener.onError(new SelroLixError(SelroLixError.CONNECTION_ERROR));
            }
        } else {
            // Reached when the iterator is exhausted or yields a null entry.
            state.progressListener.onCompleted();
        }
    }

    /**
     * Adds an entry for each data file (all of them, or only those for lineId), in
     * LocalizationSdk.fileAgeComparator order, then sets listLoaded. A null list does nothing.
     */
    final void loadFiles(String lineId, ArrayList<MapData> list) throws IOException {
        if (list == null) {
            return;
        }
        if (lineId == null) {
            // With a null lineId every data file matches; otherwise only names ending in "_" +
            // lineId + ".mapdata".
            fileSuffix = ".mapdata";
        } else {
            fileSuffix = "_" + lineId + ".mapdata";
        }
        File[] files = new File(LocalizationSdk.dataDir).listFiles(new FilenameFilter() {
            @Override
            public final boolean accept(File dir, String fileName) {
                return fileName.endsWith(Mapper.fileSuffix);
            }
        });
        // Reset before listing, so after this call localCount counts only the files parsed here,
        // and it stays 0 when the directory can't be listed.
        localCount = 0;
        if (files == null) {
            return;
        }
        Arrays.sort(files, LocalizationSdk.fileAgeComparator);
        for (File file : files) {
            DataInputStream stream = null;
            try {
                stream = new DataInputStream(new FileInputStream(file));
                String fileName = file.getName();
                // Example: a file named "gipsmap_T_ab12.mapdata" gives hexId "ab12".
                String hexId = fileName.substring(fileName.lastIndexOf("_") + 1, fileName.lastIndexOf("."));
                MapData data;
                short pointCount;
                // Paths store a description before the point count. Other entries are rebuilt from
                // the point count alone, so an entry saved as a MapDataPoint with several points
                // reloads as a MapDataLine.
                if (stream.readByte() == MapData.PATH) {
                    data = new MapDataPath();
                    ((MapDataPath) data).description = stream.readUTF();
                    pointCount = stream.readShort();
                } else {
                    pointCount = stream.readShort();
                    if (pointCount == 1) {
                        data = new MapDataPoint();
                    } else {
                        data = new MapDataLine();
                    }
                }
                data.hexId = hexId;
                data.local = true;
                data.file = file;
                for (int i = 0; i < pointCount; i++) {
                    MapPoint point = new MapPoint();
                    point.xCoord = stream.readFloat();
                    point.yCoord = stream.readFloat();
                    point.time = stream.readInt();
                    point.floorOffset = stream.readByte();
                    data.points.add(point);
                }
                int attitudeCount = stream.readShort();
                for (int i = 0; i < attitudeCount; i++) {
                    data.attitudes.add(new Attitude(stream.readInt(), stream.readFloat(), stream.readFloat(), stream.readFloat(), stream.readFloat()));
                }
                // The payload length and payload that follow are not read here; readPayload reads
                // them from the file when the entry is uploaded.
                data.startTime = stream.readInt();
                data.duration = stream.readInt();
                data.timestamp = stream.readInt();
                stream.close();
                list.add(data);
                localCount++;
            } catch (Exception e) {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
                // Any read failure, for example a truncated file, closes the stream and deletes
                // the file, so that entry is dropped for good.
                file.delete();
            }
        }
        listLoaded = true;
    }

    public void addAttitude(float xz, float x, float y, float w) {
        // Uses the sensor log's current elapsed time as the attitude time.
        addAttitude(xz, x, y, w, LocalizationSdk.sensorLog.elapsedTime);
    }

    public void addAttitude(float xt, float x, float y, float yt, int timestamp) {
        // Attitudes later than the last sensor sample (current.duration) are dropped silently, as
        // are calls with no current entry. The arguments are passed to Attitude as timestamp, xt,
        // x, y, yt.
        if (current != null && current.attitudes != null && timestamp <= current.duration) {
            current.attitudes.add(new Attitude(timestamp, xt, x, y, yt));
        }
    }

    public void addPosition(float xz, float x) {
        // Uses the sensor log's current elapsed time as the point time.
        addPosition(xz, x, LocalizationSdk.sensorLog.elapsedTime);
    }

    public void addPosition(float xt, float x, int timestamp) {
        // Same cut-off as addAttitude: a point later than current.duration, or a call with no
        // current entry, adds nothing; floorOffset is always 0 here.
        if (current != null && current.points != null && timestamp <= current.duration) {
            MapPoint point = new MapPoint();
            point.xCoord = xt;
            point.yCoord = x;
            point.time = timestamp;
            point.floorOffset = 0;
            current.points.add(point);
        }
    }

    /**
     * Starts a line: a new MapDataLine whose first point is (xy, x) at time 0, with counters
     * reset, the listener registered with sensorFlags | 7 and the sensors started. startMoving can
     * later move startTime. endpointMarked is not touched here.
     */
    public synchronized void beginAcquisition(String batchId, float xy, float x) {
        LocalizationSdk.setState(LocalizationSdk.Mode.LINE_ACQUISITION);
        current = new MapDataLine();
        current.startTime = 0;
        current.hexId = batchId;
        MapPoint zeroPoint = new MapPoint();
        zeroPoint.xCoord = xy;
        zeroPoint.yCoord = x;
        current.points.add(zeroPoint);
        resetCounters();
        // The device id is set before the listener is added so that the recorder sees it before
        // any sample arrives.
        LocalizationSdk.sensorLog.setDeviceId(RecordingReplayer.sensorModel, true);
        LocalizationSdk.sensorLog.addListener(listener, sensorFlags | 7);
        startCellSensors();
        startLocationSensors();
        registerLocationListener();
        registerNmeaListener();
        acquisitionStopped = false;
    }

    /**
     * Starts a path the same way as beginAcquisition, with a MapDataPath and its first point at
     * floor 0, and clears endpointMarked so that endTestPath requires a new markEndpoint.
     */
    public synchronized void beginTestPath(String batchId, float xy, float x) {
        LocalizationSdk.setState(LocalizationSdk.Mode.PATH_ACQUISITION);
        current = new MapDataPath();
        current.hexId = batchId;
        current.startTime = 0;
        MapPoint zeroPoint = new MapPoint();
        zeroPoint.xCoord = xy;
        zeroPoint.yCoord = x;
        zeroPoint.time = current.startTime;
        zeroPoint.floorOffset = 0;
        current.points.add(zeroPoint);
        resetCounters();
        LocalizationSdk.sensorLog.setDeviceId(RecordingReplayer.sensorModel, true);
        LocalizationSdk.sensorLog.addListener(listener, sensorFlags | 7);
        registerLocationListener();
        registerNmeaListener();
        startCellSensors();
        startLocationSensors();
        endpointMarked = false;
    }

    /**
     * Drops the acquisition without saving it. Sensors are released only if stopLineAcquisition
     * has not already released them; current keeps its closed encoder.
     */
    public synchronized void cancelAcquisition() {
        LocalizationSdk.setState(LocalizationSdk.Mode.IDLE);
        if (!acquisitionStopped) {
            LocalizationSdk.sensorLog.removeListener(listener);
            stopCellSensors();
            stopLocationSensors();
            unregisterLocationListener();
            unregisterNmeaListener();
            current.encoder.close();
        }
        acquisitionStopped = false;
    }

    /**
     * After markEndpoint the sensors and encoder are already released, so only the state and the
     * encoder reference are reset; before it, the full cancel runs and the NMEA listener is also
     * removed from positionLog.
     */
    public synchronized void cancelTestPath() {
        if (endpointMarked) {
            LocalizationSdk.setState(LocalizationSdk.Mode.IDLE);
            current.encoder = null;
        } else {
            cancelAcquisition();
            LocalizationSdk.positionLog.removeNmeaListener(listener);
        }
    }

    /**
     * Releases all sensors, then needs current.duration above 2000: at 2000 or less it throws and
     * nothing is saved, for example at 1500, while 2500 passes. The entry is copied into a
     * MapDataPoint without its attitudes, saved on this thread, and the radio cache is merged on
     * another thread.
     */
    public synchronized MapData endAcquisition() throws IOException {
        LocalizationSdk.setState(LocalizationSdk.Mode.IDLE);
        LocalizationSdk.sensorLog.removeListener(listener);
        stopCellSensors();
        stopLocationSensors();
        unregisterLocationListener();
        unregisterNmeaListener();
        current.encoder.close();
        if (current.duration <= 2000) {
            LocalizationSdk.state = LocalizationSdk.Mode.IDLE;
            throw new UnexpectedException();
        }
        MapDataPoint newData = new MapDataPoint();
        newData.id = current.id;
        newData.hexId = current.hexId;
        newData.local = current.local;
        newData.points = current.points;
        newData.encoder = current.encoder;
        newData.startTime = current.startTime;
        newData.duration = current.duration;
        newData.file = current.file;
        newData.timestamp = current.timestamp;
        current = newData;
        saveData(newData);
        persistInBackground();
        return newData;
    }

    /**
     * Ends a line, either after stopLineAcquisition or directly. The duration check here throws
     * only below 2000, so exactly 2000 passes, unlike endAcquisition(). The final point (xy, x)
     * gets time current.duration; saving and the radio cache merge run on a new thread, so the
     * returned entry may not yet have its file or local flag set.
     */
    public synchronized MapData endAcquisition(final float xy, final float x) throws Exception {
        if (acquisitionStopped || this.current == null) {
            LocalizationSdk.setState(LocalizationSdk.Mode.IDLE);
        } else {
            if (this.current.duration < 2000) {
                LocalizationSdk.state = LocalizationSdk.Mode.IDLE;
                throw new UnexpectedException();
            }
            LocalizationSdk.setState(LocalizationSdk.Mode.IDLE);
            LocalizationSdk.sensorLog.removeListener(this.listener);
            stopCellSensors();
            stopLocationSensors();
            unregisterLocationListener();
            unregisterNmeaListener();
            this.current.encoder.close();
        }
        acquisitionStopped = false;
        if (this.current == null) {
            // Reached when there is no current entry even though the state has already been set to
            // IDLE above.
            throw new AcquisitionNotBeganException();
        }
        MapPoint point = new MapPoint();
        point.xCoord = xy;
        point.yCoord = x;
        point.time = this.current.duration;
        this.current.points.add(point);
        final MapData data = this.current;
        new Thread(new Runnable() {
            @Override
            public final void run() {
                try {
                    Mapper.this.saveData(data);
                    updateRadioCache();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        return this.current;
    }

    /**
     * Requires markEndpoint to have succeeded first; the description is set and the file is
     * written on the calling thread, and only the radio cache merge runs in the background.
     */
    public synchronized MapData endTestPath(String description) throws Exception {
        if (!endpointMarked) {
            throw new UnexpectedException();
        }
        LocalizationSdk.setState(LocalizationSdk.Mode.IDLE);
        ((MapDataPath) this.current).description = description;
        saveData(this.current);
        persistInBackground();
        return this.current;
    }

    public AcquisitionInfo getAcquisitionInfo() {
        return acquisitionInfo;
    }

    /**
     * Adds an intermediate point to a path at current.duration. The state is read under the
     * LocalizationSdk class lock, and the point is refused until a sensor sample newer than
     * startTime has arrived. Example: startTime 0 and no sample yet leave duration 0, so it
     * throws.
     */
    public synchronized void markCheckpoint(float xy, float x, byte z) {
        synchronized (LocalizationSdk.class) {
            if (LocalizationSdk.state != LocalizationSdk.Mode.PATH_ACQUISITION) {
                throw new AcquisitionNotBeganException();
            }
        }
        if (current.duration <= current.startTime) {
            throw new UnexpectedException();
        } else {
            MapPoint point = new MapPoint();
            point.xCoord = xy;
            point.yCoord = x;
            point.time = current.duration;
            point.floorOffset = z;
            current.points.add(point);
        }
    }

    /**
     * Runs once per path: it releases the sensors and closes the encoder, then adds the last point
     * at current.duration. The duration check comes after the release, so on failure the sensors
     * stay released, the state becomes IDLE and no point is added.
     */
    public synchronized void markEndpoint(float xy, float x, byte z) {
        if (!endpointMarked) {
            synchronized (LocalizationSdk.class) {
                if (LocalizationSdk.state != LocalizationSdk.Mode.PATH_ACQUISITION) {
                    throw new AcquisitionNotBeganException();
                }
            }
            LocalizationSdk.sensorLog.removeListener(listener);
            stopCellSensors();
            stopLocationSensors();
            unregisterLocationListener();
            unregisterNmeaListener();
            current.encoder.close();
            if (current.duration <= current.startTime) {
                LocalizationSdk.state = LocalizationSdk.Mode.IDLE;
                throw new UnexpectedException();
            }
            MapPoint point = new MapPoint();
            point.xCoord = xy;
            point.yCoord = x;
            point.time = current.duration;
            point.floorOffset = z;
            current.points.add(point);
            endpointMarked = true;
        }
    }

    /**
     * A local entry with a file is deleted on the device only, with no request, and onDeleted is
     * posted to the main thread. Any other entry is deleted on the server with request 146 using
     * its server id, and it is removed from dataList only on status 85. Null data or a null
     * callback does nothing.
     */
    public void requestDelete(MapData data, final DeleteCallback callback) {
        if (data != null && callback != null) {
            final MapData localData = data;
            if (data.isLocal() && data.file != null) {
                data.file.delete();
                data.file = null;
                if (localCount > 0) {
                    localCount--;
                }
                dataList.remove(data);
                LocalizationSdk.runOnMainThread(new Runnable() {
                    @Override
                    public final void run() {
                        callback.onDeleted();
                    }
                });
                return;
            }
            // Any exception in this block, including from checkCode, is reported through
            // mapErrorCode with the last status seen.
            LocalizationSdk.session.connectAsync(true, new ServerConnection.ResponseCallback() {
                @Override
                public final void onResponse(int statusCode, Object object) {
                    try {
                        LocalizationSdk.checkCode(statusCode);
                        LocalizationSdk.session.outputStream.writeByte(146);
                        LocalizationSdk.session.outputStream.writeInt(LocalizationSdk.session.getSequence());
                        LocalizationSdk.session.outputStream.writeLong(new BigInteger(localData.id, 16).longValue());
                        statusCode = LocalizationSdk.session.awaitResponse(146, LocalizationSdk.session.getSequence());
                        LocalizationSdk.checkCode(statusCode);
                        final int result = statusCode;
                        LocalizationSdk.runOnMainThread(new Runnable() {
                            @Override
                            public final void run() {
                                try {
                                    DeleteCallback target;
                                    SelroLixError error;

                                    if (result == 3) {
                                        target = callback;
                                        error = new SelroLixError(SelroLixError.MAP_LINES_NOT_FOUND);
                                    } else if (result == 2) {
                                        target = callback;
                                        error = new SelroLixError(SelroLixError.MAP_LINES_DENIED);
                                    } else if (result != 85) {
                                        throw new LocalizerException();
                                    } else {
                                        dataList.remove(localData);
                                        callback.onDeleted();
                                        return;
                                    }
                                    target.onError(error);
                                } catch (Exception e) {
                                    callback.onError(new SelroLixError(SelroLixError.CONNECTION_ERROR));
                                }
                            }
                        });
                        // The session is stopped right after the result is posted; the posted
                        // runnable uses only the result and the callback.
                        LocalizationSdk.stopSession();
                    } catch (Exception e) {
                        LocalizationSdk.stopSession();
                        final int result = statusCode;
                        LocalizationSdk.runOnMainThread(new Runnable() {
                            @Override
                            public final void run() {
                                callback.onError(LocalizationSdk.session.mapErrorCode(result));
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Synchronizes first, then sends request 150 for id. finalizing stays true through the sync,
     * so its paths skip LocalizationSdk.stopSession, and it is cleared on every exit of this request. Status
     * 4 maps to error 17 and any other non-85 status to error 4.
     */
    public void requestFinalize(final String id, final ProgressCallback callback) {
        if (id != null && callback != null) {
            finalizing = true;
            // finalizing is set before synchronization starts so that its exits leave the session
            // open for request 150.
            requestSynchronize(new ProgressCallback() {
                @Override
                public final void onCompleted() {
                    // The connect status is not checked; if writing request 150 throws, the catch
                    // reports CONNECTION_ERROR.
                    LocalizationSdk.session.connectAsync(true, new ServerConnection.ResponseCallback() {
                        @Override
                        public final void onResponse(int statusCode, Object object) {
                            try {
                                LocalizationSdk.session.outputStream.writeByte(150);
                                LocalizationSdk.session.outputStream.writeInt(LocalizationSdk.session.getSequence());
                                LocalizationSdk.session.outputStream.writeLong(new BigInteger(id, 16).longValue());
                                statusCode = LocalizationSdk.session.awaitResponse(150, LocalizationSdk.session.getSequence());
                                LocalizationSdk.stopSession();
                                final int result = statusCode;
                                LocalizationSdk.runOnMainThread(new Runnable() {
                                    @Override
                                    public final void run() {
                                        finalizing = false;
                                        if (result == 4) {
                                            callback.onError(new SelroLixError(SelroLixError.NOT_READY));
                                        } else if (result != 85) {
                                            callback.onError(new SelroLixError(SelroLixError.CONNECTION_ERROR));
                                        } else {
                                            callback.onCompleted();
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                finalizing = false;
                                LocalizationSdk.stopSession();
                                LocalizationSdk.runOnMainThread(new Runnable() {
                                    @Override
                                    public final void run() {
                                        callback.onError(new SelroLixError(SelroLixError.CONNECTION_ERROR));
                                    }
                                });
                            }
                        }
                    });
                }

                @Override
                public final void onError(SelroLixError error) {
                    // SyncState has already skipped stopSession by the time this runs, because
                    // finalizing was still true then.
                    finalizing = false;
                    callback.onError(error);
                }

                @Override
                public final void onProgress(int i) {
                    callback.onProgress(i);
                }
            });
        }
    }

    /**
     * Replaces dataList with this id's entries: lines and points from request 144 (0 to 50%
     * progress), paths from request 152 (50 to 100%), then local files for the id through
     * loadFiles, which sets listLoaded again. The caller gets a clone on the main thread, so later
     * changes to dataList don't reach it. On failure dataList keeps whatever had been read so far.
     */
    public void requestReceive(final String id, final ReceiveCallback callback) {
        if (callback != null && id != null) {
            LocalizationSdk.session.connectAsync(true, new ServerConnection.ResponseCallback() {
                @Override
                public final void onResponse(int statusCode, Object value) {
                    try {
                        LocalizationSdk.checkCode(statusCode);
                        dataList.clear();
                        listLoaded = false;
                        LocalizationSdk.session.outputStream.writeByte(144);
                        LocalizationSdk.session.outputStream.writeInt(LocalizationSdk.session.getSequence());
                        LocalizationSdk.session.outputStream.writeLong(new BigInteger(id, 16).longValue());
                        statusCode = LocalizationSdk.session.awaitResponse(144, LocalizationSdk.session.getSequence());
                        readReceivedData(id, statusCode, 144, dataList, callback, 0);
                        LocalizationSdk.session.outputStream.writeByte(152);
                        LocalizationSdk.session.outputStream.writeInt(LocalizationSdk.session.getSequence());
                        LocalizationSdk.session.outputStream.writeLong(new BigInteger(id, 16).longValue());
                        statusCode = LocalizationSdk.session.awaitResponse(152, LocalizationSdk.session.getSequence());
                        readReceivedData(id, statusCode, 152, dataList, callback, 8);
                        loadFiles(id, dataList);
                        LocalizationSdk.stopSession();
                        final ArrayList<MapData> retrievedData = (ArrayList<MapData>) dataList.clone();
                        LocalizationSdk.runOnMainThread(new Runnable() {
                            @Override
                            public final void run() {
                                callback.onReceive(retrievedData);
                            }
                        });
                    } catch (Exception e) {
                        LocalizationSdk.stopSession();
                        final int result = statusCode;
                        LocalizationSdk.runOnMainThread(new Runnable() {
                            @Override
                            public final void run() {
                                callback.onError(LocalizationSdk.session.mapErrorCode(result));
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Uploads every local entry and then the radio lists through SyncState; a null callback does
     * nothing. Entries are uploaded one after another on the thread that runs the connect
     * response.
     */
    public void requestSynchronize(final ProgressCallback callback) {
        if (callback != null) {
            final SyncState state = new SyncState();
            state.callback = callback;
            LocalizationSdk.session.connectAsync(true, new ServerConnection.ResponseCallback() {
                @Override
                public final void onResponse(int statusCode, Object value) {
                    try {
                        LocalizationSdk.checkCode(statusCode);
                        loadFiles(null, dataList);
                        state.list = dataList;
                        state.progress = 0.0f;
                        // Two extra steps are added for the access point and device uploads that
                        // follow the entries; for example, 2 local files give total 4.
                        state.total = (float) (localCount + 2);
                        state.iterator = state.list.iterator();
                        // The calibration manager's pendingSync is cleared and it receives the
                        // same state before any entry is uploaded.
                        SelroLix.getCalibrationManager().pendingSync = null;
                        SelroLix.getCalibrationManager().processFiles(state);
                        syncNextData(state);
                    } catch (Exception ignored) {
                        if (!finalizing) {
                            LocalizationSdk.stopSession();
                        }
                        final int result = statusCode;
                        LocalizationSdk.runOnMainThread(new Runnable() {
                            @Override
                            public final void run() {
                                callback.onError(LocalizationSdk.session.mapErrorCode(result));
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Only during a line acquisition: it sets startTime to the current elapsed time, and
     * stopLineAcquisition then needs a sensor sample after it.
     */
    public void startMoving() {
        if (current != null && LocalizationSdk.state == LocalizationSdk.Mode.LINE_ACQUISITION) {
            current.startTime = LocalizationSdk.sensorLog.elapsedTime;
        }
    }

    /**
     * Releases the sensors and closes the encoder but keeps LINE_ACQUISITION and current, so
     * endAcquisition(float, float) can still add the last point and save. Further calls do nothing
     * until a begin method clears acquisitionStopped; a call before a sensor sample newer than
     * startTime throws.
     */
    public synchronized void stopLineAcquisition() throws Exception {
        if (!acquisitionStopped) {
            synchronized (LocalizationSdk.class) {
                if (LocalizationSdk.state != LocalizationSdk.Mode.LINE_ACQUISITION) {
                    throw new AcquisitionNotBeganException();
                }
            }
            if (current.duration <= current.startTime) {
                throw new UnexpectedException();
            } else {
                LocalizationSdk.sensorLog.removeListener(listener);
                stopCellSensors();
                stopLocationSensors();
                unregisterLocationListener();
                unregisterNmeaListener();
                current.encoder.close();
                acquisitionStopped = true;
            }
        }
    }

    /**
     * Each start helper tests the same bits as its stop helper, so a stop releases what the start
     * acquired as long as sensorFlags doesn't change between them.
     */
    private static void startCellSensors() {
        if ((sensorFlags & 0x80) != 0) {
            LocalizationSdk.sensorLog.acquireCell();
        }
    }

    private static void startLocationSensors() {
        if ((sensorFlags & 0x40) != 0 || (sensorFlags & 0x400) != 0) {
            LocalizationSdk.sensorLog.acquireLocation();
        }
    }

    private static void stopCellSensors() {
        if ((sensorFlags & 0x80) != 0) {
            LocalizationSdk.sensorLog.releaseCell();
        }
    }

    private static void stopLocationSensors() {
        if ((sensorFlags & 0x40) != 0 || (sensorFlags & 0x400) != 0) {
            LocalizationSdk.sensorLog.releaseLocation();
        }
    }

    private void registerLocationListener() {
        if ((sensorFlags & 0x100) != 0) {
            LocalizationSdk.positionLog.addLocationListener(listener);
        }
    }

    private void unregisterLocationListener() {
        if ((sensorFlags & 0x100) != 0) {
            LocalizationSdk.positionLog.removeLocationListener(listener);
        }
    }

    private void registerNmeaListener() {
        if ((sensorFlags & 0x200) != 0) {
            LocalizationSdk.positionLog.addNmeaListener(listener);
        }
    }

    private void unregisterNmeaListener() {
        if ((sensorFlags & 0x200) != 0) {
            LocalizationSdk.positionLog.removeNmeaListener(listener);
        }
    }

    /**
     * Runs the radio cache merge on a new thread so the save methods return without waiting for
     * that file.
     */
    private void persistInBackground() {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                updateRadioCache();
            }
        }).start();
    }

    // Merges the access point and device lists cached on disk into the in-memory lists,
    // then rewrites the cache file with the merged content.
    private static void updateRadioCache() {
        DataInputStream stream = null;
        File file = null;
        try {
            // The cache file is dataDir followed by "gipsmap_.rfdata".
            file = new File(LocalizationSdk.dataDir + "gipsmap_" + ".rfdata");
            if (file.exists()) {
                stream = new DataInputStream(new FileInputStream(file));
                int count = stream.readInt();
                for (int i = 0; i < count; i++) {
                    String bssid = stream.readUTF();
                    String ssid = stream.readUTF();
                    int frequency = stream.readInt();
                    // seenBssids keeps one entry per BSSID; a BSSID already known in memory keeps
                    // its first SSID and frequency, and this file never clears the set, so access
                    // points dropped from apList after upload are not read back from the cache.
                    if (!WifiScanner.seenBssids.contains(bssid)) {
                        WifiScanner.seenBssids.add(bssid);
                        WifiScanner.ApInfo aPInfo = new WifiScanner.ApInfo();
                        aPInfo.bssid = bssid;
                        aPInfo.ssid = ssid;
                        aPInfo.frequency = frequency;
                        WifiScanner.apList.add(aPInfo);
                    }
                }
                count = stream.readInt();
                for (int i = 0; i < count; i++) {
                    // The cache stores key then address, while the upload request sends address
                    // then key; seenKeys removes duplicates by key.
                    String key = stream.readUTF();
                    String address = stream.readUTF();
                    if (!BleScanner.seenKeys.contains(key)) {
                        BleScanner.seenKeys.add(key);
                        BleScanner.DeviceEntry deviceEntry = new BleScanner.DeviceEntry();
                        deviceEntry.key = key;
                        deviceEntry.address = address;
                        BleScanner.entries.add(deviceEntry);
                    }
                }
                stream.close();
            }
        } catch (Exception ignored) {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (file != null) {
                file.delete();
            }
        }
        DataOutputStream out = null;
        try {
            // The rewrite always runs, creating the file if it was missing, and stores the
            // complete current lists, including entries added since the last write.
            out = new DataOutputStream(new FileOutputStream(file));
            out.writeInt(WifiScanner.apList.size());
            for (WifiScanner.ApInfo aPInfo : WifiScanner.apList) {
                out.writeUTF(aPInfo.bssid);
                out.writeUTF(aPInfo.ssid);
                out.writeInt(aPInfo.frequency);
            }
            out.writeInt(BleScanner.entries.size());
            for (BleScanner.DeviceEntry entry : BleScanner.entries) {
                out.writeUTF(entry.key);
                out.writeUTF(entry.address);
            }
            out.close();
        } catch (Exception e) {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            e.printStackTrace();
        }
    }
}
