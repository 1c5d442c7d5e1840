package com.selrolix;

import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.StatFs;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

final class TrackWriter
{
    // Configuration, parsed from the "tracking-on:" value
    static int firstMode;                           // Recording limit (0: no limit, >0: recording allowed until this minute offset)
    static int maxFileAgeMinutes = 10;              // Maximum age of a file
    static int uploadIntervalMinutes = 1;           // Minutes to wait after a failed upload
    static String uploadMode = "a";                 // Upload always ("a"), when charging ("c"), online ("w"), or charging and online ("wc")
    static int storageLimit = 10240;                // Byte limit for stored chunks, or minimum free percentage (<0 for taking space away even if we have to kill the data files)
    static boolean useStoragePercent = false;       // Use percentages instead of absolute storage as storage limit
    static boolean negativeLimit;                   // The value of storage_limit was negative
    static int minDistanceMeters = 20;              // Minimum distance to travel (0 if not to be used)
    static int minSampleInterval = 5;               // Minimum sampling interval in tenths of a second (0 if not to be used)
    static int forceSendSeconds = 60;               // Force sending of data every N seconds
    static int maxChunkAccuracy = 250;              // Maximum approximate record length for a chunk recording
    /**
     * Applies to tags derived from events: empty or "all" accepts any event, otherwise "none"
     * rejects all and only listed tags pass.
     */
    static HashSet<String> allowedTags = new HashSet<String>(); // Accepted tags array
    /**
     * Applies to plain points only: empty accepts any point, a null tag matches the entry
     * "outdoor", and any other tag must be listed.
     */
    static HashSet<String> excludedTags = new HashSet<String>();// Tags recording is limited to ("outdoor" standing for no tag; empty for any)
    // Overall configuration status
    static boolean enabled = false;                 // Whether track writing is activated
    static boolean pending = false;                 // Whether we have received a config but not yet used it

    // Status
    private static HandlerThread workerThread = null;
    private static Handler workerHandler = null;
    private static boolean running = false;                                     // Whether we're currently running
    private static File chunkDir = new File(LocalizationSdk.dataDir);  // Directory where chunks live
    private static ArrayList<File> readyFiles = new ArrayList<File>();          // Chunks completed and ready for upload
    private static ArrayList<File> completeFiles = new ArrayList<File>();       // Chunks completed but not gzipped

    private static TrackWriter instance = null;                                 // Singleton instance of track writer (if session is opened)
    private static long totalBytes = 0;                                         // Total bytes in all chunks ready to upload
    private static long lastFailureTime = 0;                                    // Time of the last failure in upload process (milliseconds since 1970).
                                                                                // Should be checked for decide whether we can start retrying.
    // Things related to the session and chunk currently being written
    private File currentFile;           // The file we're currently writing to
    private DataOutputStream out;       // The output stream we're stuffing chunk data into
    private int sessionStart;           // Session start time (unix timestamp)
    private int chunkId;                // ID of the current chunk (0...N within a session)
    private long lastSentTime;          // Timestamp of the last recorded point (in milliseconds)
    private long lastForcedTime;        // Last forced send time in milliseconds
    private long currentTime;
    private String lastHexId = null;    // Hex ID of the last location/chunk ID
    private String lastTag = null;
    private Location lastLocation;      // Last location send
    private boolean chunkOpen;          // Whether a chunk is currently open
    private boolean sessionOpen;        // Whether a session is open

    private TrackWriter() // Access through TrackWriter.track(...)
    {
        // A session starts only while enabled. Otherwise sessionOpen stays false, logPoint returns
        // false, and the next track() call tries again with a fresh instance.
        if (enabled) {
            sessionStart = (int) (System.currentTimeMillis() / 1000);
            chunkId = 0;
            sessionOpen = true;
            lastLocation = null; // force recording of the next point
            lastFailureTime = 0;
            openNewChunk();
        } else {
            sessionOpen = false;
        }
    }

