/*
 * Exception raised when a session cannot be allocated. It maps itself to the
 * UnableToAllocateSession code of ExceptionType and formats itself as XML in the same shape as the
 * other session exception.
 */
package com.dorvilix.splusserver.exception.sessions;

import com.dorvilix.splusserver.exception.BaseException;
import com.dorvilix.splusserver.exception.ExceptionType;

public class UnableToAllocateSessionException extends BaseException {

	private static final long serialVersionUID = 1L;
	
    public UnableToAllocateSessionException() {
        super();
    }

    public UnableToAllocateSessionException(String message, Throwable cause) {
        super(message, cause);
    }

    public UnableToAllocateSessionException(String message) {
        super(message);
    }

    public UnableToAllocateSessionException(Throwable cause) {
        super(cause);
    }
    
    @Override
    public int ordinal() {
    	// The code is the position of the enum constant, so reordering ExceptionType changes the
    	// id that getXml emits.
    	return ExceptionType.UnableToAllocateSession.ordinal();
    }        

    @Override
    public String getXml() {
        StringBuffer result = new StringBuffer("<exception id=\"");
        result.append(this.ordinal()).append("\">");
        result.append(this.getMessage());
        result.append("</exception>");            
        return result.toString();
    }
}
