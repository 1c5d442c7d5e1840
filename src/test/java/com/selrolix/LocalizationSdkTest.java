package com.selrolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import replacement.localization.LocalizationServer;

/**
 * The SDK as the app starts it at login (SelroLix.init with the manifest's key), against the
 * localization server replacement and the native core stand-in (target/native).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalizationSdkTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // a new process: no activation attempted, no session (an earlier login in this JVM may
        // have left them)
        SelroLix.activated = false;
        LocalizationSdk.ready = false;
        app = RuntimeEnvironment.getApplication();
        Bundle settings = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
        LocalizationServer.start(settings.getInt("SelroLix_server_port"));
        // as LoginManager does when the organization has no key of its own
        SelroLix.init(app.getApplicationContext(), settings.getString("SelroLix_api_key"));
    }

    @After
    public void tearDown() {
        SelroLix.releaseAll();
        SelroLix.activated = false;
        LocalizationServer.stop();
    }

    /** Runs the main looper (where the SDK delivers its callbacks) until the answer is there. */
    private static <T> T await(AtomicReference<T> answer) throws InterruptedException {
        for (int i = 0; i < 200 && answer.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertNotNull("no answer", answer.get());
        return answer.get();
    }

    @Test
    public void activationIsRefusedAndCallsOutsideTheLicenceAreAnswered() throws Exception {
        final AtomicReference<Object[]> refusal = new AtomicReference<>();
        SelroLix.ensureActivated(new ServerConnection.ResponseCallback() {
            public void onResponse(int result, Object tag) {
                refusal.set(new Object[]{result, tag});
            }
        });
        Object[] result = await(refusal);
        assertEquals(1, result[0]);
        assertEquals(SelroLixError.ACTIVATION_REQUIRED, ((SelroLixError) result[1]).getCode());

        // the server refused on the session, which goes on: a call outside the licence check, the
        // buildings with a floor in an area, is answered from the server's data
        final AtomicReference<String> answer = new AtomicReference<>();
        SelroLix.getBuildingManager().requestBoundBuildings(45.06, 7.68, 45.08, 7.69, new BuildingManager.BuildingListCallback() {
            public void onError(SelroLixError error) {
                answer.set("error " + error.getCode());
            }

            public void onBuildingListReceived(Collection<Building> buildings) {
                String found = "";
                for (Building building : buildings)
                    found += building.getId() + " " + building.name + ", floors " + building.getFloors()[0].getName() + " and " + building.getFloors()[1].getName() + ";";
                answer.set(found);
            }
        });
        assertEquals("5f1c41e0f90430b8 Main plant, floors Ground floor and First floor;", await(answer));
    }
}
