package com.selrolix.itouchbase.webapi.request;

public class OperatorLoginByCredentialsRequest extends BaseWebApiRequest {
    public String authPin;
    public String username;
    public String password;

    /**
     * username is written as ORGCODE\name.
     */
    public OperatorLoginByCredentialsRequest(String authPin, String username, String password) {
        this.authPin = authPin;
        this.username = username;
        this.password = password;
    }

}
