package com.selrolix;

/**
 * Thrown when data acquisition has not been started yet.
 */
public class AcquisitionNotBeganException extends SelroLixException {
    @Override
    public String getMessage() {
        // Fixed text, no matter where the exception is thrown.
        return "Acquisition not began";
    }
}
