package com.selrolix;

/**
 * Thrown when an action is started while another action is running.
 */
public class NestedActionException extends SelroLixException {
    @Override
    public String getMessage() {
        // Fixed text, no matter where the exception is thrown.
        return "Nested actions";
    }
}
