/*
 * Web API task that looks up the checklist template for a task type. The authentication info comes
 * from the request and the task type OId comes from the params.
 */
package com.selrolix.itouchbase.activities.ticket.listeners;

import com.selrolix.common.BaseActivity;
import com.selrolix.itouchbase.formsObjects.checklists.Checklist;
import com.selrolix.itouchbase.managers.webApi.IWebApiTaskListener;
import com.selrolix.itouchbase.managers.webApi.WebApiTask;
import com.selrolix.itouchbase.webapi.WebApiService;
import com.selrolix.itouchbase.webapi.request.BaseWebApiRequest;
import com.selrolix.itouchbase.webapi.response.SearchResponseInstance;

import retrofit2.Call;

public class RequestChecklistWebApiTask extends WebApiTask<BaseWebApiRequest, SearchResponseInstance<Checklist>> {

    private BaseActivity activity;

    public RequestChecklistWebApiTask(BaseActivity activity, IWebApiTaskListener<SearchResponseInstance<Checklist>> listener, String wait, String loadingMsg, Object... params) {
        // The activity is also kept in a field of this class, separately from the copy given to
        // the base task.
        super(activity, listener, SearchResponseInstance.class, null, wait, loadingMsg, params);
        this.activity = activity;
    }

    @Override
    public Call<SearchResponseInstance<Checklist>> makeWebAPICall(WebApiService service, BaseWebApiRequest request, Object[] params) {
        // params[0] must be a Long task type OId. A missing or differently typed first param fails
        // here with an array index or ClassCastException.
        return service.SearchChecklistTemplateByTaskTypeOId(request.getAuthInfo(), (Long) params[0]);
    }
}