    //--------------------------------------------------------------------
    // Submit tracking data; if we are not currently recording points, see
    // if the incoming point triggers the beginning of a recording session
    static boolean track(double lat, double lon, String tag, String hexId, String event)
    {
        if (instance == null || !instance.sessionOpen) { // started recording
            instance = new TrackWriter();
        }
        return instance.logPoint(lat, lon, tag, hexId, event);
    }

    //--------------------------------------------------------------------
    // Indicate no more data will be arriving, even if we're recording
    static void endSession()
    {
        if (instance != null && instance.sessionOpen) {
            instance.closeChunk(true);
            instance.sessionOpen = false;
        }
    }

    static boolean canUpload()
    {
        // Example: with uploadIntervalMinutes 1, retries are allowed from 60 s after the failure;
        // integer division turns 59 s into 0 minutes.
        return lastFailureTime == 0 ||
               (System.currentTimeMillis() - lastFailureTime)/60/1000 >= uploadIntervalMinutes;
    }

    // Open a fresh chunk
    private void openNewChunk()
    {
        try {
            // Resetting lastSentTime makes the first record of every chunk carry the full time and
            // ID, so each chunk decodes on its own.
            lastSentTime = 0;
            lastForcedTime = 0;
            lastHexId = null;
            lastTag = null;
            currentFile = new File(LocalizationSdk.dataDir + "Chunk." + sessionStart + "." + chunkId + ".trk");
            out = new DataOutputStream(new FileOutputStream(currentFile));
            chunkOpen = true;
        } catch (Exception e) {
            e.printStackTrace();
            // With chunkOpen false, closeChunk leaves this file alone.
            chunkOpen = false; // didn't work
        }
    }

    // Check to see whether we are charging
    private static final IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    private static boolean isCharging()
    {
        // Registering a null receiver returns the last sticky battery broadcast without
        // subscribing. A missing plugged extra reads as -1, which counts as not charging.
        Intent batteryStatus = LocalizationSdk.appContext.registerReceiver(null, ifilter);
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        return status == BatteryManager.BATTERY_PLUGGED_AC || status == BatteryManager.BATTERY_PLUGGED_USB ||
               status == BatteryManager.BATTERY_PLUGGED_WIRELESS;
    }

    private static void pruneOld(ArrayList<File> files)
    {
        long currentTime = System.currentTimeMillis();
        // The index advances only when a file is kept, since a removal shifts the next file into
        // place.
        for (int i = 0; i < files.size();) {
            File cf = files.get(i);
            long fileTime = cf.lastModified();
            // Example: with maxFileAgeMinutes 10, a file last modified 10 minutes ago, or an empty
            // file, is deleted.
            if ((currentTime - fileTime)/1000/60 >= maxFileAgeMinutes || cf.length() == 0) {
                cf.delete();
                files.remove(i);
            } else {
                i++;
            }
        }
    }

    private static File firstExisting(ArrayList<File> files)
    {
        // Skips list entries whose file is gone from disk; returns null when none remain.
        for (File f : files) {
            if (f.exists()) {
                return f;
            }
        }
        return null;
    }

    //--------------------------------------------------------------------
    // Starting a file uploading/maintenance thread for this session
    static synchronized void start2()
    {
        // The worker thread is created once and reused across stop and start.
        if (workerThread == null) {
            workerThread = new HandlerThread("gipsUploader");
            workerThread.start();
            workerHandler = new Handler(workerThread.getLooper());
        }
        if (!running) {
            running = true;
            // Rebuilds the queues from disk before the first upload attempt.
            loadExisting();
            scheduleUpload(1000);
        }
    }

    //--------------------------------------------------------
    // Stopping a track writing session
    static void stop()
    {
        if (running) {
            // The pending task is removed and the final chunk closed, then running is cleared
            // before one last synchronous run, so any rescheduling from that run posts nothing.
            workerHandler.removeCallbacks(uploadTask);
            endSession();
            running = false;
            uploadTask.run();
        }
    }

