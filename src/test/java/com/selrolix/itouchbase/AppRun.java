package com.selrolix.itouchbase;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Spinner;

import com.selrolix.SelroLix;
import com.selrolix.common.nfc.search.SearchTagProgressDialog;
import com.selrolix.itouchbase.activities.mainActivity.ChangeLoginMethodActionDialog;
import com.selrolix.itouchbase.activities.mainActivity.MainActivity;
import com.selrolix.itouchbase.managers.domain.DeviceLoginPinRequiredDialog;
import com.selrolix.itouchbase.managers.domain.DomainManager;
import com.selrolix.itouchbase.managers.login.LoginCredentialRequiredDialog;
import com.selrolix.itouchbase.managers.login.LoginManager;
import com.selrolix.itouchbase.services.synchro.ISynchroReceiver;
import com.selrolix.itouchbase.services.synchro.SynchroService;

import java.lang.reflect.Field;
import java.net.BindException;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import replacement.localization.LocalizationServer;
import replacement.webapi.WebApiServer;

/**
 * The app as a user starts it, for the job tests (inside a Robolectric test): the replacement
 * servers on the manifest's ports (fresh seed), MainActivity started from the launcher intent, the
 * permissions it asks for granted, the device id in the telephony shadow. {@link #until} drives the
 * main looper, the started services and the background threads until a condition holds.
 */
public final class AppRun implements AutoCloseable {

    public static final String DEVICE_ID = "358240051111110";
    public static final String DEVICE_PIN = "246810";
    public static final long TIMEOUT_MILLIS = 20000;

    public final App app;
    public final ActivityController<? extends MainActivity> controller;
    public final MainActivity main;
    /** The permissions MainActivity asked for at its start (all granted). */
    public final String[] permissionsAsked;
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static AppRun current;

    private AppRun() throws Exception {
        newProcess();
        app = (App) RuntimeEnvironment.getApplication();
        current = this;
        startServers(app);
        ShadowApplication shadowApp = shadowOf(app);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(DEVICE_ID);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends MainActivity> launched = (Class<? extends MainActivity>) Class.forName(launcher.getComponent().getClassName());
        controller = Robolectric.buildActivity(launched, launcher).setup();
        main = controller.get();
        // the system's permission dialog: the user grants what the app asks for, then the app resumes
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        permissionsAsked = request == null ? new String[0] : request.requestedPermissions;
        if (request != null) {
            shadowOf(main).getNextStartedActivity(); // the system's permission screen
            shadowApp.grantPermissions(request.requestedPermissions);
            controller.pause();
            main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
            controller.resume();
        }
        // the app's task is the one in front (BaseActivity.onStop asks)
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.id = main.getTaskId();
        task.topActivity = launcher.getComponent();
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
    }

    /**
     * Each test is a new process of the app, but Robolectric keeps the app's statics: the database
     * helpers (singletons made with the App of their first use), FileProvider's cache of roots and
     * the SDK's activation flag (so that its activation asks the server again) start anew.
     */
    public static void newProcess() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        Field activated = SelroLix.class.getDeclaredField("activated");
        activated.setAccessible(true);
        activated.set(null, false);
        for (String ex : new String[]{"DbAssetEx", "DbAssetTypeEx", "DbAttachmentEx", "DbChecklistEx", "DbDynamicPropertyInstanceEx",
                "DbDynamicPropertyTemplateEx", "DbLocationDefinitionEx", "DbLocationEx", "DbNavigationTagEx", "DbPredefinedValueEx", "DbTaskEx", "DbTaskTypeEx"}) {
            Field instance = Class.forName("com.selrolix.itouchbase.database.code." + ex).getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** With -Dapprun.freePorts=true (several test JVMs on one machine) this JVM's own ports. */
    private static int webApiPort, localizationPort;

    /**
     * Starts both replacement servers on the ports the manifest names (with -Dapprun.freePorts=true
     * on free ports, written into the app's meta-data and the package's, which the SDK reads).
     * Another test JVM may hold them for a while: then both are let go and tried again (up to a
     * minute).
     */
    public static void startServers(App app) throws Exception {
        Bundle meta = app.getMetaData();
        if (Boolean.getBoolean("apprun.freePorts")) {
            if (webApiPort == 0) {
                webApiPort = freePort();
                localizationPort = freePort();
            }
            meta.putString("domain_WebApiUrl", "http://localhost:" + webApiPort + "/");
            meta.putInt("SelroLix_server_port", localizationPort);
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putInt("SelroLix_server_port", localizationPort);
        }
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            try {
                WebApiServer.startFor(meta.getString("domain_WebApiUrl"));
                LocalizationServer.start(meta.getInt("SelroLix_server_port"));
                return;
            } catch (BindException e) {
                WebApiServer.stop();
                if (System.currentTimeMillis() > end)
                    throw e;
                Thread.sleep(100 + (long) (Math.random() * 400));
            }
        }
    }

