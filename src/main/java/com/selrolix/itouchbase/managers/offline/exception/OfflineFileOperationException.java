/*
 * Unchecked exception that holds a ready response body, which a caller can return directly as its
 * result.
 */
package com.selrolix.itouchbase.managers.offline.exception;

import okhttp3.ResponseBody;

public class OfflineFileOperationException extends RuntimeException {

    ResponseBody response;

    public OfflineFileOperationException(ResponseBody response) {
        this.response = response;
    }

    public ResponseBody getResponse() {
        return response;
    }
}
