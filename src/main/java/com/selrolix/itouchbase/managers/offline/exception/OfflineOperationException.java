/*
 * Unchecked exception that wraps a complete web API response object, so a caller can return it as
 * the result.
 */
package com.selrolix.itouchbase.managers.offline.exception;

import com.selrolix.itouchbase.webapi.response.BaseWebApiResponse;

public class OfflineOperationException extends RuntimeException {

    BaseWebApiResponse response;

    public OfflineOperationException(BaseWebApiResponse response) {
        this.response = response;
    }

    public BaseWebApiResponse getResponse() {
        return response;
    }
}