    private static int freePort() throws java.io.IOException {
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Starts the app on an empty database (permissions granted when asked); the sync then asks for the device PIN. */
    public static AppRun start() throws Exception {
        return new AppRun();
    }

    /** Starts the app and activates the device with its PIN: the main screen is synchronised. */
    public static AppRun activated() throws Exception {
        AppRun run = start();
        try {
            run.enterDevicePin(DEVICE_PIN);
            run.until("the first synchronisation", () -> DomainManager.getDomain() != null && run.synchronised());
            return run;
        } catch (Throwable t) {
            run.close();
            throw t;
        }
    }

    public boolean synchronised() {
        return MainActivity.getSynchroStatus() == ISynchroReceiver.SynchroStatus.finished
                && !app.getAppPreferences().getSynchroRequired() && DomainManager.getSummaryInformationResponse() != null;
    }

    /** Waits for the device PIN dialog, types the PIN and presses OK. */
    public void enterDevicePin(String pin) {
        DeviceLoginPinRequiredDialog dialog = until("the device PIN dialog", DeviceLoginPinRequiredDialog.class);
        ((EditText) dialog.getDialog().findViewById(R.id.dialog_text_edittext)).setText(pin);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /** Logs in through the options menu with a tag of this UID (hex), as the login type chooses. */
    public void loginByTag(String uid) {
        options(R.id.menu_main_activity_login);
        until("the tag dialog", SearchTagProgressDialog.class);
        controller.newIntent(tagIntent(uid));
        until("the login of " + uid, () -> LoginManager.getCurrentUser() != null);
    }

    /** Switches the login type to credentials and logs in through the credentials dialog. */
    public void loginByCredentials(String username, String password) {
        if (DomainManager.getDomain().getChangeLoginTypeEnabled()) {
            options(R.id.menu_main_login_type);
            DialogFragment type = until("the login type dialog", ChangeLoginMethodActionDialog.class);
            ((Spinner) type.getDialog().findViewById(R.id.change_login_type_spinner)).setSelection(1);
            press(type, DialogInterface.BUTTON_POSITIVE);
        }
        options(R.id.menu_main_activity_login);
        DialogFragment login = until("the credentials dialog", LoginCredentialRequiredDialog.class);
        ((EditText) login.getDialog().findViewById(R.id.dialog_username_edittext)).setText(username);
        ((EditText) login.getDialog().findViewById(R.id.dialog_password_edittext)).setText(password);
        press(login, DialogInterface.BUTTON_POSITIVE);
        until("the login of " + username, () -> LoginManager.getCurrentUser() != null);
    }

    /** The intent that NFC delivers for a tag with this UID (hex), an NFC-A tag with no NDEF data. */
    public static Intent tagIntent(String uid) {
        byte[] id = new byte[uid.length() / 2];
        for (int i = 0; i < id.length; i++)
            id[i] = (byte) Integer.parseInt(uid.substring(2 * i, 2 * i + 2), 16);
        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", (short) 0);
        nfcA.putByteArray("atqa", new byte[]{0x44, 0x00});
        Tag tag = Tag.createMockTag(id, new int[]{android.nfc.tech.TagTechnology.NFC_A}, new Bundle[]{nfcA}, 0L);
        return new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag).putExtra(NfcAdapter.EXTRA_ID, id);
    }

    /**
     * Taps an options-menu item of the main screen: false (nothing done) when MainActivity shows it
     * hidden or disabled.
     */
    public boolean options(int itemId) {
        MenuItem item = optionsItem(itemId);
        if (!item.isVisible() || !item.isEnabled())
            return false;
        shadowOf(main).clickMenuItem(itemId);
        idle();
        return true;
    }

    /** The options-menu item as MainActivity creates and prepares it when the menu opens. */
    public MenuItem optionsItem(int itemId) {
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        main.onPrepareOptionsMenu(menu);
        return menu.findItem(itemId);
    }

    /** The text of the last toast shown (ViewLib's toasts carry their own view), or null. */
    public static String lastToast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast == null)
            return null;
        android.widget.TextView text = toast.getView() == null ? null : toast.getView().findViewById(R.id.textToShow);
        return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    public static void press(DialogFragment dialog, int button) {
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        idle();
    }

