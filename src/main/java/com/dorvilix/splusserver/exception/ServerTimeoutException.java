/*
 * Unchecked timeout signal that reuses the ServerNotResponding id, so its XML id matches
 * ServerNotRespondingException.
 */
package com.dorvilix.splusserver.exception;

/**
 * Extends RuntimeException, so callers need not declare or catch it.
 */
public class ServerTimeoutException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ServerTimeoutException() {
		super();
	}
	
	public ServerTimeoutException(String message) {
		super(message);
	}
	
	public int ordinal() { return ExceptionType.ServerNotResponding.ordinal(); }

	/**
	 * For "timed out" this gives an element with id 2 and text "timed out".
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
