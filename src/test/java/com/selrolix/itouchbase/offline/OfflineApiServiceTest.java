package com.selrolix.itouchbase.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.selrolix.common.nfc.search.SearchTagProgressDialog;
import com.selrolix.itouchbase.AppRun;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.database.DbClientTransaction;
import com.selrolix.itouchbase.database.DbClientTransactionDao;
import com.selrolix.itouchbase.database.DbTask;
import com.selrolix.itouchbase.database.DbTaskDao;
import com.selrolix.itouchbase.database.code.DbAssetEx;
import com.selrolix.itouchbase.database.code.DbTaskEx;
import com.selrolix.itouchbase.database.enums.ClientTransactionType;
import com.selrolix.itouchbase.database.enums.FileType;
import com.selrolix.itouchbase.formsObjects.GpsLocation;
import com.selrolix.itouchbase.formsObjects.assets.Asset;
import com.selrolix.itouchbase.formsObjects.checklists.Checklist;
import com.selrolix.itouchbase.formsObjects.tasks.Task;
import com.selrolix.itouchbase.formsObjects.tickets.Ticket;
import com.selrolix.itouchbase.managers.login.LoginManager;
import com.selrolix.itouchbase.managers.login.LoginPinRequiredDialog;
import com.selrolix.itouchbase.managers.offline.exception.OfflineFileOperationException;
import com.selrolix.itouchbase.managers.webApi.IWebApiTaskListener;
import com.selrolix.itouchbase.managers.webApi.WebApiManager;
import com.selrolix.itouchbase.managers.webApi.WebApiTask;
import com.selrolix.itouchbase.services.synchro.SynchroService;
import com.selrolix.itouchbase.webapi.Enums;
import com.selrolix.itouchbase.webapi.WebApiService;
import com.selrolix.itouchbase.webapi.pojo.JSDbAttachment;
import com.selrolix.itouchbase.webapi.request.BaseWebApiRequest;
import com.selrolix.itouchbase.webapi.request.CreateTicketRequest;
import com.selrolix.itouchbase.webapi.request.SaveChecklistAndCreateTaskRequest;
import com.selrolix.itouchbase.webapi.request.SavePositionRequest;
import com.selrolix.itouchbase.webapi.request.SearchAssetRequest;
import com.selrolix.itouchbase.webapi.request.SearchTicketRequest;
import com.selrolix.itouchbase.webapi.request.TaskOperatorActionRequest;
import com.selrolix.itouchbase.webapi.response.BaseWebApiResponse;
import com.selrolix.itouchbase.webapi.response.ExitCodes;
import com.selrolix.itouchbase.webapi.response.SearchResponseInstance;
import com.selrolix.itouchbase.webapi.response.SearchResponseList;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.BiFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import okhttp3.MultipartBody;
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
            assertEquals("040150A1B2C301", found.results.get(0).getTagCode());
            assertEquals("AHU-02", found.results.get(1).getCode());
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

    /** A photo taken offline: UploadFile keeps a copy in the app's documents and answers its path. */
    private static String photo(AppRun run, String name) throws Exception {
        File taken = new File(run.app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
        Files.write(taken.toPath(), ("JPEG " + name).getBytes());
        try {
            WebApiManager.getApiService(run.app).UploadFile(MultipartBody.Part.createFormData("picture", name), null, taken.getPath());
            throw new AssertionError("UploadFile went online");
        } catch (OfflineFileOperationException kept) {
            return kept.getResponse().string();
        }
    }

    /** The checklist of the task type filled on the asset outside the schedule: a new task of the plan. */
    private static SearchResponseInstance<?> fillOffSchedule(AppRun run, long taskTypeOId, long assetOId, long planOId, long operatorOId) {
        SearchResponseInstance<Checklist> template = call(run, new BaseWebApiRequest(), (service, request) ->
                service.SearchChecklistTemplateByTaskTypeOId(request.getAuthInfo(), taskTypeOId), SearchResponseInstance.class);
        Checklist filled = template.result;
        filled.setStartTime(new Date(System.currentTimeMillis() - 600000));
        filled.setEndTime(new Date());
        SaveChecklistAndCreateTaskRequest done = new SaveChecklistAndCreateTaskRequest();
        done.setData(filled);
        done.setAssetServerOId(assetOId);
        done.setTaskPlanServerOId(planOId);
        done.setOperatorServerOId(operatorOId);
        return call(run, done, WebApiService::SaveCompletedChecklistAndCreateTask, SearchResponseInstance.class);
    }

    private static List<ClientTransactionType> queue(AppRun run) {
        List<ClientTransactionType> types = new ArrayList<>();
        for (DbClientTransaction t : run.app.getDaoSession().getDbClientTransactionDao().queryBuilder().orderAsc(DbClientTransactionDao.Properties.Id).list())
            types.add(t.getType());
        return types;
    }

    @Test
    public void aTicketWorkedOfflineReachesTheServerWithItsPhotosAndPosition() throws Exception {
        try (AppRun run = AppRun.activated()) {
            run.loginByCredentials("NWF\\anna", "anna-pass");
            run.until("the operator's data", run::synchronised);
            connected(run, false);

            CreateTicketRequest report = new CreateTicketRequest();
            report.setAssetServerOId(400L);
            report.setDescription("Drip tray overflowing");
            report.setMessage("Water on the floor");
            report.setPriority(Enums.Priority.Medium);
            JSDbAttachment before = new JSDbAttachment();
            before.setType(FileType.Image);
            before.setDescription("before");
            before.setAttachmentReference(photo(run, "before.jpg"));
            report.setAttachments(Collections.singletonList(before));
            SearchResponseInstance<Ticket> created = call(run, report, WebApiService::CreateTicket, SearchResponseInstance.class);
            assertEquals(BaseWebApiResponse.Outcomes.Success, created.outcome);
            long ticket = created.result.getServerOId();

            // on the ticket's screen: another photo, then its position
            String after = photo(run, "after.jpg");
            SearchResponseInstance<Ticket> added = call(run, new BaseWebApiRequest(), (service, request) ->
                    service.AddAttachmentToTicket(request.getAuthInfo(), ticket, after, "after"), SearchResponseInstance.class);
            assertEquals(2, added.result.getAttachments().size());
            SavePositionRequest position = new SavePositionRequest();
            position.setTypeObj(Enums.DataType.Ticket);
            position.setServerOId(ticket);
            position.setGpsLocation(new GpsLocation(new Date(), 45.4642, 9.19));
            assertEquals(BaseWebApiResponse.Outcomes.Success, call(run, position, WebApiService::SavePosition, SearchResponseInstance.class).outcome);
            assertEquals(List.of(ClientTransactionType.CreateTicket, ClientTransactionType.AddAttachmentToTicket, ClientTransactionType.SavePositionToTicket), queue(run));

            connected(run, true);
            SynchroService.markSynchroNeeded(false);
            run.until("the upload", () -> run.synchronised() && queue(run).isEmpty());
            assertEquals(0, run.app.getDaoSession().getDbTicketDao().count());

            SearchTicketRequest search = new SearchTicketRequest();
            search.setFreeText("drip tray");
            search.setOperatorServerOId(100L);
            SearchResponseList<Ticket> found = call(run, search, WebApiService::SearchTickets, SearchResponseList.class);
            assertEquals(1, found.resultCount);
            Ticket uploaded = found.results.get(0);
            assertEquals(2, uploaded.getAttachments().size());
            assertEquals("after", uploaded.getAttachments().get(1).getDescription());
            assertEquals(45.4642, uploaded.getSpatialCoordinate().getLatitude(), 1e-9);
        }
    }

    private static Asset online(AppRun run, long asset) {
        return OfflineApiServiceTest.<BaseWebApiRequest, SearchResponseInstance<Asset>>call(run, new BaseWebApiRequest(), (service, request) ->
                service.SearchAssetByServerOId(request.getAuthInfo(), asset, 100L), SearchResponseInstance.class).result;
    }

    /**
     * Each write is queued once, keyed by local ids and the operator; the upload replays them in
     * that order (a tag unlinked and then replaced ends with the new tag); a refused upload keeps
     * its entries and rows for the next cycle.
     */
    @Test
    public void theQueueIsReplayedInItsOrderAndKeptWhenTheServerRefusesIt() throws Exception {
        try (AppRun run = AppRun.activated()) {
            run.loginByCredentials("NWF\\anna", "anna-pass");
            run.until("the operator's data", run::synchronised);
            int executed = online(run, 403L).getTasksExecutedCount();
            // FAN-03's run log started online: the syncs that follow bring the task, its type stays stored once
            TaskOperatorActionRequest runLog = new TaskOperatorActionRequest();
            runLog.setOperatorOId(100L);
            runLog.setTaskPlanOId(1202L);
            runLog.setTaskTypeOId(1003L);
            runLog.setAssetOId(408L);
            assertEquals(BaseWebApiResponse.Outcomes.Success, call(run, runLog, WebApiService::TaskStartOperator, SearchResponseList.class).outcome);
            connected(run, false);
            // FAN-03 offers its quick task (a begin/end task) offline too, from the synchronised rows
            assertEquals("Fan run log", online(run, 408L).getTasksToWork().get(0).getDescription());

            call(run, new BaseWebApiRequest(), (service, request) -> service.UnlinkAssetToTagcode(request.getAuthInfo(), 403L, 100L), SearchResponseInstance.class);
            call(run, new BaseWebApiRequest(), (service, request) -> service.LinkAssetToTagcode(request.getAuthInfo(), 403L, "040150A1B2C3F0", 100L), SearchResponseInstance.class);
            // the quarterly checklist filled on AHU-02 outside the schedule: a new task of plan 1200
            assertEquals(BaseWebApiResponse.Outcomes.Success, fillOffSchedule(run, 1000L, 403L, 1200L, 100L).outcome);

            DbTask task = DbTaskEx.getInstance().getDao().queryBuilder().where(DbTaskDao.Properties.EndTime.isNotNull()).unique();
            assertTrue("a task made offline has a server id no server task has", task.getServerOId() < 0);
            List<DbClientTransaction> queued = run.app.getDaoSession().getDbClientTransactionDao().queryBuilder().orderAsc(DbClientTransactionDao.Properties.Id).list();
            assertEquals(List.of(ClientTransactionType.AssetTag_Unlink, ClientTransactionType.AssetTag_Link, ClientTransactionType.SaveCompletedChecklistAndCreateTask), queue(run));
            assertEquals(DbAssetEx.getInstance().getByServerOId(403L).getId().toString(), queued.get(1).getForeignClientTableIds());
            assertEquals(Long.valueOf(100L), queued.get(1).getOperatorServerOId());
            assertEquals(task.getId() + ";1200", queued.get(2).getForeignClientTableIds());

            connected(run, true);
            SynchroService.markSynchroNeeded(false);
            run.until("the upload", () -> run.synchronised() && queue(run).isEmpty());
            Asset uploaded = online(run, 403L);
            assertEquals("040150A1B2C3F0", uploaded.getTagCode());
            assertEquals(executed + 1, uploaded.getTasksExecutedCount());

            // a ticket the server refuses (no description): nothing is dropped
            connected(run, false);
            CreateTicketRequest blank = new CreateTicketRequest();
            blank.setAssetServerOId(403L);
            blank.setDescription("");
            call(run, blank, WebApiService::CreateTicket, SearchResponseInstance.class);
            connected(run, true);
            SynchroService.markSynchroNeeded(false);
            run.until("the next cycle", run::synchronised);
            assertEquals(List.of(ClientTransactionType.CreateTicket), queue(run));
            assertEquals(1, run.app.getDaoSession().getDbTicketDao().count());
            // so the run log starts offline on FAN-04 as well
            connected(run, false);
            runLog.setAssetOId(412L);
            assertEquals(BaseWebApiResponse.Outcomes.Success, call(run, runLog, WebApiService::TaskStartOperator, SearchResponseList.class).outcome);
            // and FAN-03's, started online, stops offline by its server id
            DbTask fan03 = DbTaskEx.getInstance().getDao().queryBuilder().where(DbTaskDao.Properties.AssetIdFK.eq(DbAssetEx.getInstance().getByServerOId(408L).getId()), DbTaskDao.Properties.EndTime.isNull()).unique();
            TaskOperatorActionRequest stop = new TaskOperatorActionRequest();
            stop.setOperatorOId(100L);
            stop.setTaskOId(fan03.getServerOId());
            assertEquals(BaseWebApiResponse.Outcomes.Success, call(run, stop, WebApiService::TaskStopOperator, SearchResponseInstance.class).outcome);
            assertTrue(DbTaskEx.getInstance().getByServerOId(fan03.getServerOId()).getEndTime() != null);
            assertEquals(List.of(ClientTransactionType.CreateTicket, ClientTransactionType.SaveStartStopCompletedTask), queue(run));
        }
    }

    /** What Marco did offline is uploaded once Anna logs in, and stays Marco's on the server. */
    @Test
    public void anEntryUploadedUnderAnotherLoginKeepsTheOperatorWhoQueuedIt() throws Exception {
        try (AppRun run = AppRun.activated()) {
            run.options(R.id.menu_main_activity_login);
            run.until("the tag dialog", SearchTagProgressDialog.class);
            run.controller.newIntent(AppRun.tagIntent("04B7C6D5E4F3A2"));
            DialogFragment pin = run.until("the PIN dialog", LoginPinRequiredDialog.class);
            ((EditText) pin.getDialog().findViewById(R.id.dialog_text_edittext)).setText("4321");
            AppRun.press(pin, DialogInterface.BUTTON_POSITIVE);
            run.until("Marco's data", () -> LoginManager.getCurrentUser() != null && run.synchronised());
            connected(run, false);
            // the panel inspection filled on PNL-01 outside the schedule, then Marco logs out
            assertEquals(BaseWebApiResponse.Outcomes.Success, fillOffSchedule(run, 1002L, 407L, 1202L, 101L).outcome);
            run.options(R.id.menu_main_activity_logout);

            // back online Anna logs in, and the sync uploads Marco's queue
            connected(run, true);
            run.loginByTag("04A3B2C1D0E1F2");
            run.until("the upload", () -> run.synchronised() && queue(run).isEmpty());
            List<Task> executed = online(run, 407L).getTasksExecuted();
            assertEquals(1, executed.size());
            assertEquals("Marco Verdi", executed.get(0).getOperatorName());
        }
    }
}
