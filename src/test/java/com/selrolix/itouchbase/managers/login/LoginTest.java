package com.selrolix.itouchbase.managers.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.view.Menu;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrolix.Building;
import com.selrolix.BuildingManager;
import com.selrolix.SelroLix;
import com.selrolix.SelroLixError;
import com.selrolix.common.nfc.search.SearchTagProgressDialog;
import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.AppRun;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.activities.mainActivity.ChangeLoginMethodActionDialog;
import com.selrolix.itouchbase.activities.mainActivity.MainActivity;
import com.selrolix.itouchbase.activities.recoverSession.RecoverSessionActivity;
import com.selrolix.itouchbase.database.DbAsset;
import com.selrolix.itouchbase.database.DbAssetDao;
import com.selrolix.itouchbase.database.DbClientTransaction;
import com.selrolix.itouchbase.database.enums.AppLoginType;
import com.selrolix.itouchbase.database.enums.ClientTransactionType;
import com.selrolix.itouchbase.managers.domain.DomainManager;
import com.selrolix.itouchbase.webapi.Enums;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Operator login and the session, each job from the main screen against the replacement server
 * (seed: anna all rights and one topic, marco PIN 4321 and a restricted ticket workflow, luca LITE).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static final String ANNA = "04A3B2C1D0E1F2", MARCO = "04B7C6D5E4F3A2", LUCA = "04C1D2E3F4A5B6";

    /**
     * Each test is a new process of the app: the database helpers (singletons made with the App of
     * their first use) and the SDK (initialised once per process) start anew in this sandbox, and
     * are left so for the tests that follow.
     */
    @Before
    @After
    public void newProcess() throws Exception {
        AppRun.newProcess();
        try {
            SelroLix.releaseAll();
        } catch (RuntimeException notInitialised) {
        }
    }

    private static Menu drawer(AppRun run) {
        return ((NavigationView) run.main.findViewById(R.id.drawer_navigation)).getMenu();
    }

    private static void type(DialogFragment dialog, int field, String text) {
        ((EditText) dialog.getDialog().findViewById(field)).setText(text);
    }

    private static void readTag(AppRun run, String uid) {
        run.until("the tag dialog", SearchTagProgressDialog.class);
        run.controller.newIntent(AppRun.tagIntent(uid));
    }

    /** Lets the main looper and the services started or stopped so far run once. */
    private static void settle(AppRun run) {
        final boolean[] once = {false};
        run.until("the services", () -> once[0] || !(once[0] = true));
    }

    private static void chooseLoginType(AppRun run, int position) {
        assertTrue(run.options(R.id.menu_main_login_type));
        DialogFragment dialog = run.until("the login type dialog", ChangeLoginMethodActionDialog.class);
        ((Spinner) dialog.getDialog().findViewById(R.id.change_login_type_spinner)).setSelection(position);
        run.press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    private static void credentials(AppRun run, String username, String password) {
        run.options(R.id.menu_main_activity_login);
        DialogFragment login = run.until("the credentials dialog", LoginCredentialRequiredDialog.class);
        type(login, R.id.dialog_username_edittext, username);
        type(login, R.id.dialog_password_edittext, password);
        run.press(login, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void tagLoginShowsTheOperatorWithRightsTopicsAndTheSdk() throws Exception {
        try (AppRun run = AppRun.activated()) {
            run.options(R.id.menu_main_activity_login);
            readTag(run, "04000000000001");
            run.until("the refusal", () -> "No operator has the tag 04000000000001".equals(AppRun.lastToast()));
            assertNull(LoginManager.getCurrentUser());

            run.loginByTag(ANNA);
            assertEquals("Anna Bianchi", ((TextView) run.main.findViewById(R.id.txtViewOperator)).getText().toString());
            assertTrue(drawer(run).findItem(R.id.menu_main_item_activity_shifts).isVisible());
            assertTrue(drawer(run).findItem(R.id.main_menu_item_tickets).isEnabled());
            assertFalse(drawer(run).findItem(R.id.menu_main_item_activity_logout).isVisible());
            assertEquals("nwf-contractor-10", App.getInstance().getDaoSession().getDbTopicDao().loadAll().get(0).getSubscribed());
            // SelroLix.init ran at login: the SDK answers, and its licence check refuses
            final AtomicReference<SelroLixError> refusal = new AtomicReference<>();
            SelroLix.getBuildingManager().requestBuildingByID("5F1C41E0F90430B8", new BuildingManager.BuildingCallback() {
                public void onError(SelroLixError error) {
                    refusal.set(error);
                }

                public void onBuildingReceived(Building building) {
                }
            });
            run.until("the SDK's answer", () -> refusal.get() != null);
            assertEquals(SelroLixError.ACTIVATION_REQUIRED, refusal.get().getCode());
        }
    }

    @Test
    public void credentialsLoginAsksThePinAndRefusesAWrongOrEmptyPassword() throws Exception {
        try (AppRun run = AppRun.activated()) {
            chooseLoginType(run, 1);
            run.options(R.id.menu_main_activity_login);
            DialogFragment login = run.until("the credentials dialog", LoginCredentialRequiredDialog.class);
            assertEquals("NWF\\", ((EditText) login.getDialog().findViewById(R.id.dialog_username_edittext)).getText().toString());
            run.press(login, DialogInterface.BUTTON_NEGATIVE);

            credentials(run, "NWF\\marco", "wrong");
            run.until("the refusal", () -> "Wrong username or password".equals(AppRun.lastToast()));
            credentials(run, "NWF\\marco", "");
            run.until("the refusal", () -> run.find(LoginCredentialRequiredDialog.class) == null && "Wrong username or password".equals(AppRun.lastToast()));
            assertNull(LoginManager.getCurrentUser());

            credentials(run, "NWF\\marco", "marco-pass");
            DialogFragment pin = run.until("the PIN dialog", LoginCredentialPinRequiredDialog.class);
            type(pin, R.id.dialog_text_edittext, "4321");
            run.press(pin, DialogInterface.BUTTON_POSITIVE);
            run.until("the login of marco", () -> LoginManager.getCurrentUser() != null);
            assertEquals(101, LoginManager.getCurrentUser().serverOId);
        }
    }

    @Test
    public void changedLoginMethodIsUsedByTheNextLogin() throws Exception {
        try (AppRun run = AppRun.activated()) {
            chooseLoginType(run, 1);
            assertEquals(AppLoginType.Credentials, App.getInstance().getDaoSession().getDbDomainDao().loadAll().get(0).getClientLoginType());
            run.options(R.id.menu_main_activity_login);
            run.press(run.until("the credentials dialog", LoginCredentialRequiredDialog.class), DialogInterface.BUTTON_NEGATIVE);
            chooseLoginType(run, 0);
            run.options(R.id.menu_main_activity_login);
            assertNotNull(run.until("the tag dialog", SearchTagProgressDialog.class));
        }
    }

    @Test
    public void logoutFromTheMenuAndFromTheLiteDrawer() throws Exception {
        try (AppRun run = AppRun.activated()) {
            run.loginByTag(ANNA);
            assertTrue(run.options(R.id.menu_main_activity_logout));
            assertNull(LoginManager.getCurrentUser());
            assertTrue(App.getInstance().getDaoSession().getDbTopicDao().loadAll().isEmpty());
            assertEquals("", ((TextView) run.main.findViewById(R.id.txtViewOperator)).getText().toString());
            assertFalse(run.optionsItem(R.id.menu_main_activity_logout).isEnabled());

            run.loginByTag(LUCA);
            assertEquals(Enums.AppMode.LITE, LoginManager.getCurrentUser().userAppMode);
            assertFalse(drawer(run).findItem(R.id.main_menu_item_asset).isVisible());
            assertTrue(drawer(run).findItem(R.id.menu_main_item_activity_logout).isVisible());
            drawer(run).performIdentifierAction(R.id.menu_main_item_activity_logout, 0);
            run.idle();
            assertNull(LoginManager.getCurrentUser());
            assertFalse(drawer(run).findItem(R.id.menu_main_item_activity_logout).isVisible());
        }
    }

    @Test
    public void drawerLoginOfALiteOperatorReadsTheNextTag() throws Exception {
        try (AppRun run = AppRun.activated()) {
            run.loginByTag(LUCA);
            assertTrue(drawer(run).findItem(R.id.menu_main_item_activity_login).isVisible());
            drawer(run).performIdentifierAction(R.id.menu_main_item_activity_login, 0);
            readTag(run, ANNA);
            run.until("the login of anna", () -> LoginManager.getCurrentUser().serverOId == 100);
            assertFalse(drawer(run).findItem(R.id.menu_main_item_activity_login).isVisible());
            assertTrue(drawer(run).findItem(R.id.main_menu_item_asset).isVisible());
        }
    }

    @Test
    public void syncAfterLoginUploadsAndBringsOperatorDataAndTheManualResyncRefills() throws Exception {
        try (AppRun run = AppRun.activated()) {
            DbAssetDao assets = App.getInstance().getDaoSession().getDbAssetDao();
            // a tag linked while offline, queued as OfflineApiService queues it, and a local change never queued
            DbAsset fan = assets.queryBuilder().where(DbAssetDao.Properties.ServerOId.eq(401)).unique();
            fan.setTagUUID("04AA55AA55AA55");
            assets.update(fan);
            App.getInstance().getDaoSession().getDbClientTransactionDao().insert(new DbClientTransaction(null, ClientTransactionType.AssetTag_Link, fan.getId().toString(), 100L, new Date()));
            DbAsset filter = assets.queryBuilder().where(DbAssetDao.Properties.ServerOId.eq(402)).unique();
            filter.setTagUUID("04BB66BB66BB66");
            assets.update(filter);

            run.loginByTag(ANNA);
            run.until("the sync after login", () -> run.synchronised() && App.getInstance().getDaoSession().getDbClientTransactionDao().count() == 0);
            assertTrue(App.getInstance().getDaoSession().getDbTaskDao().count() > 0);

            assertTrue(run.options(R.id.main_menu_activity_syncronize));
            assertEquals(0, App.getInstance().getDaoSession().getDbTaskDao().count());
            run.until("the full resync", run::synchronised);
            assertEquals("04AA55AA55AA55", assets.queryBuilder().where(DbAssetDao.Properties.ServerOId.eq(401)).unique().getTagUUID());
            assertNull(assets.queryBuilder().where(DbAssetDao.Properties.ServerOId.eq(402)).unique().getTagUUID());
            assertTrue(App.getInstance().getDaoSession().getDbTaskDao().count() > 0);
            assertEquals("NWF-DEV-0001", DomainManager.getDomain().getDeviceId());
        }
    }

    @Test
    public void leavingTheAppSavesTheSessionUntilItExpires() throws Exception {
        try (AppRun run = AppRun.activated()) {
            run.loginByTag(ANNA);
            NotificationManager notifications = App.getInstance().getSystemService(NotificationManager.class);
            ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
            other.id = run.main.getTaskId() + 1;
            other.topActivity = new ComponentName("com.example.other", "com.example.other.Main");
            shadowOf(App.getInstance().getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(other));

            // another app comes to the front (the looper runs between pause and stop, as on a
            // device); the notification brings the session back
            run.controller.pause();
            run.until("the sync service's stop", () -> shadowOf(notifications).getNotification(1) == null);
            run.controller.stop();
            settle(run);
            Notification saved = shadowOf(notifications).getNotification(1);
            assertEquals("Session of Anna Bianchi saved", shadowOf(saved).getContentTitle());
            Intent tap = shadowOf(saved.contentIntent).getSavedIntent();
            RecoverSessionActivity recovering = Robolectric.buildActivity(RecoverSessionActivity.class, tap).setup().get();
            assertEquals(MainActivity.class.getName(), shadowOf(recovering).getNextStartedActivity().getComponent().getClassName());
            assertTrue(recovering.isFinishing());
            run.controller.restart().resume();
            settle(run);
            assertEquals(100, LoginManager.getCurrentUser().serverOId);

            // away again, for longer than the session's life (here 2 s, checked each second)
            App.getInstance().getMetaData().putInt("sessionLifeTime", -2);
            App.getInstance().getMetaData().putInt("sessionExpiredCheckInterval", -1);
            run.controller.pause();
            run.until("the sync service's stop", () -> shadowOf(notifications).getNotification(1) == null);
            run.controller.stop();
            run.until("the session's end", () -> LoginManager.getCurrentUser() == null);
            assertEquals("Session expired", shadowOf(shadowOf(notifications).getNotification("session_expired", 2)).getContentTitle());
            assertNull(shadowOf(notifications).getNotification(1));
        }
    }

    @Test
    public void sessionExpiresAfterItsLifetimeWithoutUse() {
        App app = (App) RuntimeEnvironment.getApplication();
        assertFalse(LoginManager.isSessionExpired()); // no session timed
        app.getAppPreferences().setLastActivityTimestamp(System.currentTimeMillis() - 59 * 60 * 1000L);
        assertFalse(LoginManager.isSessionExpired()); // sessionLifeTime 60: minutes
        app.getAppPreferences().setLastActivityTimestamp(System.currentTimeMillis() - 61 * 60 * 1000L);
        assertTrue(LoginManager.isSessionExpired());
        app.getMetaData().putInt("sessionLifeTime", -90); // seconds
        app.getAppPreferences().setLastActivityTimestamp(System.currentTimeMillis() - 80 * 1000L);
        assertFalse(LoginManager.isSessionExpired());
        app.getAppPreferences().setLastActivityTimestamp(System.currentTimeMillis() - 100 * 1000L);
        assertTrue(LoginManager.isSessionExpired());
        LoginManager.setLastActivityTimestamp(); // no operator: the clock is not restarted
        assertTrue(LoginManager.isSessionExpired());
    }

    @Test
    public void pinAndPermissionRules() throws Exception {
        try (AppRun run = AppRun.activated()) {
            assertFalse(LoginManager.checkCurrentUserPermission(TypePermission.Asset, ObjectPermission.Read));
            run.options(R.id.menu_main_activity_login);
            readTag(run, MARCO);
            DialogFragment pin = run.until("the PIN dialog", LoginPinRequiredDialog.class);
            type(pin, R.id.dialog_text_edittext, "1234");
            run.press(pin, DialogInterface.BUTTON_POSITIVE);
            run.until("the refusal", () -> "Wrong PIN".equals(AppRun.lastToast()));
            assertNull(LoginManager.getCurrentUser());
            run.options(R.id.menu_main_activity_login);
            readTag(run, MARCO);
            pin = run.until("the PIN dialog", LoginPinRequiredDialog.class);
            type(pin, R.id.dialog_text_edittext, "43210987654321");
            assertEquals("4321098765", ((EditText) pin.getDialog().findViewById(R.id.dialog_text_edittext)).getText().toString());
            type(pin, R.id.dialog_text_edittext, "4321");
            run.press(pin, DialogInterface.BUTTON_POSITIVE);
            run.until("the login of marco", () -> LoginManager.getCurrentUser() != null);

            assertTrue(LoginManager.checkCurrentUserPermission(TypePermission.Asset, ObjectPermission.Read));
            assertFalse(LoginManager.checkCurrentUserPermission(TypePermission.Asset, ObjectPermission.Write));
            assertFalse(LoginManager.checkCurrentUserPermission(TypePermission.ShiftsControl, ObjectPermission.Read));
            assertFalse(LoginManager.checkCurrentUserTicketTransition(Enums.TicketWorkflowType.TroubleTicket, Enums.TicketStatus.Assigned, Enums.TicketStatus.Canceled));
            assertTrue(LoginManager.checkCurrentUserTicketTransition(Enums.TicketWorkflowType.ActivityPlanning, Enums.TicketStatus.Assigned, Enums.TicketStatus.Canceled));
        }
    }
}
