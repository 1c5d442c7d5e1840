package com.selrolix.itouchbase.activities.tagNavigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrolix.IndoorLocalizer;
import com.selrolix.SelroLix;
import com.selrolix.calibration.CalibrationJobsTest;
import com.selrolix.itouchbase.AppRun;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.activities.asset.AssetActivity;
import com.selrolix.itouchbase.activities.checklist.Screens;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNfcAdapter;

/** Tag navigation, from the asset's summary against the replacement servers and their seeds. */
@RunWith(RobolectricTestRunner.class)
public class TagNavigationJobsTest {

    private static final String ANNA = "04A3B2C1D0E1F2";
    /** The navigation tag of floor 1, where AHU-01 stands (Technical room). */
    private static final String FLOOR_TAG = "040150A1B2C3F2";

    /** A device with NFC (Robolectric's has none): set before the app starts. */
    static void nfc() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
    }

    /** The asset's navigate command: the tag navigation screen it opens. */
    static ActivityController<TagNavigationActivity> navigate(AppRun run) {
        ActivityController<AssetActivity> asset = Screens.asset(run, "AHU-01");
        Menu menu = shadowOf(asset.get()).getOptionsMenu();
        assertTrue(menu.findItem(R.id.asset_navigate_tag) != null && menu.findItem(R.id.asset_navigate_tag).isVisible());
        shadowOf(asset.get()).clickMenuItem(R.id.asset_navigate_tag);
        return open(run, asset, TagNavigationActivity.class);
    }

    static ActivityController<FindTagActivity> find(AppRun run, ActivityController<TagNavigationActivity> navigation) {
        navigation.get().findViewById(R.id.btNavigate).performClick();
        return open(run, navigation, FindTagActivity.class);
    }

    /** The next screen of this class, brought up as the system does: this one pauses first. */
    static <T extends Activity> ActivityController<T> open(AppRun run, ActivityController<? extends Activity> from, Class<T> type) {
        Intent started = Screens.started(run, from.get(), type.getName());
        from.pause();
        ActivityController<T> screen = Robolectric.buildActivity(type, started).setup();
        from.stop();
        run.idle();
        return screen;
    }

    /** A tag with this UID (no NDEF data) held to the device: reader mode hands it over on its own thread. */
    static void read(AppRun run, FindTagActivity screen, String uid) throws Exception {
        screen.lastTagMillis = 0; // the last read was long ago
        Tag tag = AppRun.tagIntent(uid).getParcelableExtra(NfcAdapter.EXTRA_TAG);
        Throwable[] failed = new Throwable[1];
        Thread reader = new Thread(() -> {
            try {
                shadowOf(NfcAdapter.getDefaultAdapter(screen)).dispatchTagDiscovered(tag);
            } catch (Throwable t) {
                failed[0] = t;
            }
        }, "NfcReader");
        reader.start();
        reader.join();
        if (failed[0] != null)
            throw new AssertionError(failed[0]);
        run.idle();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    @Test
    public void assetTagFoundFromTheAssetSummary() throws Exception {
        nfc();
        try (AppRun run = AppRun.activated()) {
            run.loginByTag(ANNA);
            ActivityController<FindTagActivity> find = find(run, navigate(run));
            FindTagActivity screen = find.get();
            assertEquals("Scan the closest NFC tag", text(screen, R.id.find_message));

            // the floor's tag fixes the known position; the localizer started for it meets the licence refusal
            read(run, screen, FLOOR_TAG);
            IndoorLocalizer localizer = SelroLix.getIndoorLocalizer();
            assertEquals(45.46410, (double) field(localizer, IndoorLocalizer.class, "knownLatitude"), 1e-9);
            assertEquals(9.18990, (double) field(localizer, IndoorLocalizer.class, "knownLongitude"), 1e-9);
            assertEquals(View.VISIBLE, screen.findViewById(R.id.compassView).getVisibility());
            assertNotNull(screen.carPosition);
            run.until("the licence refusal", () -> {
                try {
                    return ((List<?>) field(localizer, IndoorLocalizer.class, "listeners")).isEmpty();
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            });
            // the tag carries no data of the app
            assertEquals("Unknown tag", AppRun.lastToast());

            // the asset's photo, full screen
            screen.findViewById(R.id.btImage).performClick();
            ImageView image = open(run, find, ShowImageActivity.class).get().findViewById(R.id.imageDisplay);
            assertEquals(48, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());
        }
    }

    @Test
    public void minimumDistanceSetInTheSettingsReachesTheTagFinder() throws Exception {
        nfc();
        try (AppRun run = AppRun.activated()) {
            run.loginByTag(ANNA);
            ActivityController<TagNavigationActivity> navigation = navigate(run);
            shadowOf(navigation.get()).clickMenuItem(R.id.menu_set_distance);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            EditText distance = (EditText) shadowOf(dialog).getView();
            assertEquals("2.0", distance.getText().toString());
            distance.setText("5");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(navigation.get()).clickMenuItem(R.id.menu_orientation_free_activate);
            Menu menu = new RoboMenu(navigation.get());
            navigation.get().onCreateOptionsMenu(menu);
            navigation.get().onPrepareOptionsMenu(menu);
            assertTrue(menu.findItem(R.id.menu_orientation_free_deactivate).isVisible());
            assertFalse(menu.findItem(R.id.menu_orientation_free_activate).isVisible());

            assertEquals(5f, find(run, navigation).get().minDistance, 0f);
        }
    }

    @Test
    public void tagsLookedUpByTheirUid() throws Exception {
        nfc();
        try (AppRun run = AppRun.activated()) {
            run.loginByTag(ANNA);
            FindTagActivity screen = find(run, navigate(run)).get();
            read(run, screen, "04FFEEDDCCBBAA");
            assertEquals("Tag not found", AppRun.lastToast());
            // the tag of room 101 is not on the floor of the asset's place
            read(run, screen, "040150A1B2C3F1");
            assertEquals("Go to floor Technical room", AppRun.lastToast());
            assertNull(screen.carPosition);
        }
    }

    @Test
    public void staticCalibrationStopsAtTheLicence() throws Exception {
        nfc();
        try (AppRun run = CalibrationJobsTest.device()) {
            ActivityController<TagNavigationActivity> navigation = navigate(run);
            shadowOf(navigation.get()).clickMenuItem(R.id.menu_static_calibration);
            ActivityController<StaticCalibrationActivity> calibration = open(run, navigation, StaticCalibrationActivity.class);
            calibration.get().findViewById(R.id.btnCalibration).performClick();
            assertEquals("Calibrating: keep the device still", ((TextView) calibration.get().findViewById(R.id.textView)).getText().toString());
            // the device lies still for the 30 s countdown, then the SDK waits for a fix
            CalibrationJobsTest.move(run, 32, false);
            CalibrationJobsTest.fix(run);
            CalibrationJobsTest.refused(run, calibration.get());
            Screens.back(run, navigation, calibration);
            assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("An error occurred while calibrating"));
        }
    }
}
