package com.selrolix.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.selrolix.itouchbase.AppRun;
import com.selrolix.itouchbase.activities.location.IndoorMapActivity;
import com.selrolix.itouchbase.database.enums.TagOrientation;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The plug-in's answer to each action of the indoor map page, called through the Cordova host
 * stand-in as the page calls it, with the SDK as the login starts it (its licence refused).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Page.Shadow.class)
public class PointSelectionPluginTest {

    private static IndoorMapActivity open(AppRun run) {
        Intent map = new Intent(run.app, IndoorMapActivity.class).putExtra("mapDescriptors", "/maps/7/MapDescriptor.json")
                .putExtra("floorX", 12.0).putExtra("floorY", 34.0).putExtra("orientation", TagOrientation.South)
                .putExtra("tagged", true).putExtra("ipsPublicId", "5F1C41E0F90430C2");
        return Robolectric.buildActivity(IndoorMapActivity.class, map).setup().get();
    }

    @Test
    public void eachActionAnswersThePage() throws Exception {
        try (AppRun run = AppRun.activated()) {
            run.loginByTag("04A3B2C1D0E1F2");
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            Page.loaded().clear();
            IndoorMapActivity map = open(run);
            JSONObject info = Page.json(Page.exec(run, map, "getFloorInfo", "[]"));
            assertEquals("{\"mapDescriptors\":[\"\\/maps\\/7\\/MapDescriptor.json\"],\"floorX\":12,\"floorY\":34,\"showOnly\":false,"
                    + "\"orientation\":\"South\",\"tagged\":true,\"indoorLocalization\":false}", info.toString());

            // localization: the SDK's licence is refused, and the page says so
            assertEquals("ok null", Page.exec(run, map, "startJSLocalization", "[]"));
            run.until("the refusal on the page", () -> Page.loaded().contains("javascript:app.enablegLocalizationButton();"));
            int refused = Page.loaded().indexOf("javascript:app.enablegLocalizationButton();");
            assertEquals("javascript:app.setLoaderNavMessage(\"Activation required please try again\");", Page.loaded().get(refused - 1));
            assertEquals("ok null", Page.exec(run, map, "getLastLocation", "[]"));
            assertEquals("ok null", Page.exec(run, map, "stopJSLocalization", "[]"));
            assertFalse(map.isFinishing());

            assertEquals("ok null", Page.exec(run, map, "putPosition", "[40.5,22,\"NorthWest\"]"));
            assertTrue(map.isFinishing());
            Intent point = shadowOf(map).getResultIntent();
            assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
            assertEquals(40.5, point.getDoubleExtra("x", -1), 0);
            assertEquals(22.0, point.getDoubleExtra("y", -1), 0);
            assertEquals(TagOrientation.NorthWest, point.getSerializableExtra("orientation"));

            IndoorMapActivity other = open(run);
            assertEquals("ok null", Page.exec(run, other, "cancel", "[]"));
            assertTrue(other.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
        }
    }
}
