package com.selrolix;

/**
 * Thrown when an id or key is not in hexadecimal form.
 */
public class WrongFormatException extends SelroLixException {
    @Override
    public String getMessage() {
        // Fixed text, no matter where the exception is thrown.
        return "Wrong format";
    }
}
