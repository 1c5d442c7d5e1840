package com.selrolix.itouchbase.managers.webApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.AppRun;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.database.enums.AppLoginType;
import com.selrolix.itouchbase.managers.domain.DomainManager;
import com.selrolix.itouchbase.webapi.Enums;
import com.selrolix.itouchbase.webapi.WebApiService;
import com.selrolix.itouchbase.webapi.pojo.JSDbTask;
import com.selrolix.itouchbase.webapi.request.DeviceLoginRequest;
import com.selrolix.itouchbase.webapi.request.SyncOperatorDataRequest;
import com.selrolix.itouchbase.webapi.response.BaseWebApiResponse;
import com.selrolix.itouchbase.webapi.response.DeviceLoginResponse;
import com.selrolix.itouchbase.webapi.response.ExitCodes;
import com.selrolix.itouchbase.webapi.response.SyncOperatorDataResponse;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Calls through WebApiManager's Retrofit service, over loopback, with the wire rules its ObjectMapper sets. */
@RunWith(RobolectricTestRunner.class)
public class WebApiManagerTest {

    @Test
    public void callCrossesTheWireAndComesBackParsed() throws Exception {
        try (AppRun run = AppRun.activated()) {
            WebApiService service = WebApiManager.getApiService(run.app);

            // enums travel as numbers
            DeviceLoginResponse device = WebApiManager.webApiCall(service.DeviceLogin(new DeviceLoginRequest(DomainManager.getDomain().getDeviceId(), null)), DeviceLoginResponse.class);
            assertEquals(BaseWebApiResponse.Outcomes.Success, device.outcome);
            assertEquals("NWF", device.organizationCode);
            assertEquals(Enums.TicketWorkflowType.TroubleTicket, device.ticketWorkflowType);
            assertEquals(AppLoginType.Tag, device.loginType);

            // dates travel as ISO-8601 both ways: the last synchronisation goes out, the task's start comes back
            SyncOperatorDataRequest request = new SyncOperatorDataRequest();
            request.setOperatorOId(100L);
            request.setLastSynchronization(new Date(0));
            SyncOperatorDataResponse data = WebApiManager.webApiCall(service.SyncOperatorData(request), SyncOperatorDataResponse.class);
            assertTrue(data.isSuccess());
            Date yesterday1630 = Date.from(LocalDate.now().minusDays(1).atTime(16, 30).atZone(ZoneId.systemDefault()).toInstant());
            JSDbTask started = null;
            for (JSDbTask task : data.tasks)
                if (task.getServerOId() == 1303L)
                    started = task;
            assertEquals(yesterday1630, started.startTime);

            request.setLastSynchronization(new Date(System.currentTimeMillis() + 3600000L));
            assertTrue(WebApiManager.webApiCall(service.SyncOperatorData(request), SyncOperatorDataResponse.class).tasks.isEmpty());
        }
    }

    @Test
    public void anAnswerWithAnUnknownPropertyAsksForAnAppUpdate() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                URI.create(app.getMetaData().getString("domain_WebApiUrl")).getPort()), 0);
        server.createContext("/", exchange -> {
            byte[] body = "{\"outcome\":0,\"exitCode\":0,\"organizationCode\":\"NWF\",\"newerField\":1}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            DeviceLoginResponse response = WebApiManager.webApiCall(WebApiManager.getApiService(app).DeviceLogin(new DeviceLoginRequest(null, "246810")), DeviceLoginResponse.class);

            assertEquals(BaseWebApiResponse.Outcomes.Error, response.outcome);
            assertEquals(ExitCodes.AppUpdateNeeded, response.exitCode);
            assertEquals(app.getString(R.string.app_update_needed), response.exitCodeMessage);
        } finally {
            server.stop(0);
        }
    }
}