    // Get an instance of the track writer
    static TrackWriter getInstance()
    {
        if (instance == null) {
            instance = new TrackWriter();
        }
        return instance;
    }

    // Obtain the next file to upload.
    static File nextUploadFile()
    {
        while (completeFiles.size() > 0) {
            // Removed from the queue before compressing, so a file that fails to gzip is not
            // retried in this loop. It stays on disk as .complete, and trkFilter picks it up at
            // the next start.
            File file;
            synchronized (completeFiles) { file = completeFiles.remove(0); }
            try {
                // Compress it and move it into the upload queue
                File comp = new File(file.getAbsolutePath() + ".ready");
                // The .ready name keeps the Chunk.<session>.<chunk> prefix that the upload parses,
                // and it matches readyFilter.
                LocalizationSdk.gzipFile(file, comp);

                // Remove original
                file.delete();

                // Account for it
                totalBytes += comp.length();
                readyFiles.add(comp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Stored files are deleted for space only when the configured limit was negative.
        if (!hasSpace(0) && negativeLimit) { // storage limit reached
            enforceStorageLimit();
        }
        return firstExisting(readyFiles);
    }

    static void pruneAll()
    {
        synchronized (completeFiles) { pruneOld(completeFiles); }
        pruneOld(readyFiles);
    }


    /*####################################################################
              Private stuff
    ####################################################################*/

    // Write the record to the stream
    private synchronized void writeRecord(double fLat, double fLon, String hexId, String event)
    {
        try {
            // Record layout: a 16-bit header holding the gap since the previous record in
            // hundredths of a second, whose high bit says a flag byte follows. The flag byte
            // selects a new ID (0x0001), ID dropped (0x0002), full timestamp (0x0004) and event
            // string (0x0008).
            short header = (short) 0x8000; // time difference; the high bit announces an extension byte
            short flag = 0;                // extension byte
            // The first record of a chunk starts with a short 1 or 0, then the ID as a long when
            // present, then the full time in milliseconds. Its header is 0 for a point, or 0x8000
            // with flag 0x0008 for an event.
            if (lastSentTime == 0) {
                lastSentTime = currentTime;
                lastForcedTime = lastSentTime;
                if (hexId != null) { // first record carries the ID, if there is one
                    lastHexId = hexId;
                    out.writeShort(1); // ID present
                    // The ID is read as hexadecimal; BigInteger.longValue keeps only the low 64
                    // bits of a longer value.
                    out.writeLong(new BigInteger(hexId, 16).longValue()); // unique id
                } else {
                    lastHexId = null;
                    out.writeShort(0); // no ID
                }
                if (event != null) {
                    flag = 0x0008;
                } else {
                    header = 0;
                }
                out.writeLong(lastSentTime);
            } else { // this isn't the first record
                // Example: 1.5 s after the previous record gives 150. A gap of 32768 or more
                // (327.68 s and up) does not fit in 15 bits, so the header keeps its initial
                // 0x8000 and the full time follows the flag byte.
                long dt64 = (currentTime - lastSentTime)/10; // stored as 100ths of a second
                if (dt64 >= 32768) {
                    flag |= 0x0004; // time difference was too large
                } else {
                    header = (short) dt64;
                }
                if (event != null) { // event being a string
                    header |= 0x8000;
                    flag |= 0x0008;
                }
                if (hexId == null && lastHexId != null) { // no id, used to have an ID
                    header |= 0x8000;
                    flag |= 0x0002;
                } else if (hexId != null && lastHexId == null) { // id, no longer no-ID
                    header |= 0x8000;
                    flag |= 0x0001;
                } else if (hexId != null && lastHexId != null && !hexId.equalsIgnoreCase(lastHexId)) {
                    header |= 0x8000;
                    flag |= 0x0001;
                }
                lastSentTime = currentTime;
            }
            out.writeShort(header);
            if ((header & 0x8000) != 0) { // extended field
                out.writeByte(flag);
                if ((flag & 0x0001) != 0) { // ID update
                    out.writeLong(new BigInteger(hexId, 16).longValue()); // the new ID
                }
                if ((flag & 0x0004) != 0) { // new time given
                    out.writeLong(lastSentTime);
                }
                if ((flag & 0x0008) != 0) { // event (string)
                    out.writeUTF(event);
                }
            }
            // Event records carry the event string instead of coordinates.
            if ((flag & 0x0008) == 0) { // latitude,longitude (only if we're not in event mode)
                // Degrees scaled by 10^7 fit an int: 180 * 10^7 = 1,800,000,000 is below 2^31.
                // Example: 45.1234567 is stored as 451234567.
                out.writeInt((int)(fLat*10000000));
                out.writeInt((int)(fLon*10000000));
            }
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //--------------------------------------------------------------------
    // Parse the configuration string for track writing
    static synchronized void applyConfig(String args)
    {
        // enabled turns true only after every field parses. A failed parse leaves the fields read
        // so far changed with enabled false, and resetConfig then restores the defaults.
        enabled = false;
        // pending marks any non-empty config, valid or not, until resetConfig clears it.
        pending = !args.isEmpty();
        String[] vals = LocalizationSdk.splitValue(args, "tracking-on:");
        // Fields: 0 firstMode, 1 retry minutes, 2 upload mode, 3 storage limit, 4 distance, 5
        // sample interval, 6 '|'-separated event tags, 7 force-send seconds, 8 chunk size estimate
        // limit, 9 file age. From 10 on come the tags plain points are limited to.
        if (vals == null || vals.length < 10) return;
        try {
            firstMode = Integer.parseInt(vals[0]);
            uploadIntervalMinutes = Integer.parseInt(vals[1]);
            uploadMode = vals[2];
            // Example: "-20%" gives percent mode, negativeLimit true and storageLimit 20.
            int pctPos = vals[3].indexOf("%");
            if (pctPos >= 0) { // there was a percent sign
                useStoragePercent = true;
                vals[3] = vals[3].substring(0, pctPos);
            } else {
                useStoragePercent = false;
            }
            storageLimit = Integer.parseInt(vals[3]);
            negativeLimit = storageLimit < 0;
            storageLimit = Math.abs(storageLimit);

            minDistanceMeters = Integer.parseInt(vals[4]);
            minSampleInterval = Integer.parseInt(vals[5]);
            forceSendSeconds = Integer.parseInt(vals[7]);
            maxChunkAccuracy = Integer.parseInt(vals[8]);
            maxFileAgeMinutes = Integer.parseInt(vals[9]);

            allowedTags.clear();
            for (String tag : vals[6].split("\\|")) {
                if (!tag.isEmpty()) {
                    allowedTags.add(tag);
                }
            }
            excludedTags.clear();
            for (int i = 10; i < vals.length; i++) {
                excludedTags.add(vals[i]);
            }
            enabled = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Close the currently-open chunk, whether or not we're still in the session
    private synchronized void closeChunk(boolean lastChunk)
    {
        if (sessionOpen && chunkOpen) {
            try {
                out.flush();
                out.close();
                if (!lastChunk && enabled) {
                    // We can upload this chunk immediately, and start another one
                    chunkId++;

                    // Rename into a 'complete' type
                    String newName = currentFile.getAbsolutePath() + ".complete";
                    File f = new File(newName);
                    currentFile.renameTo(f);

                    // Add to the list and continue on
                    synchronized (completeFiles) { completeFiles.add(f); }
                    openNewChunk();
                } else {
                    // Final chunk of a session
                    chunkId |= 0x8000;
                    // The high bit set on the chunk number marks the last chunk of a session.
                    // Chunk 3 becomes 32771 (0x8003) in the file name, and the upload writes it
                    // back as a 16-bit value.
                    String newName = LocalizationSdk.dataDir + "Chunk." + sessionStart + "." + chunkId + ".trk.complete";
                    File f = new File(newName);
                    currentFile.renameTo(f);

                    // Add to list, and leave it there until the session ends and it is uploaded
                    synchronized (completeFiles) { completeFiles.add(f); }
                    chunkOpen = false;
                }
            } catch (Exception e) {
                // Error while stopping, can be ignored
            }
        }
    }

    //--------------------------------------------------------------------
    // Submit log data to the writer
    private boolean logPoint(double lat, double lon, String tag, String hexId, String event)
    {
        if (!sessionOpen) return false;

        // Make sure we haven't been recording too long
        long currentMinute = System.currentTimeMillis()/1000/60 - 23250240;
        // currentMinute counts minutes since 1970 less a fixed offset. Recording is always enabled
        // with 0, enabled while below a positive firstMode, and never with a negative one.
        if (firstMode == 0) {
            enabled = true;
        } else if (firstMode > 0 && currentMinute < firstMode) {
            enabled = true;
        } else {
            enabled = false;
        }

        // See how long it would be.
        // Make sure we're below the max file size
        float recLength = out.size() + (event != null ? event.length()+3 : 10);
        float percentCompression = 0.0f;
        if (recLength > 150 && recLength <= 512) {
            percentCompression = 0.20f;
        } else if (recLength > 512 && recLength <= 1024) {
            percentCompression = 0.30f;
        } else if (recLength > 1024) {
            percentCompression = 0.50f;
        }
        int approxLength = (int)(recLength - percentCompression*recLength);
        boolean hasSpace = hasSpace(approxLength);

        // Try distance
        Location curLoc = new Location("selrolix");
        curLoc.setLatitude(lat);
        curLoc.setLongitude(lon);
        boolean loggingDistance = lastLocation == null || minDistanceMeters == 0 ||
                                  (lastLocation != null && lastLocation.distanceTo(curLoc) >= minDistanceMeters);

        // And see the time
        currentTime = System.currentTimeMillis();
        boolean loggingTime = minSampleInterval == 0 || lastSentTime == 0 ||
                              (currentTime - lastSentTime)/100 >= minSampleInterval;

        // Make sure the tag is acceptable
        String newTag = "";
        // Example: "GIPS\Floor\Enter" yields the tag "floor": it is lowercased, the "gips\" prefix
        // is skipped and everything from the last backslash is dropped.
        if (event != null) { // derive the tag from the event path
            event = event.toLowerCase();
            int leftPos = 0;
            if (event.startsWith("gips\\")) {
                leftPos = 5;
            }
            int rightPos = event.lastIndexOf("\\");
            if (rightPos >= 0) {
                newTag = event.substring(leftPos, rightPos);
            } else {
                newTag = event.substring(leftPos);
            }
        }
        // Example: {"all", "none"} still accepts every event, since "all" is checked first.
        boolean loggingNewTag = event == null || allowedTags.isEmpty() || allowedTags.contains("all") ||
                                (!allowedTags.contains("none") && allowedTags.contains(newTag));

        boolean loggingAccuracy = true;
        // lastForcedTime is set by the first record of each chunk. Once forceSendSeconds have
        // passed since then, the chunk is closed and handed to the uploader.
        boolean loggingForced = forceSendSeconds == 0 || lastForcedTime == 0  ||
                                (currentTime - lastForcedTime)/1000 <= forceSendSeconds;

        // With the default 250, a chunk whose estimate exceeds 250 bytes is closed and the record
        // goes into a fresh chunk.
        if (approxLength > maxChunkAccuracy) {
            loggingAccuracy = false;
        }

        // See if the tag is one of the listed tags
        boolean loggingNewTag2 = excludedTags.isEmpty() || (tag != null && excludedTags.contains(tag)) ||
                                 (tag == null && excludedTags.contains("outdoor"));

        lastTag = tag;

        // Close a chunk if we will start logging a new one
        if (!loggingForced || !loggingAccuracy || !hasSpace || !enabled) {
            // The close runs before the write so the record lands in the new chunk. It is final
            // exactly when space runs out or recording is disabled, the same cases in which the
            // write below is skipped.
            closeChunk(!hasSpace || !enabled);
        }
        // After a final chunk, the first point that may be written again opens a new session.
        if (!chunkOpen && (chunkId & 0x8000) != 0 && enabled && hasSpace) {
            sessionStart = (int) (System.currentTimeMillis() / 1000);
            chunkId = 0;
            openNewChunk();
        }

        // Write the record if it makes the cut (categorical updates always take precedence)
        if (enabled && hasSpace && (
            (event == null && loggingDistance && loggingTime && loggingNewTag && loggingNewTag2) ||
            (event != null && loggingNewTag))
           ) {
            writeRecord(lat, lon, hexId, event);
            if (event == null) { // remember only newest normal location
                lastLocation = curLoc;
            }

            // Save the session and chunk IDs -in case the app gets killed- so they can
            // be added to the chunk upon return to the app
            synchronized (LocalizationSdk.appContext) {
                // Written after every record so that, after the process is killed, the upload task
                // can find this session's unfinished .trk file and mark it as the last chunk.
                LocalizationSdk.savePreference("session_id", ""+sessionStart);
                LocalizationSdk.savePreference("chunk_id", ""+chunkId);
            }
            return true;
        }
        return false;
    }

    private static Runnable uploadTask = new Runnable() {
        @Override
        public void run() {
            // Upload modes: "a" always, "w" when online, "c" when charging, "wc" when both.
            // Otherwise check again in one second without uploading.
            if (!(uploadMode.equals("a") ||
                  (uploadMode.equals("w") && LocalizationSdk.session.isHealthy()) ||
                  (uploadMode.equals("c") && isCharging()) ||
                  (uploadMode.equals("wc") && LocalizationSdk.session.isHealthy() && isCharging()))) {
                scheduleUpload(1000);
                return;
            }

            // See if we just returned from a kill
            String oldSession, oldChunk;
            synchronized (LocalizationSdk.appContext) {
                oldSession = LocalizationSdk.getPreference("session_id");
                oldChunk = LocalizationSdk.getPreference("chunk_id");
            }

            if (!oldSession.isEmpty() && !oldChunk.isEmpty()) {
                // Only a session other than the one now open is treated as killed; the open
                // session's file is still being written.
                if (instance == null || (instance != null && !oldSession.equals(""+instance.sessionStart))) {
                    // Old chunk found, it was killed semi-complete; rename it to an end-session chunk
                    int sessionID = Integer.parseInt(oldChunk);
                    int newChunk = sessionID | 0x8000;

                    File oldName = new File(LocalizationSdk.dataDir + "Chunk." + oldSession + "." + oldChunk + ".trk");
                    File oldComp = new File(LocalizationSdk.dataDir + "Chunk." + oldSession + "." + oldChunk + ".trk.complete");
                    File newName = new File(LocalizationSdk.dataDir + "Chunk." + oldSession + "." + newChunk + ".trk.complete");
                    // The leftover file reaches completeFiles through trkFilter at start. It is
                    // renamed with the high bit set on its chunk number, e.g. chunk 2 becomes
                    // 32770.
                    synchronized (completeFiles) {
                    if (completeFiles.contains(oldName)) {
                        oldName.renameTo(newName);
                        completeFiles.add(newName);
                        completeFiles.remove(oldName);
                    } else if (completeFiles.contains(oldComp)) {
                        oldComp.renameTo(newName);
                        completeFiles.add(newName);
                        completeFiles.remove(oldComp);
                    }
                    }
                    synchronized (LocalizationSdk.appContext) {
                        // Clear killed chunk
                        LocalizationSdk.savePreference("session_id", "");
                        LocalizationSdk.savePreference("chunk_id", "");
                    }
                }
            }

            pruneAll(); // delete old files
            File nextFile = nextUploadFile(); // obtain next file to upload

            if (nextFile == null || !canUpload()) {
                scheduleUpload(1000);
                return;
            }

            // Upload the file
            LocalizationSdk.session.connectAsync(true, new ServerConnection.ResponseCallback() {
                @Override
                public void onResponse(int result, Object data) {
                    try {
                        LocalizationSdk.checkCode(result);

                        // Names have the form Chunk.<sessionStart>.<chunkId>.trk followed by
                        // suffixes, so parts 1 and 2 give the session and chunk numbers.
                        String name = nextFile.getName();
                        String[] nameParts = name.split("\\.");
                        int sessionStart = Integer.parseInt(nameParts[1]);
                        int chunkId = Integer.parseInt(nameParts[2]);
                        int fileSize = (int) nextFile.length();

                        // Write metadata
                        LocalizationSdk.session.outputStream.writeByte(177);
                        // After the 177 code byte come the request ID, the session start, the
                        // chunk number as 16 bits and the file size. The file follows, and it is
                        // deleted only after the matching 177 reply.
                        LocalizationSdk.session.outputStream.writeInt(LocalizationSdk.session.getSequence());
                        LocalizationSdk.session.outputStream.writeInt(sessionStart);
                        LocalizationSdk.session.outputStream.writeShort(chunkId);
                        LocalizationSdk.session.outputStream.writeInt(fileSize);

                        LocalizationSdk.uploadFile(nextFile);

                        // Wait for upload ack
                        LocalizationSdk.session.awaitResponse(177, LocalizationSdk.session.getSequence());

                        // Delete it, as we don't need it anymore
                        nextFile.delete();
                        readyFiles.remove(nextFile);
                        lastFailureTime = 0;
                        scheduleUpload(1000);
                    } catch (Exception e) {
                        // A failed upload keeps the file and starts the wait that canUpload
                        // checks.
                        lastFailureTime = System.currentTimeMillis();
                        scheduleUpload(1000);
                    }
                }
            });
        }
    };

    // Schedule a follow-up upload task
    private static void scheduleUpload(long postTime)
    {
        // Removing first keeps at most one upload task queued; nothing is posted once stopped.
        workerHandler.removeCallbacks(uploadTask);
        if (running) {
            workerHandler.postDelayed(uploadTask, postTime);
        }
    }

    static void resetConfig()
    {
        // A valid config keeps its values; only the pending flag is cleared.
        if (!enabled) { // only reset if an invalid config was given
            firstMode = 0;
            uploadIntervalMinutes = 1;
            uploadMode = "a";
            storageLimit = 10240;                    // Storage limit
            useStoragePercent = false;               // Use percentages instead of absolute storage as storage limit
            negativeLimit = false;                   // The value of storage_limit was negative
            minDistanceMeters = 20;
            minSampleInterval = 5;
            forceSendSeconds = 60;
            maxChunkAccuracy = 250;
            maxFileAgeMinutes = 10;
            allowedTags.clear();
            excludedTags.clear();
            enabled = false;
        }
        pending = false;
    }

    /*####################################################################
              Private stuff
    ####################################################################*/

    private static boolean hasSpace(int len) {
        // totalBytes counts only compressed .ready files. In absolute mode the total and the
        // estimated chunk size are each compared with the limit, not their sum: with 10240, 9000
        // stored bytes and a 300-byte chunk still pass.
        if (storageLimit == 0) return true; // no limit

        // In percent mode only free space on external storage counts; a free share not above the
        // limit returns false.
        if (useStoragePercent) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long availableBlocks = stat.getAvailableBlocksLong();
            long totalBlocks = stat.getBlockCountLong();
            float percentageFree = (float) ((double) availableBlocks / totalBlocks * 100.0);
            if (percentageFree > storageLimit) {
                return true;
            }
        }
        if (!useStoragePercent && (totalBytes < storageLimit && len < storageLimit)) {
            return true;
        }
        return false;
    }

    // Removes files until storage limit conditions are met.
    private static void enforceStorageLimit() {
        if (!useStoragePercent) { // absolute limit to be enforced
            // Deletes from the front of readyFiles until under the limit. A file that cannot be
            // deleted is skipped, so the loop also ends when the list runs out.
            for (int i = 0; totalBytes >= storageLimit && i < readyFiles.size();) {
                File f = readyFiles.get(i);
                long len = f.length();
                if (!f.delete() || totalBytes <= 0) { // something wrong, skip it
                    i++;
                    continue;
                }
                totalBytes -= len;
                readyFiles.remove(i);
            }
        } else { // percent limit to be enforced
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();
            double freeBytes = (double) (stat.getAvailableBlocksLong()*blockSize);
            double totalBytes = (double) (stat.getBlockCountLong()*blockSize);
            // First checks whether freeing all our files would reach the target. Example: a 100 GB
            // disk with 4 GB free and 1 GB ours gives 5%, so a 10% limit deletes nothing.
            float percentageFree = (float) ((double)(TrackWriter.totalBytes+freeBytes) / totalBytes * 100.0);
            if (!(percentageFree >= storageLimit)) { // deleting our files would not be enough
                return;
            }
            for (int i = 0; freeBytes/totalBytes * 100.0 < storageLimit && i < readyFiles.size();) {
                File f = readyFiles.get(i);
                long len = f.length();
                if (!f.delete() || TrackWriter.totalBytes <= 0) { // something wrong, skip it
                    i++;
                    continue;
                }
                freeBytes += len;
                TrackWriter.totalBytes -= len;
                readyFiles.remove(i);
            }
        }
    }

    // Fill the track writer with data on what files exist in the chunk
    // directory. Done when the uploader starts.
    static private void loadExisting()
    {
        // Load up chunks from a previous run that have been compressed
        // but not uploaded, plus the corresponding storage size
        totalBytes = 0;
        readyFiles.clear();
        synchronized (completeFiles) { completeFiles.clear(); }
        // totalBytes is rebuilt from the .ready files only; they are ordered by
        // LocalizationSdk.fileAgeComparator.
        File[] files = chunkDir.listFiles(readyFilter);
        Arrays.sort(files, LocalizationSdk.fileAgeComparator);
        for (File f : files) {
            totalBytes += f.length();
            readyFiles.add(f);
        }
        // Also load up ghost chunks, those that only have .trk remaining, suggesting
        // that we were killed in the middle of chunk creation
        File[] trk = chunkDir.listFiles(trkFilter);
        synchronized (completeFiles) { completeFiles.addAll(Arrays.asList(trk)); }
    }

    private static FilenameFilter trkFilter = new FilenameFilter() {
        @Override public boolean accept(File dir, String p) {
            // Accepts every .trk.complete file, and any .trk file whose name does not contain the
            // start time of the currently open session.
            if (p.endsWith(".trk.complete")) return true;
            return (p.endsWith(".trk") &&
                    (instance == null || (instance != null && (!instance.sessionOpen || (instance.sessionOpen && !p.contains(""+instance.sessionStart))))));
        }
    };

    private static FilenameFilter readyFilter = new FilenameFilter() {
        @Override public boolean accept(File dir, String p) { return p.endsWith(".trk.complete.ready"); }
    };

    // Getters
    public final boolean isSessionOpen()
    {
        return sessionOpen;
    }

    public final int getSessionStart()
    {
        return sessionStart;
    }

    public final String getLastHexId()
    {
        return lastHexId;
    }

    public final String getLastTag()
    {
        return lastTag;
    }
}
