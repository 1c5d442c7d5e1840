/*
 * Application class that sets up crash reporting and the local database at start-up and serves
 * app-wide settings. onCreate enables Crashlytics through Fabric, then opens a writable database
 * named itouchdata through DbOpenHelper and keeps one DaoMaster and DaoSession for the process.
 * The database path and open overrides send name-based opens through this context to one chosen
 * folder. Preferences and manifest metadata are read on demand and held in the BaseApp object
 * cache, so later calls share one instance.
 */
package com.selrolix.itouchbase;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.selrolix.common.BaseApp;
import com.selrolix.itouchbase.activities.mainActivity.MainActivity;
import com.selrolix.itouchbase.database.DaoMaster;
import com.selrolix.itouchbase.database.DaoSession;
import com.selrolix.itouchbase.database.DbAppPreference;
import com.selrolix.itouchbase.database.DbAppPreferenceDao;
import com.selrolix.itouchbase.database.DbDomain;
import com.selrolix.itouchbase.managers.database.DbOpenHelper;
import com.selrolix.itouchbase.managers.database.MigrationHelper;
import com.selrolix.itouchbase.managers.domain.DomainManager;
import com.selrolix.itouchbase.managers.login.LoginManager;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.Date;
import java.util.List;

public class App extends BaseApp {
    public App() {

    }

    private DaoSession daoSession;
    private DaoMaster daoMaster;
    private SQLiteDatabase db;
    private DbOpenHelper helper;

    @Override
    public void onCreate() {
        super.onCreate();

        final CrashlyticsCore core = new CrashlyticsCore.Builder()
                .disabled(false)
                .build();

        Fabric.with(this, new Crashlytics.Builder()
                .core(core)
                .build());

        // A failure opening the database is logged and rethrown, so start-up fails instead of
        // going on with a null session.
        try {
            MigrationHelper.DEBUG = true;

            helper = new DbOpenHelper(this, "itouchdata", null);

            db = helper.getWritableDatabase();

            daoMaster = new DaoMaster(db);
            daoSession = daoMaster.newSession();
        } catch (Exception ex) {
            Log.e("A4W", ex.getMessage(), ex);
            throw ex;
        }
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public SQLiteDatabase getDatabase() {
        return db;
    }

    public static App getInstance() {
        return (App)instance;
    }

    /**
     * Labels crash reports with the current domain's device and organization details as the
     * identifier and the operator description as the user name. Placeholder text is used when
     * either is null, and the email is set empty.
     */
    public static void setCrashlyticsUserInformations() {
        DbDomain d = DomainManager.getDomain();
        String valToDisplay = "<no device data available>";
        if (d != null){
            valToDisplay = "DeviceId: " + d.getDeviceId() + " Org.Descr: " + d.getOrganizationDescription() + " Contractor: " + d.getContractorDescription();
        }
        LoginManager.User u = LoginManager.getCurrentUser();
        String valToDisplayOp = "<no operator data available>";
        if (u != null){
            valToDisplayOp = " Operator: " + u.description;
        }
        Crashlytics.setUserIdentifier(valToDisplay);
        Crashlytics.setUserEmail("");
        Crashlytics.setUserName(valToDisplayOp);


    }

    /**
     * Drops and then recreates every DAO table, discarding all stored rows.
     */
    public void recreateDatabase() {
        DaoMaster.dropAllTables(helper.getWritableDb(), true);
        DaoMaster.createAllTables(helper.getWritableDb(), true);
    }

    private Class<? extends Activity> lastActivityClass;

    public Class<? extends Activity> getMainActivityClass() {
        return MainActivity.class;
    }

    /**
     * Dedicated lock object so that reads and writes of lastActivityClass from different threads
     * see each other's updates.
     */
    private final Object LAST_ACTIVITY_CLASS_LOCK = new Object();
    public final void setLastActivityClass(Class<? extends Activity> lastActivityClass) {
        synchronized (LAST_ACTIVITY_CLASS_LOCK) {
            this.lastActivityClass = lastActivityClass;
        }
    }
    public final Class<? extends Activity> getLastActivityClass() {
        synchronized (LAST_ACTIVITY_CLASS_LOCK) {
            return lastActivityClass;
        }
    }

    /**
     * Uses the app's external files directory when external storage is mounted, or internal files
     * if that directory is null or storage is absent. It appends .db when missing, so "itouchdata"
     * becomes <dir>/itouchdata.db. Parent folders are created so that opening the file does not
     * fail on a missing directory.
     */
    @Override
    public File getDatabasePath(String name) {
        File result = null;
        String path = null;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File dir = this.getExternalFilesDir(null);
            if (dir == null) {
                dir = this.getFilesDir();
            }
            path = dir.getAbsolutePath();
        } else {
            path = this.getFilesDir().getAbsolutePath();
        }
        path = path + "/";
        path = path + name;
        if (!path.endsWith(".db"))
            path += ".db";

        result = new File(path);

        if (!result.getParentFile().exists()) {
            result.getParentFile().mkdirs();
        }

        return result;
    }

