/*
 * Signals reading past the last row of a result, and reports the NoMoreRows id.
 */
package com.dorvilix.splusserver.exception.data;

import com.dorvilix.splusserver.exception.BaseException;
import com.dorvilix.splusserver.exception.ExceptionType;

public class NoMoreRowsException extends BaseException {
	
	private static final long serialVersionUID = 1L;

	public NoMoreRowsException() {
		super();
	}
	
	public NoMoreRowsException(String message) {
		super(message);
	}
	
	public NoMoreRowsException(Throwable cause) {
		super(cause);
	}
	
	public NoMoreRowsException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Evaluates to 8 by the current ExceptionType order.
	 */
	public int ordinal() {
		return ExceptionType.NoMoreRows.ordinal();
	}
}
