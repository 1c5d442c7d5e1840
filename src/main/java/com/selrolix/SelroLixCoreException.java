package com.selrolix;

/**
 * Thrown when the native core fails an operation; the message says which.
 */
public class SelroLixCoreException extends SelroLixException {
    SelroLixCoreException(String message) {
        super(message);
    }
}
