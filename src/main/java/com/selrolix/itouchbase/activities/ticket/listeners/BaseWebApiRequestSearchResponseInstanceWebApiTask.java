/*
 * Web API task that sends a ChangeTicketStatusRequest and delivers the updated ticket, wrapped in
 * a SearchResponseInstance, to its listener.
 */
package com.selrolix.itouchbase.activities.ticket.listeners;

import com.selrolix.common.BaseActivity;
import com.selrolix.itouchbase.formsObjects.tickets.Ticket;
import com.selrolix.itouchbase.managers.webApi.IWebApiTaskListener;
import com.selrolix.itouchbase.managers.webApi.WebApiTask;
import com.selrolix.itouchbase.webapi.WebApiService;
import com.selrolix.itouchbase.webapi.request.ChangeTicketStatusRequest;
import com.selrolix.itouchbase.webapi.response.SearchResponseInstance;

import retrofit2.Call;

public class BaseWebApiRequestSearchResponseInstanceWebApiTask extends WebApiTask<ChangeTicketStatusRequest, SearchResponseInstance<Ticket>> {

    public BaseWebApiRequestSearchResponseInstanceWebApiTask(BaseActivity activity, IWebApiTaskListener<SearchResponseInstance<Ticket>> listener, String wait, String loadingMsg) {
        // Passes the raw SearchResponseInstance class because generic types are erased at runtime.
        // It also passes null for the following argument and no extra params.
        super(activity, listener, SearchResponseInstance.class, null, wait, loadingMsg);
    }

    @Override
    public Call<SearchResponseInstance<Ticket>> makeWebAPICall(WebApiService service, ChangeTicketStatusRequest request, Object[] params) {
        // Uses only the request; the params array is ignored.
        return service.ChangeTicketStatus(request);
    }

}
