package com.selrolix;

/**
 * Thrown when a calibration is ended that was not started.
 */
public class CalibrationNotStartedException extends SelroLixException {
    @Override
    public String getMessage() {
        // Fixed text, no matter where the exception is thrown.
        return "Calibration not started";
    }
}
