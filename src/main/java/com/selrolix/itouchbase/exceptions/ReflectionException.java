/*
 * Unchecked exception that accepts a message, a cause or both; because the class is final it
 * cannot be subclassed.
 */
package com.selrolix.itouchbase.exceptions;

public final class ReflectionException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ReflectionException() {
    }

    public ReflectionException(String pMsg) {
        super(pMsg);
    }

    public ReflectionException(Throwable pT) {
        super(pT);
    }

    public ReflectionException(String pMsg, Throwable rT) {
        super(pMsg, rT);
    }
}
