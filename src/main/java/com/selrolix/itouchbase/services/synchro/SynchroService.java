/*
 * Runs a foreground service whose Timer repeatedly calls serviceJob. When online and a synchro is
 * flagged or the interval has passed, serviceJob logs the device in, uploads device data, syncs
 * the global tables and operator data, fetches summary information and saves the new execution
 * dates. Progress goes out as broadcasts on the SYNCHRO_INTENT_NAME action, and the receiver
 * registered in start decodes them for the ISynchroReceiver given to configure, so configure must
 * run before start. The activity, timer, flags and the instance the timer calls are static and
 * shared; pause cancels the timer and resume builds a new one.
 */
package com.selrolix.itouchbase.services.synchro;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.selrolix.common.BaseActivity;
import com.selrolix.common.libs.InternetLib;
import com.selrolix.common.libs.ViewLib;
import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.database.DbAppPreference;
import com.selrolix.itouchbase.database.DbDomain;
import com.selrolix.itouchbase.exceptions.WebApiResponseException;
import com.selrolix.itouchbase.managers.database.DatabaseManager;
import com.selrolix.itouchbase.managers.database.InconsistentDataDialog;
import com.selrolix.itouchbase.managers.domain.DomainManager;
import com.selrolix.itouchbase.managers.login.LoginManager;
import com.selrolix.itouchbase.managers.offline.exception.InconsistentDataException;
import com.selrolix.itouchbase.managers.offline.exception.MissingConnectionException;
import com.selrolix.itouchbase.managers.webApi.WebApiManager;
import com.selrolix.itouchbase.webapi.WebApiService;
import com.selrolix.itouchbase.webapi.request.DeviceLoginRequest;
import com.selrolix.itouchbase.webapi.request.SummaryInformationRequest;
import com.selrolix.itouchbase.webapi.response.BaseWebApiResponse;
import com.selrolix.itouchbase.webapi.response.DeviceLoginResponse;
import com.selrolix.itouchbase.webapi.response.ExitCodes;
import com.selrolix.itouchbase.webapi.response.SummaryInformationResponse;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class SynchroService extends Service {

    public static final String SYNCHRO_INTENT_NAME = SynchroService.class.getName();
    /**
     * Each broadcast carries exactly one of the ONLINEMODE, EXIT_CODE or STATUS extras, and
     * onReceive uses that extra to tell the kinds apart.
     */
    public static final String SYNCHRO_INTENT_ONLINEMODE = SYNCHRO_INTENT_NAME + ".offline";
    public static final String SYNCHRO_INTENT_OUTCOME = SYNCHRO_INTENT_NAME + ".outcome";
    public static final String SYNCHRO_INTENT_EXIT_CODE = SYNCHRO_INTENT_NAME + ".exitCode";
    public static final String SYNCHRO_INTENT_EXIT_MESSAGE = SYNCHRO_INTENT_NAME + ".exitMessage";
    public static final String SYNCHRO_INTENT_STATUS = SYNCHRO_INTENT_NAME + ".status";
    /**
     * 86,400,000 ms a day times 365 times 20 gives 630,720,000,000 ms, with no leap days. The
     * 1000L makes this long arithmetic, since the result is far above the int range.
     */
    public static final long TWENTY_YEARS_AGO = 1000L * 60 * 60 * 24 * 365 * 20;
    private static final String TAG = "SynchroServiceLOG";
    /**
     * Gap between the end of one serviceJob run and the next.
     */
    private static final int SYNCHRO_START_DELAY_MILLIS = 5000;
    /**
     * Set in onCreate; the timer task calls serviceJob through it.
     */
    private static SynchroService instance;
    private static BaseActivity activity;
    private static BroadcastReceiver synchroServiceReceiver;
    private static boolean isStarted = false;
    private static boolean isPaused = true;
    private static ISynchroReceiver receiver = null;
    /**
     * A cancelled Timer rejects new tasks, so start and resume each replace it before anything is
     * scheduled.
     */
    private static Timer startSynchroTimer = new Timer();
    private long checkSyncroDelayMillis;

    public static synchronized void configure(BaseActivity activityContainer, ISynchroReceiver externalReceiver) {
        activity = activityContainer;
        receiver = externalReceiver;
    }

    /**
     * Synchronized on the class, and a no-op while already started. A failed service start returns
     * before the receiver is registered and before the flags change.
     */
    public static synchronized void start() {
        if (isStarted)
            return;
        startSynchroTimer = new Timer();
        Intent serviceIntent = new Intent(activity, SynchroService.class);
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                activity.startForegroundService(serviceIntent);
            } else {
                activity.startService(serviceIntent);
            }
        } catch (Exception ex) {
            Log.e("A2W", ex.getMessage(), ex);
            return;
        }
        // onReceive reads the static receiver, so configure must have supplied one before any
        // broadcast arrives.
        synchroServiceReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.hasExtra(SYNCHRO_INTENT_ONLINEMODE)) {
                    receiver.onSynchroServiceOnlineMode(intent.getBooleanExtra(SYNCHRO_INTENT_ONLINEMODE, false));
                } else if (intent.hasExtra(SYNCHRO_INTENT_EXIT_CODE)) {
                    // Outcome and exit code travel as int values and are mapped back through
                    // fromInt; -1 is passed when an extra is absent.
                    int outcomeValue = intent.getIntExtra(SYNCHRO_INTENT_OUTCOME, -1);
                    int exitCodeValue = intent.getIntExtra(SYNCHRO_INTENT_EXIT_CODE, -1);
                    receiver.onSynchroServiceMessage(
                            BaseWebApiResponse.Outcomes.fromInt(outcomeValue),
                            ExitCodes.fromInt(exitCodeValue),
                            intent.getStringExtra(SYNCHRO_INTENT_EXIT_MESSAGE));
                } else if (intent.hasExtra(SYNCHRO_INTENT_STATUS)) {
                    ISynchroReceiver.SynchroStatus status = (ISynchroReceiver.SynchroStatus) intent.getSerializableExtra(SYNCHRO_INTENT_STATUS);
                    receiver.onSynchroStatusChange(status);
                }
            }
        };
        activity.registerReceiver(synchroServiceReceiver, new IntentFilter(SYNCHRO_INTENT_NAME));
        isStarted = true;
        isPaused = false;
    }

    /**
     * The empty catch keeps stop going when unregistering throws. Cancelling the timer drops any
     * pending serviceJob run, while a run already in progress finishes.
     */
    public static synchronized void stop() {
        if (!isStarted)
            return;
        Intent intent = new Intent(activity, SynchroService.class);
        activity.stopService(intent);
        try {
            activity.unregisterReceiver(synchroServiceReceiver);
        } catch (Exception ex) {
        }
        synchroServiceReceiver = null;
        startSynchroTimer.cancel();
        isStarted = false;
        isPaused = false;
    }

    /**
     * Called from serviceJob on an InconsistentDataException and from checkDomain when the
     * response requires action. After the cancel, the next scheduleSynchro call fails silently, so
     * the loop stays stopped until resume.
     */
    private static synchronized void pause() {
        isPaused = true;
        startSynchroTimer.cancel();
        startSynchroTimer.purge();
    }

    /**
     * Unlike start, this does not check isStarted or register a receiver; it only builds a new
     * timer and schedules a run.
     */
    public static synchronized void resume() {
        startSynchroTimer = new Timer();
        isPaused = false;
        scheduleSynchro(SYNCHRO_START_DELAY_MILLIS / 1000);
    }

    /**
     * Timer.schedule reads the delay as milliseconds: resume() passes 5 (5 ms) and serviceJob
     * passes 5000 (5 s). The IllegalStateException from a cancelled timer is swallowed, which is
     * how a pause or a stop ends the loop.
     */
    private static void scheduleSynchro(long delaySeconds) {
        try {

            if (startSynchroTimer != null)
                startSynchroTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        instance.serviceJob();
                    }
                }, delaySeconds);
        } catch (IllegalStateException e) {
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Minutes from the app metadata, 60 by default: 60 * 60 * 1000 = 3,600,000 ms. The product
        // is int arithmetic, which holds for intervals up to 35791 minutes.
        checkSyncroDelayMillis = App.getInstance().getMetaData().getInt("app_SynchroCheckIntervalMinutes", 60) * 60 * 1000;
        // Only API 26 and later need startForeground, matching the startForegroundService branch
        // in start.
        if (Build.VERSION.SDK_INT >= 26) {
            createChannel((NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE));
            Notification notification = new NotificationCompat.Builder(this, "a2w_channel_id")
                    .setContentTitle("")
                    .setSound(null)
                    .setContentText("").build();
            startForeground(1, notification);
        }

        // First run 100 ms after creation; each serviceJob run then books the next one.
        scheduleSynchro(100);
    }

    private void createChannel(NotificationManager notificationManager) {
        String name = getString(R.string.app_name);
        String description = getString(R.string.app_name);
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel mChannel = new NotificationChannel("a2w_channel_id", name, importance);
        mChannel.setDescription(description);
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.BLUE);
        notificationManager.createNotificationChannel(mChannel);
    }

    /**
     * Pushing both dates back twenty years forces a full sync. Marked at time T, the stored date
     * is T minus 20 years; at the next run at T + 5 s the threshold is T + 5 s minus 20 years, the
     * stored date is not after it, and serviceJob takes the clearing path.
     */
    public static void markSynchroNeeded(boolean resetSequenceLastSync) {
        if (resetSequenceLastSync) {
            Date now = new Date();
            App.getInstance().getAppPreferences().setSynchroLastExecution(new Date(now.getTime() - ((long) 1000L * 60 * 60 * 24 * 365 * 20)));		//20 years ago
            App.getInstance().getAppPreferences().setSynchroOpLastExecution(new Date(now.getTime() - ((long) 1000L * 60 * 60 * 24 * 365 * 20)));	//20 years ago
        }
        // The flag makes serviceJob sync on its next unpaused, connected run whatever the
        // interval; it is cleared only after a complete synchro.
        App.getInstance().getAppPreferences().setSynchroRequired(true);
        App.getInstance().saveAppPreferences();

    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binding: the service is driven only through the static start, stop, pause and resume
        // methods.
        return null;
    }

    /**
     * Broadcasts the online state on every call, so the receiver gets a mode update on each
     * unpaused run.
     */
    private boolean isConnected() {
        boolean isConnected = InternetLib.isConnected(this);
        Intent intent = new Intent(SYNCHRO_INTENT_NAME);
        intent.putExtra(SYNCHRO_INTENT_ONLINEMODE, isConnected);
        sendBroadcast(intent);
        return isConnected;
    }

    /**
     * Runs on the timer's thread, not the main thread.
     */
    synchronized void serviceJob() {
        DbAppPreference appPreferences = App.getInstance().getAppPreferences();
        Date synchroLastExecution = appPreferences.getSynchroLastExecution();
        long now = System.currentTimeMillis();
        // A null date becomes Long.MAX_VALUE, which exceeds any interval. With the last run 90
        // minutes ago, 5,400,000 ms exceeds the default 3,600,000, so a synchro starts.
        long delaySinceLogin = synchroLastExecution == null ? Long.MAX_VALUE : Math.abs(now - synchroLastExecution.getTime());

        // Short-circuit: while paused, connectivity is neither checked nor broadcast.
        if (!isPaused && isConnected()) {
            if (appPreferences.getSynchroRequired() || delaySinceLogin > checkSyncroDelayMillis) {
                Intent intent = new Intent(SYNCHRO_INTENT_NAME);
                intent.putExtra(SYNCHRO_INTENT_STATUS, ISynchroReceiver.SynchroStatus.started);
                sendBroadcast(intent);
                // error stays true unless the whole try block finishes; forceResync becomes true
                // only when the full table sync throws.
                boolean forceResync = false;
                boolean error = true;
                try {
                    Log.e("Synchro", "Trying sync, forceResync=" + forceResync);
                    // check domain and device status
                    if (checkDomain()) {
                        // Device data is uploaded only while a user is logged in.
                        if (LoginManager.getCurrentUser() != null)
                            DatabaseManager.uploadDeviceData();
                        // A null date, or one at least twenty years old as set by
                        // markSynchroNeeded(true), takes the full sync that clears the tables
                        // first.
                        if (synchroLastExecution == null || !synchroLastExecution.after(new Date(now - TWENTY_YEARS_AGO))) {
                            try {
                                ShowToast(activity.getString(R.string.synchroService_performFullSync), ViewLib.ToastType.Info);
                                Log.e("Synchro", "performGlobalTableSynchronization WITH clearing tables, synchroLocLastExecution=" + synchroLastExecution);
                                DatabaseManager.performGlobalTableSynchronization(synchroLastExecution, true);
                            } catch (Exception ex) {
                                Log.e("Synchro", "Got error, set forceResync=true");
                                forceResync = true;
                                throw ex;
                            }
                        } else {
                            Log.e("Synchro", "performGlobalTableSynchronization WITHOUT clearing tables, synchroLocLastExecution=" + synchroLastExecution);
                            DatabaseManager.performGlobalTableSynchronization(synchroLastExecution, false);
                        }
                        if (LoginManager.getCurrentUser() != null) {
                            // Operator data is synced from the previous operator execution time,
                            // so that date must already be set whenever a user is logged in.
                            DatabaseManager.syncOperatorData(appPreferences.getSynchroOpLastExecution().getTime());
                            appPreferences.setSynchroOpLastExecution(new Date(now));
                            appPreferences.setLastOperatorId(LoginManager.getCurrentUser().serverOId);
                        }
                        getSummaryInformations();
                        appPreferences.setSynchroRequired(false);
                        // Both dates are stored as the start time of this run, not its end.
                        appPreferences.setSynchroLastExecution(new Date(now));
                        App.getInstance().saveAppPreferences();
                    }
                    error = false;
                } catch (InterruptedException ex) {
                    markSynchroNeeded(forceResync);
                } catch (Exception ex) {
                    Log.e("Synchro", "Got an error, markSynchroNeeded");
                    Log.e("Synchro", ex.getMessage(), ex);
                    // An inconsistent database stops the loop. pause cancels the timer, and the
                    // return skips both the final status broadcast below and the reschedule at the
                    // end, so nothing runs until resume.
                    if (ex instanceof InconsistentDataException) {
                        Crashlytics.logException(ex);
                        pause();
                        // The dialog is shown only while the activity is active.
                        if (activity.isActive())
                            new InconsistentDataDialog().show(activity.getSupportFragmentManager(), "");
                        Intent intent1 = new Intent(SYNCHRO_INTENT_NAME);
                        intent1.putExtra(SYNCHRO_INTENT_STATUS, ISynchroReceiver.SynchroStatus.finished);
                        sendBroadcast(intent1);
                        return;
                    }
                    markSynchroNeeded(forceResync);
                    App.getInstance().resetAppPreferencesLastSync(App.getInstance().getAppPreferences());
                    App.getInstance().saveAppPreferences();
                    // Connection and web API errors show their own message; any other error is
                    // also sent to Crashlytics and shown with a generic prefix.
                    if (ex instanceof MissingConnectionException || ex instanceof WebApiResponseException) {
                        ShowToast(ex.getMessage(), ViewLib.ToastType.Error);
                    } else {
                        Crashlytics.logException(ex);
                        ShowToast(activity.getString(R.string.synchroServiceFatalError) + ex.getMessage(), ViewLib.ToastType.Error);
                    }
                }
                Intent intent1 = new Intent(SYNCHRO_INTENT_NAME);
                intent1.putExtra(SYNCHRO_INTENT_STATUS, ISynchroReceiver.SynchroStatus.finished);
                // The same STATUS key is overwritten: paused when pause ran during this run, for
                // example after an action-required device login, otherwise error. finished remains
                // only after success.
                if (error) {
                    if (isPaused)
                        intent1.putExtra(SYNCHRO_INTENT_STATUS, ISynchroReceiver.SynchroStatus.paused);
                    else
                        intent1.putExtra(SYNCHRO_INTENT_STATUS, ISynchroReceiver.SynchroStatus.error);
                }
                sendBroadcast(intent1);
            }
        }

        // Reached on every path except the InconsistentDataException return, whether or not a
        // synchro ran.
        scheduleSynchro(SYNCHRO_START_DELAY_MILLIS);
    }

    /**
     * Callers run on the timer thread, so the toast is posted to the activity's UI thread; errors
     * get a duration value of 5, other types 3.
     */
    private void ShowToast(final String msg, final ViewLib.ToastType type) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                int toastDuration = (type == ViewLib.ToastType.Error) ? 5 : 3;
                ViewLib.showCustomToast(msg, type, toastDuration);
            }
        });
    }

    private void getSummaryInformations() {
        WebApiService webApiService = WebApiManager.getApiService(getBaseContext());
        SummaryInformationRequest apiRequest = new SummaryInformationRequest();
        apiRequest.setContractorOId(DomainManager.getDomain().getContractorOId());
        SummaryInformationResponse response = WebApiManager.webApiCall(webApiService.GetSummaryInformations(apiRequest), SummaryInformationResponse.class);
        // A failed call throws, and serviceJob's generic catch turns that into an error status and
        // a toast; the response is stored only after success.
        if (!response.isSuccess())
            throw new RuntimeException(response.exitCodeMessage);
        if (response.isSuccess())
            DomainManager.setSummaryInformationResponse(response);
    }

    /**
     * Sends outcome and exit code as int values; onReceive recognizes this kind of broadcast by
     * its EXIT_CODE extra.
     */
    private void generateListenerIntent(BaseWebApiResponse.Outcomes outcome, ExitCodes exitCode, String exitMessage) {
        Intent intent = new Intent(SYNCHRO_INTENT_NAME);
        intent.putExtra(SynchroService.SYNCHRO_INTENT_OUTCOME, outcome.getValue());
        intent.putExtra(SYNCHRO_INTENT_EXIT_CODE, exitCode.getValue());
        intent.putExtra(SYNCHRO_INTENT_EXIT_MESSAGE, exitMessage);
        sendBroadcast(intent);
    }

    /**
     * Either returns true or throws InterruptedException, so the if around it in serviceJob never
     * sees false. A missing domain sends a null device id, together with the last stored PIN.
     */
    private boolean checkDomain() throws InterruptedException {
        DbDomain domain = DomainManager.getDomain();
        String deviceID = domain != null ? DomainManager.getDomain().getDeviceId() : null;
        DeviceLoginRequest deviceLoginRequest = new DeviceLoginRequest(deviceID, DomainManager.getLastDevicePIN());
        DeviceLoginResponse response = WebApiManager.webApiCall(WebApiManager.getApiService(getBaseContext()).DeviceLogin(deviceLoginRequest), DeviceLoginResponse.class);
        if (response.isSuccess()) {
            DomainManager.createOrUpdateDomain(response, domain != null ? domain.getLastLoginUsername() : null);
            // The stored PIN is cleared after use on both success and failure.
            DomainManager.setLastDevicePIN(null);
            App.setCrashlyticsUserInformations();
            return true;
        } else {
            // Any exit code other than UnknowError clears the domain and recreates the database.
            // An UnknowError keeps local data, and the next unpaused run tries again.
            if (response.exitCode != ExitCodes.UnknowError) {
                DomainManager.clearDomain();
                DomainManager.setLastDevicePIN(null);
                App.getInstance().recreateDatabase();
            }
            // An action-required response pauses the loop, and serviceJob then reports the run as
            // paused.
            if (response.isActionRequired())
                pause();
            generateListenerIntent(response.outcome, response.exitCode, response.exitCodeMessage);
            App.setCrashlyticsUserInformations();
            // Unwinds serviceJob into its InterruptedException branch, which only marks a synchro
            // as needed.
            throw new InterruptedException();
        }
    }

}