    /**
     * Both overloads ignore mode and the error handler and open the file at getDatabasePath, so
     * opens by name land in the same place.
     */
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }

    final String PREFERENCE_CACHE_KEY = "BaseApp.AppPreferences";

    /**
     * Returns the cached preference row, otherwise loads the first stored row. If none is stored,
     * it inserts a new one with its sync state reset and records the generated id. The result is
     * cached, so later calls and saveAppPreferences work on the same object.
     */
    public DbAppPreference getAppPreferences() {
        DbAppPreference result = (DbAppPreference)getCacheObject(PREFERENCE_CACHE_KEY);
        if (result == null) {
            DbAppPreferenceDao dbAppPreferenceDao = App.getInstance().getDaoSession().getDbAppPreferenceDao();
            List<DbAppPreference> listDbConfiguration = dbAppPreferenceDao.loadAll();
            if (listDbConfiguration != null && listDbConfiguration.size()>0)
            {
                result = listDbConfiguration.get(0);
            }

            if (result == null)
            {
                result = new DbAppPreference();
                resetAppPreferencesLastSync(result);
                long id = dbAppPreferenceDao.insertOrReplace(result);
                result.setId(id);
            }

            setCacheObject(PREFERENCE_CACHE_KEY, result);
        }

        return result;
    }

    /**
     * Marks a sync as required and sets both last-execution dates about 20 years back. The product
     * 20*365*24*3600 still fits an int, and the long 1000l keeps the final multiplication from
     * overflowing.
     */
    public void resetAppPreferencesLastSync(DbAppPreference ppcfg) {
        ppcfg.setSynchroRequired(true);
        ppcfg.setSynchroLastExecution(new Date(System.currentTimeMillis() - 20 * 365 * 24 * 3600 * 1000l));
        ppcfg.setSynchroOpLastExecution(new Date(System.currentTimeMillis() - 20 * 365 * 24 * 3600 * 1000l));
    }

    /**
     * Writes back only a cached object that already has an id. If getAppPreferences has never run,
     * nothing is saved.
     */
    public void saveAppPreferences() {
        DbAppPreference ppcfg = (DbAppPreference)getCacheObject(PREFERENCE_CACHE_KEY);
        if (ppcfg == null || ppcfg.getId() == null) {
            return;
        }
        App.getInstance().getDaoSession().getDbAppPreferenceDao().insertOrReplace(ppcfg);
    }

    /// App settings
    /// app_AppName -> Android Metadata
    /// app_AppNameWeb -> Android Metadata
    public String getApplicationName() {
        // A missing key caches null, which fails the instanceof check, so the bundle is read again
        // on every call until a String is found.
        final String key = ManifestMetadata.APP_AppName;
        Object o = getCacheObject(key);
        if(!(o instanceof String)) {
            BaseApp a = App.getInstance();
            Bundle bundle = a.getMetaData();
            o = bundle.getString(key);
            setCacheObject(key, o);
        }
        return (String)o;
    }

    /**
     * Same read-once-and-cache pattern as getApplicationName, under the web name key.
     */
    public String getApplicationNameWeb() {
        final String key = ManifestMetadata.APP_AppNameWeb;
        Object o = getCacheObject(key);
        if(!(o instanceof String)) {
            BaseApp a = App.getInstance();
            Bundle bundle = a.getMetaData();
            o = bundle.getString(key);
            setCacheObject(key, o);
        }
        return (String)o;
    }

    /**
     * Returns the package's versionName with the letter r appended.
     */
    public String getApplicationVersion() {
        PackageInfo pi = null;
        try {
            pi = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return String.format("%sr", pi.versionName);
    }

    /**
     * Held only in memory, so it starts as false in each new process.
     */
    private boolean ipsActivated;

    public boolean isIpsActivated() {
        return ipsActivated;
    }

    public void setIpsActivated(boolean ipsActivated) {
        this.ipsActivated = ipsActivated;
    }
}
