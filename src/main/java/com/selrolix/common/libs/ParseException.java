package com.selrolix.common.libs;

/**
 * Raised by ParseLib when a text can't be turned into the requested type.
 */
public class ParseException extends Exception {

    public ParseException() {
        super();
    }

    public ParseException(String message) {
        super(message);
    }

    public ParseException(Throwable cause) {
        super(cause);
    }
}
