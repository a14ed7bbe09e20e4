/*
 * Base for API-level failures, reporting the Api id; ServerCreationException extends it and
 * overrides that id.
 */
package com.dorvilix.splusserver.exception.api;

import com.dorvilix.splusserver.exception.BaseException;
import com.dorvilix.splusserver.exception.ExceptionType;

public class ApiException extends BaseException {

	private static final long serialVersionUID = 13L;

	public ApiException() {
		super();
	}

	public ApiException(String message) {
		super(message);
	}

	public ApiException(Throwable exception) {
		super(exception);
	}

	public ApiException(String message, Throwable exception) {
		super(message, exception);
	}
	
	/**
	 * Wraps a BridgeException as the cause under a fixed message, so the bridge error stays
	 * reachable through getCause.
	 */
	public ApiException(BridgeException exception) {
		this("Creation of ServerBridge failed", exception);
	}

	/**
	 * Evaluates to 5 by the current ExceptionType order.
	 */
	public int ordinal() { return ExceptionType.Api.ordinal(); }

	/**
	 * For message "bad call" this gives an element with id 5 and text "bad call".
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
