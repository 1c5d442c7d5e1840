package com.selrolix;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Comparator;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

/**
 * The SDK's runtime: creates and joins its parts at init (server session, sensor and location
 * sources, managers, localizers) and holds the state they share. SelroLix is its public face.
 */
final class LocalizationSdk {

    /** the single action the SDK runs at a time */
    enum Mode {IDLE, LOCALIZATION, CALIBRATING, LINE_ACQUISITION, PATH_ACQUISITION}

    static ServerConnection session;
    static SensorHub sensorLog;
    static LocationDispatcher positionLog;
    /** private storage of maps, caches and queued files; ends with "/" */
    static String dataDir;
    static Context appContext;
    static String apiKey;
    static String language;
    static DisplayMetrics displayMetrics;
    static Mode state = Mode.IDLE;
    /** true while the session is held offline or a reconnect is pending */
    static boolean ready;
    /** sensors and locations come from recordings instead of the device */
    static boolean replaying;
    /** oldest file first */
    static Comparator<File> fileAgeComparator = new Comparator<File>() {
        public int compare(File f1, File f2) {
            return Long.compare(f1.lastModified(), f2.lastModified());
        }
    };

    private static String deviceId;
    private static Handler mainHandler;
    private static SensorBase infoManager;
    private static CachedBuildingManager buildingManager;
    private static CalibrationManager calibrationManager;
    private static IndoorLocalizerImpl indoorLocalizer;
    private static OutdoorLocalizerImpl outdoorLocalizer;
    private static Mapper mapper;
    private static BeaconsManager beaconsManager;
    private static SeamlessLocalizer seamlessLocalizer;
    private static Tracker tracker;

    private LocalizationSdk() {
    }

