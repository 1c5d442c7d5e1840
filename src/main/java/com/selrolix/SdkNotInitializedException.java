package com.selrolix;

/**
 * Thrown when the sdk is used without initialization.
 */
public class SdkNotInitializedException extends SelroLixException {
    @Override
    public String getMessage() {
        // Fixed text; the exception carries no other detail.
        return "Sdk must be initialized";
    }
}
