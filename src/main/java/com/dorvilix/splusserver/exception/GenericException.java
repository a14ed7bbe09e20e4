/*
 * Generic failure that reports ExceptionType.Generic as its id and can render itself as an
 * exception XML element.
 */
package com.dorvilix.splusserver.exception;

public class GenericException extends BaseException {
	
	private static final long serialVersionUID = 6338809175060198878L;
	public GenericException() {}
	public GenericException(String m) { super(m); }
	public GenericException(Throwable t) { super(t); }
	public GenericException(String m, Throwable t) { super(m, t); }

	public int ordinal() { return ExceptionType.Generic.ordinal(); }

	/**
	 * For message "disk full" this yields an exception element with id 4 and text "disk full"; a
	 * null message appends the text "null".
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
