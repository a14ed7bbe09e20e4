/*
 * Signals that a requested job is unknown, reporting the JobDoesNotExist id and rendering itself
 * as an exception XML element.
 */
package com.dorvilix.splusserver.exception;

public class JobDoesNotExistException extends BaseException {

	private static final long serialVersionUID = -7669019890469453375L;

	public JobDoesNotExistException() {
		super();
	}

	public JobDoesNotExistException(String m) { super(m); }

	public JobDoesNotExistException(Throwable t) { super(t); }
	
	public JobDoesNotExistException(String m, Throwable t) { super(m, t); }

	/**
	 * Evaluates to 0, the first constant of ExceptionType.
	 */
	public int ordinal() { return ExceptionType.JobDoesNotExist.ordinal(); }

	/**
	 * Builds the element from the id and the message, for example id 0 with the message as text.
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
