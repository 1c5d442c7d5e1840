/*
 * Carries a tag uid and PIN for operator login; these are assigned after the inherited constructor
 * has built the AuthInfo.
 */
package com.selrolix.itouchbase.webapi.request;

public class OperatorLoginByTagRequest extends BaseWebApiRequest {
    public String authUid;
    public String authPin;

    public OperatorLoginByTagRequest(String authUid, String authPin) {
        this.authUid = authUid;
        this.authPin = authPin;
    }

}
