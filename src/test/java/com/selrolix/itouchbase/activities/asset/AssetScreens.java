package com.selrolix.itouchbase.activities.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.ExifInterface;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selrolix.itouchbase.AppRun;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.activities.asset.summary.AssetInnerDetailFragment;
import com.selrolix.itouchbase.formsObjects.assets.Asset;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import replacement.nfc.UltralightTag;

/** The asset screens as the user reaches and works them, for the asset tests. */
final class AssetScreens {

    static final String ANNA = "04A3B2C1D0E1F2";
    /** Paola may only read assets, tickets and sequences. */
    static final String PAOLA = "04E5F6A7B8C9D0";

    private static final Map<Activity, ActivityController<AssetActivity>> CONTROLLERS = new HashMap<>();

    private AssetScreens() {
    }

    /** The screens a test brought up belong to that test only. */
    static void newProcess() throws Exception {
        CONTROLLERS.clear();
    }

    /** Opens the asset screen from the drawer, as the user does. */
    static AssetActivity fromDrawer(AppRun run) {
        Menu drawer = ((NavigationView) run.main.findViewById(R.id.drawer_navigation)).getMenu();
        assertTrue(drawer.performIdentifierAction(R.id.main_menu_item_asset, 0));
        return started(run, run.main);
    }

    /** The asset screen the given screen starts, brought up. */
    static AssetActivity started(AppRun run, Activity from) {
        return controller(run, from).get();
    }

    static ActivityController<AssetActivity> controller(AppRun run, Activity from) {
        ActivityController<AssetActivity> screen = Robolectric.buildActivity(AssetActivity.class, next(run, from, AssetActivity.class.getName()).intent).setup();
        CONTROLLERS.put(screen.get(), screen);
        return screen;
    }

    /** A tag brought to the asset screen (or the main screen's tag is read there). */
    static void tagRead(AppRun run, Activity screen, UltralightTag tag) {
        Intent read = tag.discover(NfcAdapter.ACTION_TAG_DISCOVERED);
        if (screen == run.main)
            run.controller.newIntent(read);
        else
            CONTROLLERS.get(screen).newIntent(read);
        run.idle();
    }

    /** A blank MIFARE Ultralight C tag with this UID (7 bytes, hex) in the field. */
    static UltralightTag blankTag(String uid) {
        byte[] id = new byte[uid.length() / 2];
        for (int i = 0; i < id.length; i++)
            id[i] = (byte) Integer.parseInt(uid.substring(2 * i, 2 * i + 2), 16);
        return new UltralightTag(id, true);
    }

    /** Waits for the next screen started (for a result or not) whose class or action is this one. */
    static ShadowActivity.IntentForResult next(AppRun run, Activity from, String what) {
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        run.until(what, () -> {
            ShadowActivity.IntentForResult started;
            while (found[0] == null && (started = shadowOf(from).getNextStartedActivityForResult()) != null)
                if (what.equals(started.intent.getAction()) || started.intent.getComponent() != null && what.equals(started.intent.getComponent().getClassName()))
                    found[0] = started;
            return found[0] != null;
        });
        return found[0];
    }

    /** Waits until the workarea shows this fragment. */
    static <T extends Fragment> T shown(AppRun run, AssetActivity screen, Class<T> type) {
        run.until(type.getSimpleName(), () -> {
            Fragment f = screen.getSupportFragmentManager().findFragmentById(R.id.workarea_fragment_container);
            return type.isInstance(f) && f.isResumed();
        });
        return type.cast(screen.getSupportFragmentManager().findFragmentById(R.id.workarea_fragment_container));
    }

    /** Fills the search form of the screen (field id, text, ...) and searches. */
    static void search(AssetActivity screen, Object... fields) {
        for (int i = 0; i < fields.length; i += 2)
            ((EditText) screen.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        shadowOf(screen).clickMenuItem(R.id.workarea_standard_search);
    }

    /** The result rows once shown. */
    static ListView rows(AppRun run, AssetActivity screen) {
        shown(run, screen, AssetSummariesFragment.class);
        ListView list = screen.findViewById(R.id.summaries_list);
        run.until("the rows", () -> list.getAdapter() != null);
        return list;
    }

    static ArrayList<String> codes(ListView rows) {
        ArrayList<String> codes = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++)
            codes.add(((Asset) rows.getItemAtPosition(i)).getCode());
        return codes;
    }

    /** Searches the assets by code from the drawer and opens the one of this code. */
    static AssetActivity byCode(AppRun run, String search, String code) {
        AssetActivity screen = fromDrawer(run);
        shown(run, screen, AssetSearchFragment.class);
        search(screen, R.id.asset_search_code, search);
        ListView rows = rows(run, screen);
        shadowOf(rows).performItemClick(codes(rows).indexOf(code));
        return detail(run, screen);
    }

    /** The asset screen once its summary page is up. */
    static AssetActivity detail(AppRun run, AssetActivity screen) {
        shown(run, screen, AssetDetailFragment.class);
        run.until("the summary page", () -> screen.findViewById(R.id.asset_detail_asset_code) != null);
        return screen;
    }

    /** Taps the asset's info block on the summary page: the inner detail with its tabs. */
    static AssetInnerDetailFragment info(AppRun run, AssetActivity screen) {
        screen.findViewById(R.id.container_asset_detail_LL_asset_info).performClick();
        return shown(run, screen, AssetInnerDetailFragment.class);
    }

    /** The screen this one restarts as after a change, which ends this one. */
    static AssetActivity restarted(AppRun run, AssetActivity screen) {
        AssetActivity restarted = started(run, screen);
        assertTrue(screen.isFinishing());
        return restarted;
    }

    /** Waits for a dialog of this type on the screen. */
    static <T extends DialogFragment> T dialog(AppRun run, Activity screen, Class<T> type) {
        run.until(type.getSimpleName(), () -> find(screen, type) != null);
        return find(screen, type);
    }

    private static <T extends DialogFragment> T find(Activity screen, Class<T> type) {
        for (Fragment f : ((AssetActivity) screen).getSupportFragmentManager().getFragments())
            if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing())
                return type.cast(f);
        return null;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps the view whose text this is, or the nearest of its parents that takes taps. */
    static void tap(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(text, 1, found.size());
        View v = found.get(0);
        while (!v.hasOnClickListeners())
            v = (View) v.getParent();
        v.performClick();
    }

    /** An app on the device that handles this action (and type): a camera, a PDF viewer. */
    static void app(AppRun run, String action, String type) throws Exception {
        ComponentName app = new ComponentName("com.example." + action, "com.example.App");
        shadowOf(run.app.getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter filter = type == null ? new IntentFilter(action) : new IntentFilter(action, type);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(run.app.getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    /**
     * Takes the photo the screen asked the camera for: the picture goes to the file the app named,
     * a JPEG whose EXIF orientation says upright. Returns that file.
     */
    static File takePhoto(AppRun run, Activity screen, File dir, BufferedImage picture) throws Exception {
        Intent capture = next(run, screen, MediaStore.ACTION_IMAGE_CAPTURE).intent;
        File photo = new File(dir, ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
        ImageIO.write(picture, "jpg", photo);
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
        exif.saveAttributes();
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, new Intent());
        return photo;
    }
}
