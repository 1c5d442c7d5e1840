package com.selrolix;

/**
 * Base of the SDK's exceptions. Unchecked, so they are thrown from methods without a throws
 * clause.
 */
public class SelroLixException extends RuntimeException {
    SelroLixException() {
    }

    SelroLixException(String message) {
        super(message);
    }
}
