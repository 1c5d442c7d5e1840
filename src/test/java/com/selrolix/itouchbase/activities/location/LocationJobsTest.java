package com.selrolix.itouchbase.activities.location;

import static com.selrolix.itouchbase.activities.checklist.Screens.asset;
import static com.selrolix.itouchbase.activities.checklist.Screens.back;
import static com.selrolix.itouchbase.activities.checklist.Screens.next;
import static com.selrolix.itouchbase.activities.checklist.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.nfc.NfcAdapter;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.selrolix.itouchbase.AppRun;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.activities.asset.AssetActivity;
import com.selrolix.itouchbase.activities.ticket.TicketActivity;
import com.selrolix.itouchbase.activities.ticket.TicketCreateActivity;
import com.selrolix.itouchbase.database.DbLocation;
import com.selrolix.itouchbase.database.DbLocationDao;
import com.selrolix.itouchbase.database.DbLocationDefinition;
import com.selrolix.itouchbase.database.code.DbLocationEx;
import com.selrolix.itouchbase.database.enums.TagOrientation;
import com.selrolix.itouchbase.formsObjects.NavigationTag;
import com.selrolix.itouchbase.formsObjects.assets.Asset;
import com.selrolix.itouchbase.formsObjects.tickets.Ticket;
import com.selrolix.plugin.Page;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import replacement.nfc.UltralightTag;

/** The location jobs, each from the main screen against the replacement server and its seed. */
@RunWith(RobolectricTestRunner.class)
public class LocationJobsTest {

    private static final String ANNA = "04A3B2C1D0E1F2";

    /** Picks in the row of this level the definition, then the location, by their descriptions. */
    static void pick(AppRun run, LocationPointActivity screen, int level, String definition, String location) {
        LinearLayout rows = screen.findViewById(R.id.container_location_point);
        run.until("the row " + level, () -> rows.getChildCount() > level);
        choose(run, rows.getChildAt(level).findViewById(R.id.location_definition_spinner), definition);
        choose(run, rows.getChildAt(level).findViewById(R.id.location_spinner), location);
    }

    private static void choose(AppRun run, Spinner spinner, String description) {
        for (int i = 0; i < spinner.getCount(); i++)
            if (description.equals(describe(spinner.getItemAtPosition(i)))) {
                spinner.setSelection(i);
                run.idle();
                return;
            }
        throw new AssertionError("no " + description + " to choose");
    }

    private static String describe(Object item) {
        return item instanceof DbLocation ? ((DbLocation) item).getDescription() : ((DbLocationDefinition) item).getDescription();
    }

    /** The device's GPS gives this fix while the screen waits for it. */
    static void fix(AppRun run, double latitude, double longitude) {
        LocationManager locations = run.app.getSystemService(LocationManager.class);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        run.idle();
    }

