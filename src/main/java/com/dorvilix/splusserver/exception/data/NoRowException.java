/*
 * Signals a result that holds no row at all, and reports the NoRows id.
 */
package com.dorvilix.splusserver.exception.data;

import com.dorvilix.splusserver.exception.BaseException;
import com.dorvilix.splusserver.exception.ExceptionType;

public class NoRowException extends BaseException {
	
	private static final long serialVersionUID = 4751427479618882733L;

	public NoRowException() {
		super();
	}

	public NoRowException(String message) {
		super(message);
	}

	public NoRowException(Throwable cause) {
		super(cause);
	}

	public NoRowException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Evaluates to 9 by the current ExceptionType order.
	 */
	public int ordinal() {
		return ExceptionType.NoRows.ordinal();
	}
}
