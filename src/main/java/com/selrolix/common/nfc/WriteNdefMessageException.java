/*
 * Checked exception thrown by the NDEF write methods, carrying either a text reason, such as an
 * unwritable tag, or the wrapped I/O or format failure.
 */
package com.selrolix.common.nfc;

public class WriteNdefMessageException extends Exception {
	private static final long serialVersionUID = 1L;

	public WriteNdefMessageException() {
	}
	public WriteNdefMessageException(String detailMessage, Throwable causingThrowable) {
		super(detailMessage, causingThrowable);
	}
	public WriteNdefMessageException(String detailMessage) {
		super(detailMessage);
	}
	public WriteNdefMessageException(Throwable causingThrowable) {
		super(causingThrowable);
	}

}
