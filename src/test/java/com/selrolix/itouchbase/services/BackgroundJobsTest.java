package com.selrolix.itouchbase.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.selrolix.itouchbase.AppRun;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.activities.exit.ExitActivity;
import com.selrolix.itouchbase.activities.mainActivity.ExitAppDialog;
import com.selrolix.itouchbase.activities.mainActivity.MainActivity;
import com.selrolix.itouchbase.activities.recoverSession.RecoverSessionShiftActivity;
import com.selrolix.itouchbase.activities.recoverSession.RecoverSessionTicketActivity;
import com.selrolix.itouchbase.activities.shift.ShiftActivity;
import com.selrolix.itouchbase.activities.ticket.TicketActivity;
import com.selrolix.itouchbase.services.synchro.SynchroService;
import com.selrolix.itouchbase.webapi.request.BaseWebApiRequest;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's background parts as a user meets them: a push message opening a ticket or a shift,
 * the help file, leaving the app, and the device position kept for the requests.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    /** A new process of the app: the location service not started, no position known yet. */
    @Before
    public void newProcess() throws Exception {
        for (String name : new String[]{"started", "lastLocation"}) {
            Field field = LocationService.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("started") ? (Object) false : null);
        }
    }

    /**
     * The push service hands a message to the service that takes MESSAGING_EVENT (FcmService); the
     * user taps the notification: the screens its pending intent starts run one after the other
     * (the task cleared, so a new main screen), and the intent the main screen starts is returned.
     */
    private static Intent tapPush(AppRun run, String type, String key, String oid, Class<? extends Activity> recovers) {
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(run.app.getPackageName())
                .putExtra("gcm.notification.title", "iTouchBase").putExtra("gcm.notification.body", "Message " + oid)
                .putExtra("notification_type", type).putExtra(key, oid);
        assertEquals(FcmService.class.getName(), run.app.getPackageManager().resolveService(push, 0).serviceInfo.name);
        Robolectric.buildService(FcmService.class, push).create().startCommand(0, 1);
        Notification shown = shadowOf(run.app.getSystemService(NotificationManager.class)).getNotification(10);
        assertEquals("Message " + oid, shadowOf(shown).getContentText());
        Intent[] started = shadowOf(shown.contentIntent).getSavedIntents();
        Intent recover = started[started.length - 1];
        assertEquals(recovers.getName(), recover.getComponent().getClassName());
        Intent main = shadowOf(Robolectric.buildActivity(recovers, recover).setup().get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return main;
    }

    @Test
    public void aPushMessageOpensItsTicketOrShift() throws Exception {
        try (AppRun run = AppRun.activated()) {
            run.loginByCredentials("NWF\\anna", "anna-pass");

            Intent ticket = tapPush(run, "0", "ticketOId", "1600", RecoverSessionTicketActivity.class);
            MainActivity opened = Robolectric.buildActivity(MainActivity.class, ticket).setup().get();
            Intent ticketScreen = shadowOf(opened).getNextStartedActivity();
            assertEquals(TicketActivity.class.getName(), ticketScreen.getComponent().getClassName());
            TicketActivity shown = Robolectric.buildActivity(TicketActivity.class, ticketScreen).setup().get();
            run.until("the ticket", () -> shown.getContentData() != null);
            assertEquals(Long.valueOf(1600L), shown.getContentData().getServerOId());

            Intent shift = tapPush(run, "3", "shiftOId", "1800", RecoverSessionShiftActivity.class);
            opened = Robolectric.buildActivity(MainActivity.class, shift).setup().get();
            assertEquals(ShiftActivity.class.getName(), shadowOf(opened).getNextStartedActivity().getComponent().getClassName());

            // a message without a type is ignored, not a crash of the service
            Intent untyped = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(run.app.getPackageName())
                    .putExtra("gcm.notification.title", "iTouchBase").putExtra("gcm.notification.body", "Untyped");
            Robolectric.buildService(FcmService.class, untyped).create().startCommand(0, 1);
            assertEquals("Message 1800", shadowOf(shadowOf(run.app.getSystemService(NotificationManager.class)).getNotification(10)).getContentText());
        }
    }

    @Test
    public void helpDownloadsTheFileFromTheServerAndOpensIt() throws Exception {
        try (AppRun run = AppRun.activated()) {
            Bundle meta = run.app.getMetaData();
            // with -Dapprun.freePorts=true the server listens on another port: the link follows it
            meta.putString("helpDownloadLink", URI.create(meta.getString("domain_WebApiUrl")).resolve(URI.create(meta.getString("helpDownloadLink")).getPath()).toString());
            // a PDF viewer on the device
            ComponentName viewer = new ComponentName("org.example.pdf", "org.example.pdf.Viewer");
            shadowOf(run.app.getPackageManager()).addActivityIfNotPresent(viewer);
            IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW);
            pdf.addDataType("application/pdf");
            shadowOf(run.app.getPackageManager()).addIntentFilterForActivity(viewer, pdf);

            assertTrue(run.options(R.id.menu_main_activity_help));
            run.until("the viewer", () -> shadowOf(run.main).peekNextStartedActivity() != null);
            Intent view = shadowOf(run.main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("application/pdf", view.getType());
            try (InputStream opened = run.app.getContentResolver().openInputStream(view.getData())) {
                assertArrayEquals(Files.readAllBytes(Paths.get("stubs", "data", "help", "help.pdf")), opened.readAllBytes());
            }
        }
    }

    @Test
    public void backOnTheMainScreenAsksAndOkEndsTheApp() throws Exception {
        try (AppRun run = AppRun.activated()) {
            run.main.onBackPressed();
            AppRun.press(run.until("the exit question", ExitAppDialog.class), DialogInterface.BUTTON_POSITIVE);

            Intent exit = shadowOf(run.main).getNextStartedActivity();
            assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
            assertTrue(Robolectric.buildActivity(ExitActivity.class, exit).setup().get().isFinishing());
        }
    }

    @Test
    public void theLocationServiceKeepsTheLastFixAndStopsWhenAsked() throws Exception {
        try (AppRun run = AppRun.activated()) {
            LocationManager locations = run.app.getSystemService(LocationManager.class);
            run.until("the location service", () -> !shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(45.4642);
            fix.setLongitude(9.19);
            fix.setAccuracy(8);
            fix.setTime(System.currentTimeMillis());
            shadowOf(locations).simulateLocation(fix);
            AppRun.idle();
            assertEquals("45.4642", new BaseWebApiRequest().getAuthInfo().deviceLatitude);
            // a less accurate fix (a larger radius) leaves it
            Location worse = new Location(fix);
            worse.setLatitude(45.47);
            worse.setAccuracy(50);
            worse.setElapsedRealtimeNanos(fix.getElapsedRealtimeNanos() + 1000000000L);
            shadowOf(locations).simulateLocation(worse);
            AppRun.idle();
            assertEquals("45.4642", new BaseWebApiRequest().getAuthInfo().deviceLatitude);

            // the main screen goes to the background: the service stops and lets the GPS go
            run.controller.pause();
            run.until("the service stopped", () -> shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
            // and the sync cycles stop too: a sync asked for now waits past a cycle's 5 s
            SynchroService.markSynchroNeeded(false);
            long cycle = System.currentTimeMillis() + 6000;
            run.until("a cycle's time", () -> System.currentTimeMillis() > cycle);
            assertTrue(run.app.getAppPreferences().getSynchroRequired());
            assertEquals(45.4642, LocationService.getLastLocation().getLatitude(), 0);
            // nor when it comes back and goes away again at once
            run.controller.resume().pause();
            long next = System.currentTimeMillis() + 6000;
            run.until("a cycle's time", () -> System.currentTimeMillis() > next);
            assertTrue(run.app.getAppPreferences().getSynchroRequired());
            run.controller.resume();
            run.until("the services again", () -> !shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        }
    }
}
