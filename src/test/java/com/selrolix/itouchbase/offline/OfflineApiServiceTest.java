package com.selrolix.itouchbase.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selrolix.itouchbase.AppRun;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.database.DbAsset;
import com.selrolix.itouchbase.database.DbClientTransaction;
import com.selrolix.itouchbase.database.code.DbAssetEx;
import com.selrolix.itouchbase.database.enums.ClientTransactionType;
import com.selrolix.itouchbase.formsObjects.assets.Asset;
import com.selrolix.itouchbase.formsObjects.tickets.Ticket;
import com.selrolix.itouchbase.managers.login.LoginManager;
import com.selrolix.itouchbase.managers.webApi.IWebApiTaskListener;
import com.selrolix.itouchbase.managers.webApi.WebApiManager;
import com.selrolix.itouchbase.managers.webApi.WebApiTask;
import com.selrolix.itouchbase.services.synchro.SynchroService;
import com.selrolix.itouchbase.webapi.WebApiService;
import com.selrolix.itouchbase.webapi.request.BaseWebApiRequest;
import com.selrolix.itouchbase.webapi.request.SearchAssetRequest;
import com.selrolix.itouchbase.webapi.request.SearchTicketRequest;
import com.selrolix.itouchbase.webapi.response.BaseWebApiResponse;
import com.selrolix.itouchbase.webapi.response.ExitCodes;
import com.selrolix.itouchbase.webapi.response.SearchResponseInstance;
import com.selrolix.itouchbase.webapi.response.SearchResponseList;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import retrofit2.Call;

/**
 * Without a connection WebApiManager hands the screens' calls to OfflineApiService, which answers
 * from the rows the synchronisation stored, queues writes, and refuses the rest.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineApiServiceTest {

    private static void connected(AppRun run, boolean connected) {
        shadowOf(run.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    /** Runs the call in a WebApiTask on the main screen, as the screens do, and returns what its listener gets. */
    private static <Q extends BaseWebApiRequest, R extends BaseWebApiResponse> R call(AppRun run, Q request, BiFunction<WebApiService, Q, Call<R>> makeCall, Class<?> responseClass) {
        List<R> results = new ArrayList<>();
        IWebApiTaskListener<R> listener = results::add;
        new WebApiTask<Q, R>(run.main, listener, responseClass, null, null, null) {
            @Override
            public Call<R> makeWebAPICall(WebApiService apiService, Q q, Object[] params) {
                return makeCall.apply(apiService, q);
            }
        }.execute(request);
        run.until("the answer", () -> !results.isEmpty());
        return results.get(0);
    }

    @Test
    public void answersASearchFromTheSynchronisedRows() throws Exception {
        try (AppRun run = AppRun.activated()) {
            connected(run, false);
            assertTrue(WebApiManager.getApiService(run.app) instanceof OfflineApiService);

            SearchAssetRequest request = new SearchAssetRequest();
            request.setAssetCode("ahu");
            SearchResponseList<Asset> found = call(run, request, WebApiService::SearchAssets, SearchResponseList.class);

            assertEquals(BaseWebApiResponse.Outcomes.Success, found.outcome);
            assertEquals(2, found.resultCount);
            assertEquals("AHU-01", found.results.get(0).getCode());
            assertEquals("E0040150A1B2C301", found.results.get(0).getTagCode());
            assertEquals("AHU-02", found.results.get(1).getCode());
        }
    }

    @Test
    public void queuesAWriteAsAClientTransactionUploadedOnReconnection() throws Exception {
        try (AppRun run = AppRun.activated()) {
            run.loginByCredentials("NWF\\anna", "anna-pass");
            run.until("the operator's data", run::synchronised);
            connected(run, false);

            SearchResponseInstance<Asset> linked = call(run, new BaseWebApiRequest(), (service, request) ->
                    service.LinkAssetToTagcode(request.getAuthInfo(), 401L, "E0040150A1B2C3AA", LoginManager.getCurrentUser().serverOId), SearchResponseInstance.class);

            assertEquals(BaseWebApiResponse.Outcomes.Success, linked.outcome);
            assertEquals("E0040150A1B2C3AA", linked.result.getTagCode());
            DbAsset fan = DbAssetEx.getInstance().getByServerOId(401L);
            assertEquals("E0040150A1B2C3AA", fan.getTagUUID());
            List<DbClientTransaction> queue = run.app.getDaoSession().getDbClientTransactionDao().loadAll();
            assertEquals(1, queue.size());
            assertEquals(ClientTransactionType.AssetTag_Link, queue.get(0).getType());
            assertEquals(fan.getId().toString(), queue.get(0).getForeignClientTableIds());
            assertEquals(Long.valueOf(100L), queue.get(0).getOperatorServerOId());

            connected(run, true);
            SynchroService.markSynchroNeeded(false);
            run.until("the upload", () -> run.synchronised() && run.app.getDaoSession().getDbClientTransactionDao().count() == 0);
        }
    }

    @Test
    public void aCallItRefusesReachesTheScreenAsTheOfflineError() throws Exception {
        try (AppRun run = AppRun.activated()) {
            connected(run, false);

            SearchResponseList<Ticket> tickets = call(run, new SearchTicketRequest(), WebApiService::SearchTickets, SearchResponseList.class);

            assertEquals(BaseWebApiResponse.Outcomes.Error, tickets.outcome);
            assertEquals(ExitCodes.Offline, tickets.exitCode);
            assertEquals(run.app.getString(R.string.offlineMessage), tickets.exitCodeMessage);
        }
    }
}
