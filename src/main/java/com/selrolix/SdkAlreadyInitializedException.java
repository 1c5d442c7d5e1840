package com.selrolix;

/**
 * Thrown when trying to initialize the sdk when it is already initialized.
 */
public class SdkAlreadyInitializedException extends SelroLixException {

    @Override
    public String getMessage() {
        // Fixed text; the exception carries no other detail.
        return "Sdk already initialized";
    }
}
