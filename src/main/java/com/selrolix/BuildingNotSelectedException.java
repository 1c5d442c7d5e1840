package com.selrolix;

/**
 * Thrown when no usable building is selected for localization.
 */
public class BuildingNotSelectedException extends SelroLixException {
    @Override
    public String getMessage() {
        // Fixed text, no matter where the exception is thrown.
        return "Building not selected";
    }
}
