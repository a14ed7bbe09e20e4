/*
 * Signals a failed or missing authentication, reporting the NotAuthenticated id and rendering
 * itself as an exception XML element; SessionAdminResult throws it for the forbidden status.
 */
package com.dorvilix.splusserver.exception;

public class NotAuthenticatedException extends BaseException {

	private static final long serialVersionUID = 3479043169469867353L;

	public NotAuthenticatedException() {
		super();
	}

	public NotAuthenticatedException(String message) {
		super(message);
	}

	public NotAuthenticatedException(Throwable cause) {
		super(cause);
	}

	public NotAuthenticatedException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Evaluates to 1 by the current ExceptionType order.
	 */
	public int ordinal() { return ExceptionType.NotAuthenticated.ordinal(); }

	/**
	 * A message of "denied" gives an element with id 1 and text "denied"; a null message appends
	 * "null".
	 */
	public String getXml() {
		StringBuffer result = new StringBuffer("<exception id=\"");
		result.append(ordinal());
		result.append("\">");
		result.append(getMessage());
		result.append("</exception>");
		return result.toString();
	}
}
