package com.selrolix;

/**
 * Thrown when the developer tries to call a method that is not allowed.
 */
public class NotAllowedException extends SelroLixException {
	
	@Override
	public String getMessage() {
		// Fixed text, no matter which operation was refused.
		return "Operation not allowed";
	}
}
