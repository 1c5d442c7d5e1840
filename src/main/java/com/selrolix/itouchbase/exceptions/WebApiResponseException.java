/*
 * Checked exception that can carry a string error code as well as the message and cause.
 */
package com.selrolix.itouchbase.exceptions;

public class WebApiResponseException extends Exception {

    private static final long serialVersionUID = 1L;

    private String errorCode;

    public WebApiResponseException() {
    }

    public WebApiResponseException(String pMsg) {
        super(pMsg);
        errorCode = "";
    }

    public WebApiResponseException(String pMsg, String errorCode) {
        super(pMsg);
        this.errorCode = errorCode;
    }

    /**
     * Returns the code passed to the two-string constructor, an empty string after the
     * message-only constructor, and null after any other constructor.
     */
    public String getErrorCode() {
        return errorCode;
    }

    public WebApiResponseException(Throwable pT) {
        super(pT);
    }

    public WebApiResponseException(String pMsg, Throwable rT) {
        super(pMsg, rT);
    }
}
