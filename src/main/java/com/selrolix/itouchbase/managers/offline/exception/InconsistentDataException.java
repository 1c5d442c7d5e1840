/*
 * Unchecked exception that carries no message, cause or extra fields.
 */
package com.selrolix.itouchbase.managers.offline.exception;

public class InconsistentDataException extends RuntimeException {
}
