package com.selrolix;

/**
 * Thrown when an operation needs localization to be stopped.
 */
public class LocalizationRunningException extends SelroLixException {
    @Override
    public String getMessage() {
        // Fixed text, no matter where the exception is thrown.
        return "Localization running";
    }
}