    @Test
    public void assetPositionPickedAndSaved() throws Exception {
        try (AppRun run = AppRun.activated()) {
            run.loginByTag(ANNA);
            ActivityController<AssetActivity> fan = asset(run, "FAN-01");
            shadowOf(fan.get()).clickMenuItem(R.id.asset_main_mapGps);
            ActivityController<LocationPointActivity> point = next(run, fan, LocationPointActivity.class);
            // the asset's place is shown level by level; the user moves it to another room of the floor
            pick(run, point.get(), 3, "Room", "Room 101");
            shadowOf(run.app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            shadowOf(point.get()).clickMenuItem(R.id.location_main_gps);
            fix(run, 45.46415, 9.19031);
            tap(run, point.get(), R.id.location_menu_toolbar, R.id.save_button);
            back(run, fan, point);
            ActivityController<AssetActivity> saved = next(run, fan, AssetActivity.class);
            Asset placed = saved.get().getContentData();
            assertEquals("[Headquarters site, Building A, Building A, floor 1, Room 101]", placed.getLocationPoint().getLevelDescription().toString());
            assertEquals(45.46415, placed.getSpatialCoordinate().getLatitude(), 1e-9);
            assertEquals(9.19031, placed.getSpatialCoordinate().getLongitude(), 1e-9);
        }
    }

    @Test
    @Config(shadows = Page.Shadow.class)
    public void uninitialisedTagPlacedOnTheFloorMapWithItsOrientation() throws Exception {
        try (AppRun run = AppRun.activated()) {
            run.loginByTag(ANNA);
            run.controller.newIntent(new UltralightTag(new byte[]{0x04, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66}, true).discover(NfcAdapter.ACTION_TAG_DISCOVERED));
            ActivityController<AssetActivity> tag = next(run, run.main, AssetActivity.class);
            run.until("the tag page", () -> tag.get().findViewById(R.id.asset_detail_main_tag) != null);
            shadowOf(tag.get()).clickMenuItem(R.id.asset_main_mapGps);
            ActivityController<LocationPointActivity> point = next(run, tag, LocationPointActivity.class);
            pick(run, point.get(), 0, "Site", "Headquarters site");
            pick(run, point.get(), 1, "Building", "Building A");
            pick(run, point.get(), 2, "Floor", "Building A, floor 2");
            // the floor has a map: it is downloaded, unpacked and kept, then shown for the point
            shadowOf(point.get()).clickMenuItem(R.id.location_save_and_continue);
            Page.loaded().clear();
            ActivityController<IndoorMapActivity> map = next(run, point, IndoorMapActivity.class);
            assertEquals("file:///android_asset/www/index.html", Page.loaded().get(0));
            DbLocation floor = DbLocationEx.getInstance().getDao().queryBuilder().where(DbLocationDao.Properties.ServerOId.eq(606L)).unique();
            assertTrue(floor.getIpsFloorMapLocalPath(), new File(floor.getIpsFloorMapLocalPath()).isFile());
            JSONObject info = Page.json(Page.exec(run, map.get(), "getFloorInfo", "[]"));
            File descriptor = new File(info.getJSONArray("mapDescriptors").getString(0));
            String image = new JSONObject(new String(Files.readAllBytes(descriptor.toPath()), StandardCharsets.UTF_8)).getString("image");
            assertEquals(300, ImageIO.read(new File(descriptor.getParentFile(), image)).getWidth());
            assertTrue(info.getBoolean("tagged"));
            assertEquals("ok null", Page.exec(run, map.get(), "putPosition", "[120,80,\"East\"]"));
            back(run, point, map);
            tap(run, point.get(), R.id.location_menu_toolbar, R.id.save_button);
            back(run, tag, point);
            // the server knows the tag now: the page opens again on it
            ActivityController<AssetActivity> placed = next(run, tag, AssetActivity.class);
            NavigationTag saved = placed.get().getContentData().getNavigationTag();
            assertEquals("04112233445566", saved.getTagUUID());
            assertEquals(TagOrientation.East, saved.getOrientation());
            assertEquals("Building A, floor 2", saved.getLocation().getLevelDescription().get(2));
            assertEquals(120.0, saved.getLatitude(), 1e-9);
            assertEquals(80.0, saved.getLongitude(), 1e-9);
        }
    }

    @Test
    public void ticketPlacedWhileCreatingIt() throws Exception {
        try (AppRun run = AppRun.activated()) {
            run.loginByTag(ANNA);
            run.until("the synchronisation", run::synchronised);
            ((NavigationView) run.main.findViewById(R.id.drawer_navigation)).getMenu().findItem(R.id.main_menu_item_tickets).getActionView().performClick();
            ActivityController<TicketCreateActivity> create = next(run, run.main, TicketCreateActivity.class);
            tap(run, create.get(), R.id.ticket_create_menu_toolbar, R.id.menu_create_ticket_search_gps);
            ActivityController<LocationPointActivity> point = next(run, create, LocationPointActivity.class);
            pick(run, point.get(), 0, "Site", "Headquarters site");
            pick(run, point.get(), 1, "Building", "Building A");
            shadowOf(run.app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            shadowOf(point.get()).clickMenuItem(R.id.location_main_gps);
            fix(run, 45.46433, 9.19002);
            tap(run, point.get(), R.id.location_menu_toolbar, R.id.save_button);
            back(run, create, point);
            ((EditText) create.get().findViewById(R.id.form_assetDescription)).setText("Entrance door");
            ((EditText) create.get().findViewById(R.id.form_description)).setText("Door closer leaking");
            tap(run, create.get(), R.id.ticket_create_menu_toolbar, R.id.menu_create_ticket_save);
            Ticket ticket = next(run, create.get(), TicketActivity.class).get().getContentData();
            assertEquals("Building A", ticket.getLocationDescription());
            assertEquals(45.46433, ticket.getSpatialCoordinate().getLatitude(), 1e-9);
            assertEquals(9.19002, ticket.getSpatialCoordinate().getLongitude(), 1e-9);
        }
    }

    @Test
    public void plainCoordinateShownOnTheMap() throws Exception {
        try (AppRun run = AppRun.activated()) {
            run.loginByTag(ANNA);
            ActivityController<AssetActivity> ahu = asset(run, "AHU-01");
            shadowOf(ahu.get()).clickMenuItem(R.id.asset_main_mapGps);
            ActivityController<LocationPointActivity> point = next(run, ahu, LocationPointActivity.class);
            // AHU-01's floor has no map: its fix is shown on the outdoor map
            shadowOf(point.get()).clickMenuItem(R.id.location_save_and_continue);
            GpsMapsActivity maps = next(run, point, GpsMapsActivity.class).get();
            Field shown = GpsMapsActivity.class.getDeclaredField("mMap");
            shown.setAccessible(true);
            run.until("the map", () -> get(shown, maps) != null);
            GoogleMap map = (GoogleMap) get(shown, maps);
            Field pins = GoogleMap.class.getDeclaredField("markers");
            pins.setAccessible(true);
            Marker target = ((List<Marker>) get(pins, map)).get(0);
            assertEquals(45.46421, target.getPosition().latitude, 1e-9);
            assertEquals(9.19011, target.getPosition().longitude, 1e-9);
        }
    }

    private static Object get(Field field, Object of) {
        try {
            return field.get(of);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