    public <T extends Fragment> T until(String what, Class<T> shown) {
        until(what, () -> find(shown) != null);
        return find(shown);
    }

    public <T extends Fragment> T find(Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (type.isInstance(f) && f.isAdded() && (!(f instanceof DialogFragment) || shown((DialogFragment) f)))
                return type.cast(f);
        return null;
    }

    private static boolean shown(DialogFragment dialog) {
        return dialog.getDialog() != null && dialog.getDialog().isShowing();
    }

    /** Runs the main looper, starts and stops the services asked for, and lets time pass until done. */
    public void until(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            services();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            run(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)));
        }
        idle();
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        AppRun run = current;
        if (run != null)
            run.run(() -> shadowOf(Looper.getMainLooper()).idle());
        else
            shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A device's UI thread handles a message at once; stepped by a test it may run late, in the
     * middle of a sync cycle (e.g. reading DB_DOMAIN while the cycle recreates the database). So
     * the main looper runs only between cycles (SynchroService.serviceJob holds the service).
     */
    private void run(Runnable looper) {
        ServiceController<? extends Service> sync = services.get(SynchroService.class.getName());
        if (sync == null) {
            looper.run();
        } else {
            synchronized (sync.get()) {
                looper.run();
            }
        }
    }

    private void services() {
        ShadowApplication shadowApp = shadowOf(app);
        Intent intent;
        while ((intent = shadowApp.getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (!services.containsKey(name)) {
                try {
                    @SuppressWarnings("unchecked")
                    Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
                    services.put(name, Robolectric.buildService(type, intent).create().startCommand(0, 1));
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
        }
        while ((intent = shadowApp.getNextStoppedService()) != null) {
            ServiceController<? extends Service> running = services.remove(intent.getComponent().getClassName());
            if (running != null)
                running.destroy();
        }
    }

    /**
     * Ends the run like the end of the app's process: the sync timer stops (after a running cycle),
     * the activity goes away, the statics the app keeps for its process lifetime are cleared, the
     * servers stop.
     */
    @Override
    public void close() throws Exception {
        SynchroService.stop();
        Field instance = SynchroService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object service = instance.get(null);
        if (service != null)
            synchronized (service) {
                instance.set(null, null);
            }
        controller.pause().stop().destroy();
        idle();
        services();
        SynchroService.stop();
        if (app.isIpsActivated())
            SelroLix.releaseAll();
        LoginManager.operatorLogout(null);
        DomainManager.setLastDevicePIN(null);
        DomainManager.setSummaryInformationResponse(null);
        WebApiServer.stop();
        LocalizationServer.stop();
        current = null;
    }
}
