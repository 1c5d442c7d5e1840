/*
 * Unchecked exception with message, cause and combined constructors; since it extends
 * RuntimeException, methods can throw it without declaring it, and unlike ReflectionException it
 * may be subclassed.
 */
package com.selrolix.itouchbase.exceptions;

/**
 * This exception is raised by a not implemented method.
 */
public class UnimplementedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public UnimplementedException() {
    }

    public UnimplementedException(String pMsg) {
        super(pMsg);
    }

    public UnimplementedException(Throwable pT) {
        super(pT);
    }

    public UnimplementedException(String pMsg, Throwable rT) {
        super(pMsg, rT);
    }
}
