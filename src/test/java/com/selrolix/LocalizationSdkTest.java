package com.selrolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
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

    private static final String BUILDING = "5F1C41E0F90430B8";

    private Application app;

    @Before
    public void setUp() throws Exception {
        // a new process: no activation attempted, no session, no building locked yet (an earlier
        // login in this JVM may have left them)
        SelroLix.activated = false;
        LocalizationSdk.ready = false;
        IndoorLocalizer.buildingLock = 0;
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
        IndoorLocalizer.buildingLock = 0;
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
    public void buildingFloorAndFeatureRecordsComeFromTheServer() throws Exception {
        final AtomicReference<Object> building = new AtomicReference<>();
        // the server part of BuildingManager: handshake, then request 0x83
        new BuildingManager(app).requestBuildingByID(BUILDING, new BuildingManager.BuildingCallback() {
            public void onError(SelroLixError error) {
                building.set(error);
            }

            public void onBuildingReceived(Building b) {
                building.set(b);
            }
        });
        Building b = (Building) await(building);
        assertEquals("5f1c41e0f90430b8", b.getId());
        assertEquals("Main plant", b.name);
        assertEquals(1, b.kind);
        assertEquals(3, b.revision);
        assertEquals(2, b.getFloors().length);
        Floor floor = b.getFloors()[1];
        assertEquals("5f1c41e0f90430c2", floor.getId());
        assertEquals(1, floor.getLevel());
        assertEquals("First floor", floor.getName());
        assertEquals(60.0, floor.getWidth(), 1e-6);
        assertEquals(40.0, floor.getHeight(), 1e-6);
        assertEquals(7.6862, floor.getCoordinates()[5], 1e-7);

        final AtomicReference<Object> features = new AtomicReference<>();
        b.getFloors()[0].requestFeatures("", new ArrayList<Integer>(), (short) 0, new Floor.FeaturesCallBack() {
            public void onFeaturesReceived(Collection<Feature> floorFeatures) {
                features.set(floorFeatures);
            }

            public void onError(SelroLixError error) {
                features.set(error);
            }
        });
        Feature pump = ((ArrayList<Feature>) await(features)).get(0);
        assertEquals("00000000000a0001", pump.getId());
        assertEquals(3, pump.getCategory());
        assertEquals("[Pump P-101, pump]", pump.getTags().toString());
        assertEquals(12.5f, pump.getPoints()[0], 1e-6);
        assertEquals(8.0f, pump.getPoints()[1], 1e-6);
        assertEquals(45.07005, pump.getCoordinates()[0], 1e-7);
        assertEquals(7.68581, pump.getCoordinates()[1], 1e-7);
        assertEquals("P-101", pump.getValue("asset"));
    }

    @Test
    public void refusedActivationReachesTheCaller() throws Exception {
        final AtomicReference<Object[]> answer = new AtomicReference<>();
        SelroLix.ensureActivated(new ServerConnection.ResponseCallback() {
            public void onResponse(int result, Object tag) {
                answer.set(new Object[]{result, tag});
            }
        });
        Object[] result = await(answer);
        assertEquals(1, result[0]);
        assertEquals(SelroLixError.ACTIVATION_REQUIRED, ((SelroLixError) result[1]).getCode());
        // the refusal came from the server over a live session, not from a failed connection
        assertTrue(LocalizationSdk.session.isHealthy());
        assertEquals(0, SelroLixCore.jniCheckActivation());
    }

    @Test
    public void buildingRequestStopsAtTheLicence() throws Exception {
        final AtomicReference<SelroLixError> error = new AtomicReference<>();
        SelroLix.getBuildingManager().requestBuildingByID(BUILDING, new BuildingManager.BuildingCallback() {
            public void onError(SelroLixError e) {
                error.set(e);
            }

            public void onBuildingReceived(Building b) {
            }
        });
        assertEquals(SelroLixError.ACTIVATION_REQUIRED, await(error).getCode());
    }

    @Test
    public void indoorLocalizationStopsAtTheLicence() throws Exception {
        final AtomicReference<SelroLixError> error = new AtomicReference<>();
        // as FindTagActivity starts it: the localization mode lets it run without a building
        SelroLix.setConfigurationParameter(1921115515, "4");
        SelroLix.getIndoorLocalizer().registerListener(new IndoorLocalizer.Listener() {
            public void onAttitudeUpdate(Attitude attitude) {
            }

            public void onLocationError(SelroLixError e) {
                error.set(e);
            }

            public void onLocationUpdate(IndoorLocation result) {
            }

            public void onRegistrationComplete() {
            }

            public void onRegistrationUpdate(int progress) {
            }

            public boolean onFloorChanged(Floor floor) {
                return true;
            }
        });
        assertEquals(SelroLixError.ACTIVATION_REQUIRED, await(error).getCode());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SelroLix.getIndoorLocalizer().listeners.isEmpty());
        assertEquals(LocalizationSdk.Mode.IDLE, LocalizationSdk.state);
    }
}
