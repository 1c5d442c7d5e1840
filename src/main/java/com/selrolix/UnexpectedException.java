package com.selrolix;

/**
 * Thrown when the server sends a message that cannot be parsed.
 */
public class UnexpectedException extends SelroLixException {
    @Override
    public String getMessage() {
        // Fixed text, no matter where the exception is thrown.
        return "Unexpected message";
    }
}
