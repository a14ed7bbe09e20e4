/*
 * Exception for a session that cannot be found. It reports a fixed type code taken from
 * ExceptionType, and it can render itself as a one-element XML string that carries that code and
 * its message.
 */
package com.dorvilix.splusserver.exception.sessions;

import com.dorvilix.splusserver.exception.BaseException;
import com.dorvilix.splusserver.exception.ExceptionType;

public class SessionDoesNotExistException extends BaseException {

	private static final long serialVersionUID = 1L;
	
    public SessionDoesNotExistException() {
        super();
    }

    public SessionDoesNotExistException(String message, Throwable cause) {
        super(message, cause);
    }

    public SessionDoesNotExistException(String message) {
        super(message);
    }

    public SessionDoesNotExistException(Throwable cause) {
        super(cause);
    }
    
    @Override
    public int ordinal() {
    	return ExceptionType.SessionDoesNotExist.ordinal();
    }

    @Override
    public String getXml() {
        // If the ordinal were 3 and the message "gone", this builds <exception
        // id="3">gone</exception>. The message is inserted as is, and a null message appears as
        // the text null.
        StringBuffer result = new StringBuffer("<exception id=\"");
        result.append(this.ordinal()).append("\">");
        result.append(this.getMessage());
        result.append("</exception>");            
        return result.toString();
    }

}
