package com.selrolix;

/**
 * Thrown when a null context is passed for initialization.
 */
public class NullContextException extends SelroLixException {
    @Override
    public String getMessage() {
        // Fixed text; no detail about the caller is included.
        return "Android context must not be null";
    }
}
