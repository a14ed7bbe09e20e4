/*
 * API failure for server creation, reporting the ServerCreation id and falling back to a default
 * message when none is given.
 */
package com.dorvilix.splusserver.exception.api;

import com.dorvilix.splusserver.exception.ExceptionType;

public class ServerCreationException extends ApiException {

	private static final long serialVersionUID = -1498913259656381500L;
	/**
	 * Used by the no-argument and cause-only constructors.
	 */
	private static String DefaultMessage = "Creation of Server failed";

	public ServerCreationException() {
		this(DefaultMessage);
	}

	public ServerCreationException(String message, Throwable cause) {
		super(message, cause);
	}

	public ServerCreationException(String message) {
		super(message);
	}

	/**
	 * Keeps the cause but replaces its message with the default.
	 */
	public ServerCreationException(Throwable cause) {
		this(DefaultMessage, cause);
	}

	/**
	 * Evaluates to 6, overriding the Api id 5 it would otherwise inherit.
	 */
	public int ordinal() { return ExceptionType.ServerCreation.ordinal(); }

	public String getXml() {
		StringBuffer result = new StringBuffer("<exception id=\"");
		result.append(ordinal());
		result.append("\">");
		result.append(getMessage());
		result.append("</exception>");
		return result.toString();
	}
}
