/*
 * Signals that the server gave no response, reporting the ServerNotResponding id and rendering
 * itself as an exception XML element.
 */
package com.dorvilix.splusserver.exception;

public class ServerNotRespondingException extends BaseException {

	private static final long serialVersionUID = 4300934317167492122L;

	public ServerNotRespondingException() {
		super();
	}

	public ServerNotRespondingException(String message, Throwable cause) {
		super(message, cause);
	}

	public ServerNotRespondingException(String message) {
		super(message);
	}

	public ServerNotRespondingException(Throwable cause) {
		super(cause);
	}
	
	/**
	 * Evaluates to 2; ServerTimeoutException reports this same id.
	 */
	public int ordinal() { return ExceptionType.ServerNotResponding.ordinal(); }

	/**
	 * The message is appended unchanged, for example id 2 with text "no reply".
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
