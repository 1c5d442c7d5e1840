package com.selrolix.itouchbase.webapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.AppRun;
import com.selrolix.itouchbase.managers.domain.DomainManager;
import com.selrolix.itouchbase.managers.webApi.WebApiManager;
import com.selrolix.itouchbase.webapi.request.DeviceLoginRequest;
import com.selrolix.itouchbase.webapi.request.OperatorLoginByCredentialsRequest;
import com.selrolix.itouchbase.webapi.request.OperatorLoginByTagRequest;
import com.selrolix.itouchbase.webapi.response.BaseWebApiResponse.Outcomes;
import com.selrolix.itouchbase.webapi.response.DeviceLoginResponse;
import com.selrolix.itouchbase.webapi.response.ExitCodes;
import com.selrolix.itouchbase.webapi.response.OperatorLoginResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import replacement.localization.LocalizationServer;
import replacement.webapi.WebApiServer;

/** Device activation and operator login through WebApiManager against the replacement web API server. */
@RunWith(RobolectricTestRunner.class)
public class StartupRoutesTest {

    private WebApiService api;

    @Before
    public void setUp() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        AppRun.startServers(app);
        api = WebApiManager.getApiService(app);
    }

    @After
    public void tearDown() {
        WebApiServer.stop();
        LocalizationServer.stop();
    }

    private DeviceLoginResponse deviceLogin(String deviceId, String pin) {
        return WebApiManager.webApiCall(api.DeviceLogin(new DeviceLoginRequest(deviceId, pin)), DeviceLoginResponse.class);
    }

    private void activate() {
        DomainManager.createOrUpdateDomain(deviceLogin(null, "246810"), null);
    }

    @Test
    public void deviceIsActivatedByItsPin() {
        DeviceLoginResponse r = deviceLogin(null, null);
        assertEquals(Outcomes.ActionRequired, r.outcome);
        assertEquals(ExitCodes.LoginPinRequired, r.exitCode);

        r = deviceLogin(null, "135799");
        assertEquals(Outcomes.Error, r.outcome);
        assertEquals(ExitCodes.WrongPin, r.exitCode);

        r = deviceLogin(null, "246810");
        assertTrue(r.isSuccess());
        assertEquals("NWF-DEV-0001", r.deviceId);
        assertEquals("Northwind Maintenance Team", r.contractorDescription);

        // the activated device, signing with its own salt, is let in without a PIN
        DomainManager.createOrUpdateDomain(r, null);
        assertTrue(deviceLogin("NWF-DEV-0001", null).isSuccess());
    }

    @Test
    public void operatorLogsInByTagWithThePinWhenHeHasOne() {
        activate();
        OperatorLoginResponse anna = WebApiManager.webApiCall(api.OperatorLoginByTag(new OperatorLoginByTagRequest("04A3B2C1D0E1F2", null)), OperatorLoginResponse.class);
        assertTrue(anna.isSuccess());
        assertEquals("Anna Bianchi", anna.getOperatorDescription());
        assertEquals(Enums.AppMode.STANDARD, anna.getAppMode());
        assertEquals(6, anna.getPermissions().size());

        OperatorLoginResponse marco = WebApiManager.webApiCall(api.OperatorLoginByTag(new OperatorLoginByTagRequest("04B7C6D5E4F3A2", null)), OperatorLoginResponse.class);
        assertEquals(Outcomes.ActionRequired, marco.outcome);
        assertEquals(ExitCodes.LoginPinRequired, marco.exitCode);
        marco = WebApiManager.webApiCall(api.OperatorLoginByTag(new OperatorLoginByTagRequest("04B7C6D5E4F3A2", "4321")), OperatorLoginResponse.class);
        assertEquals("Marco Verdi", marco.getOperatorDescription());
    }

    @Test
    public void operatorLogsInByCredentials() {
        activate();
        OperatorLoginResponse r = WebApiManager.webApiCall(api.OperatorLoginByCredentials(new OperatorLoginByCredentialsRequest(null, "NWF\\luca", "anna-pass")), OperatorLoginResponse.class);
        assertEquals(ExitCodes.InvalidCredentials, r.exitCode);

        r = WebApiManager.webApiCall(api.OperatorLoginByCredentials(new OperatorLoginByCredentialsRequest(null, "NWF\\luca", "luca-pass")), OperatorLoginResponse.class);
        assertTrue(r.isSuccess());
        assertEquals("Luca Neri", r.getOperatorDescription());
        assertEquals(Enums.AppMode.LITE, r.getAppMode());
    }
}
