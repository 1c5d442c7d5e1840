package com.selrolix;

/**
 * Thrown when a listener is removed that is not registered.
 */
public class ListenerNotFoundException extends SelroLixException {
    @Override
    public String getMessage() {
        // Fixed text, no matter where the exception is thrown.
        return "Listener not found";
    }
}
