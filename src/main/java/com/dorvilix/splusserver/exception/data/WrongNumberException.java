/*
 * Data failure that reports the WrongNumber id from ExceptionType.
 */
package com.dorvilix.splusserver.exception.data;

import com.dorvilix.splusserver.exception.BaseException;
import com.dorvilix.splusserver.exception.ExceptionType;

public class WrongNumberException extends BaseException {
	
	private static final long serialVersionUID = 1L;

	public WrongNumberException() {
		super();
	}

	public WrongNumberException(String message, Throwable cause) {
		super(message, cause);
	}

	public WrongNumberException(String message) {
		super(message);
	}

	public WrongNumberException(Throwable cause) {
		super(cause);
	}
	
	/**
	 * Evaluates to 10 by the current ExceptionType order.
	 */
	public int ordinal() {
		return ExceptionType.WrongNumber.ordinal();
	}
	
}
