package com.dorvilix.splusserver.exception;

/**
 * Base of the library's checked exceptions. Each subclass names its id through ordinal(), its
 * position in ExceptionType, and getXml() writes it as an exception element.
 */
public abstract class BaseException extends java.lang.Exception {

	private static final long serialVersionUID = 1L;

	public BaseException() {
		super();
	}

	public BaseException(String message) {
		super(message);
	}

	public BaseException(Throwable cause) {
		super(cause);
	}

	public BaseException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * The id sent in the exception XML: the position of the exception's ExceptionType constant.
	 */
	public abstract int ordinal();

	/**
	 * Builds <exception id="n">message</exception>. A null message is written as the text null.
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
