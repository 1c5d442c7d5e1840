package com.selrolix.itouchbase.managers.webApi;

import com.selrolix.itouchbase.webapi.response.BaseWebApiResponse;

import java.io.Serializable;

/**
 * On failure the result carries outcome Error and an exit code, not an exception.
 */
public interface IWebApiTaskListener<Response extends BaseWebApiResponse> extends Serializable {
    /**
     * This method is called after load is complete
     * @param result The result that was loaded
     */
    void onResult(Response result);
}
