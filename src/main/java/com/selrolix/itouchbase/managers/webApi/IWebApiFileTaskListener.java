package com.selrolix.itouchbase.managers.webApi;

import java.io.Serializable;

import okhttp3.ResponseBody;

/**
 * On failure the body is empty rather than an exception.
 */
public interface IWebApiFileTaskListener<Response extends ResponseBody> extends Serializable {
    /**
     * This method is called after load is complete
     * @param result The result that was loaded
     */
    void onResult(Response result);
}
