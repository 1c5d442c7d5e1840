/*
 * Unchecked exception that carries a message and an exit code, so a caller can build an error
 * result from both.
 */
package com.selrolix.itouchbase.managers.offline.exception;

import com.selrolix.itouchbase.webapi.response.ExitCodes;

public class MissingConnectionException extends RuntimeException {

    ExitCodes exitCode;

    public MissingConnectionException(String message, ExitCodes exitCode) {
        super(message);
        this.exitCode = exitCode;
    }

    public ExitCodes getExitCode() {
        return exitCode;
    }
}