    /**
     * The localization server is the one the manifest meta-data SelroLix_server_host and
     * SelroLix_server_port name; the API key, 32 hex digits, is the client key of the handshake.
     */
    static synchronized void init(Context context, String key) {
        if (context == null)
            throw new NullContextException();
        if (appContext != null)
            throw new SdkAlreadyInitializedException();

        appContext = context.getApplicationContext();
        apiKey = key;
        dataDir = appContext.getFilesDir().getPath() + "/gips/";
        new File(dataDir).mkdirs();
        language = Locale.getDefault().getLanguage();
        displayMetrics = appContext.getResources().getDisplayMetrics();
        mainHandler = new Handler(Looper.getMainLooper());
        state = Mode.IDLE;

        sensorLog = replaying ? new RecordingReplayer(appContext) : new SensorHub(appContext);
        positionLog = replaying ? new LocationReplayer(appContext) : new LocationDispatcher(appContext);

        Bundle settings;
        try {
            settings = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
        byte[] clientKey = new byte[key.length() / 2];
        for (int i = 0; i < clientKey.length; i++)
            clientKey[i] = (byte) Integer.parseInt(key.substring(2 * i, 2 * i + 2), 16);
        // an id made for this install at its first start
        deviceId = getPreference("device_id");
        if (deviceId.equals(""))
            savePreference("device_id", deviceId = UUID.randomUUID().toString());
        session = new ServerConnection(settings.getString("SelroLix_server_host"), settings.getInt("SelroLix_server_port"), clientKey, deviceId, BuildConfig.VERSION_NAME);

        infoManager = new FloorBinding(appContext);
        buildingManager = new CachedBuildingManager(appContext);
        // the "offline" flavour (BuildConfig.FLAVOR) computes calibrations locally
        calibrationManager = new LocalCalibrationManager(appContext);
        indoorLocalizer = new IndoorLocalizerImpl(appContext);
        outdoorLocalizer = new OutdoorLocalizerImpl(appContext);
        mapper = new Mapper(appContext);
        beaconsManager = new BeaconsManager(appContext);
        seamlessLocalizer = new SeamlessLocalizer();
        tracker = new Tracker();
    }

    /**
     * Closes the session and the sensor thread; init may run again afterwards.
     */
    static synchronized void shutdown() {
        checkInit();
        session.close();
        sensorLog.sensorThread.quitSafely();
        appContext = null;
    }

    private static void checkInit() {
        if (appContext == null)
            throw new SdkNotInitializedException();
    }

    static BeaconsManager getBeaconsManager() {
        checkInit();
        return beaconsManager;
    }

    static CachedBuildingManager getBuildingManager() {
        checkInit();
        return buildingManager;
    }

    static CalibrationManager getCalibrationManager() {
        checkInit();
        return calibrationManager;
    }

    static IndoorLocalizerImpl getIndoorLocalizer() {
        checkInit();
        return indoorLocalizer;
    }

    static OutdoorLocalizerImpl getOutdoorLocalizer() {
        checkInit();
        return outdoorLocalizer;
    }

    static Mapper getMapper() {
        checkInit();
        return mapper;
    }

    static SeamlessLocalizer getSeamlessLocalizer() {
        checkInit();
        return seamlessLocalizer;
    }

    static Tracker getTracker() {
        checkInit();
        return tracker;
    }

    static SensorBase getInfoManager() {
        return infoManager;
    }

    static void requestDeviceId(final DeviceIDCallback callback) {
        checkInit();
        runOnMainThread(new Runnable() {
            public void run() {
                callback.onDeviceID(deviceId);
            }
        });
    }

    /**
     * The credentials are sent with the login of a new session.
     */
    static void authenticate(String user, String encodedSecret, final AuthenticationCallback callback) {
        setCredentials(user, encodedSecret);
        session.close();
        session.connectAsync(true, new ServerConnection.ResponseCallback() {
            public void onResponse(final int code, Object tag) {
                runOnMainThread(new Runnable() {
                    public void run() {
                        if (code == 85)
                            callback.onAuthenticated();
                        else
                            callback.onError(session.mapErrorCode(code));
                    }
                });
            }
        });
    }

    static void setCredentials(String id, String token) {
        ServerConnection.accountId = id;
        ServerConnection.accountToken = token;
    }

    /**
     * Applies the parameters the SDK keeps itself and returns true for them; any other parameter
     * goes to the core. 1921115515 is the localization mode: nonzero lets listeners register
     * without a selected building.
     */
    static boolean setOption(int id, String value) {
        if (id == 1921115515) {
            IndoorLocalizer.buildingLock = Integer.parseInt(value);
            return true;
        }
        return false;
    }

    static void setLanguage(String lang) {
        language = lang;
    }

    static void runOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /** Status 85 is the server's success; any other status throws. */
    static void checkCode(int code) {
        if (code != 85)
            throw new LocalizerException();
    }

    static String toHex16(long id) {
        return String.format("%016x", id);
    }

    /** Ids are up to 16 hex digits (64 bits). */
    static void validateHexKey(String key) {
        if (key == null || !key.matches("[0-9a-fA-F]{1,16}"))
            throw new WrongFormatException();
    }

    static void stopSession() {
        session.close();
    }

    /**
     * Only one kind of action runs at a time; the same kind may begin again (indoor and outdoor
     * localization together).
     */
    static synchronized void beginAction(Mode mode) {
        if (state != Mode.IDLE && state != mode)
            throw new NestedActionException();
        state = mode;
    }

    static synchronized void endAction(Mode mode) {
        if (state == mode)
            state = Mode.IDLE;
    }

    static synchronized void setState(Mode mode) {
        state = mode;
    }

    /** A localization start refused before it began. */
    static void cancelStart() {
        endAction(Mode.LOCALIZATION);
    }

    /** Emitters registered by the server or the core; scans are passed on for these only. */
    static void setEmitterValue(int emitterType, String id, int tagType) {
        synchronized (sensorLog.settings) {
            sensorLog.settings.put(id.toLowerCase(), tagType);
        }
    }

    static void removeEmitterValue(int emitterType, String id) {
        synchronized (sensorLog.settings) {
            sensorLog.settings.remove(id.toLowerCase());
        }
    }

    static String getPreference(String name) {
        return appContext.getSharedPreferences("selrolix", Context.MODE_PRIVATE).getString(name, "");
    }

    static void savePreference(String name, String value) {
        appContext.getSharedPreferences("selrolix", Context.MODE_PRIVATE).edit().putString(name, value).apply();
    }

    /**
     * The ':'-separated fields after key, or null when text does not hold key: "redirect:h:9000"
     * with key "redirect:" gives {"h", "9000"}.
     */
    static String[] splitValue(String text, String key) {
        int start = text.indexOf(key);
        if (start < 0)
            return null;
        return text.substring(start + key.length()).split(":");
    }

    /**
     * Reads a file payload of the current response (int length, then the bytes) into path. It is
     * written as path + ".zip" and renamed when complete, so a left-over ".zip" marks an
     * interrupted download. Each file counts 8 units: progress is (done + part of 8) of total, in
     * percent, and the result is done + 8.
     */
    static int downloadFile(String path, int total, int done, boolean onMainThread, final Downloader.DownloadProgressCallback callback) throws IOException {
        DataInputStream in = session.inputStream;
        int length = in.readInt();
        File part = new File(path + ".zip");
        OutputStream out = new FileOutputStream(part);
        byte[] buffer = new byte[8192];
        int received = 0, shown = -1;
        try {
            while (received < length) {
                int count = in.read(buffer, 0, Math.min(buffer.length, length - received));
                if (count < 0)
                    throw new EOFException();
                out.write(buffer, 0, count);
                received += count;
                final int percentage = (int) ((done + 8L * received / length) * 100 / total);
                if (percentage != shown) {
                    shown = percentage;
                    if (onMainThread)
                        runOnMainThread(new Runnable() {
                            public void run() {
                                callback.onProgress(percentage);
                            }
                        });
                    else
                        callback.onProgress(percentage);
                }
            }
        } finally {
            out.close();
        }
        File file = new File(path);
        file.delete();
        if (!part.renameTo(file))
            return 0;
        return done + 8;
    }

    /** Sends the raw bytes of file on the session. */
    static void uploadFile(File file) throws IOException {
        copy(new FileInputStream(file), session.outputStream);
    }

    static void gzipFile(File source, File target) throws IOException {
        GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(target));
        try {
            copy(new FileInputStream(source), out);
        } finally {
            out.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        try {
            int count;
            while ((count = in.read(buffer)) > 0)
                out.write(buffer, 0, count);
        } finally {
            in.close();
        }
    }

    /**
     * A file whose download was interrupted (its ".zip" part is still there) is deleted with the
     * part; returns true then.
     */
    static boolean deleteIfZipExists(File file) {
        File part = new File(file.getPath() + ".zip");
        if (!part.exists())
            return false;
        part.delete();
        file.delete();
        return true;
    }
}
