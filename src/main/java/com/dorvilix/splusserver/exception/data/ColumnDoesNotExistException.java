/*
 * Signals a lookup of a column that is not present, and reports the ColumnDoesNotExists id.
 */
package com.dorvilix.splusserver.exception.data;

import com.dorvilix.splusserver.exception.BaseException;
import com.dorvilix.splusserver.exception.ExceptionType;

public class ColumnDoesNotExistException extends BaseException {
	
	private static final long serialVersionUID = 1L;

	public ColumnDoesNotExistException() {
		super();
	}

	public ColumnDoesNotExistException(String message) {
		super(message);
	}

	public ColumnDoesNotExistException(Throwable cause) {
		super(cause);
	}

	public ColumnDoesNotExistException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Evaluates to 7 by the current ExceptionType order.
	 */
	public int ordinal() {
		return ExceptionType.ColumnDoesNotExists.ordinal();
	}
	
}
