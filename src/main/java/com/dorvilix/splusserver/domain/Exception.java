package com.dorvilix.splusserver.domain;

import com.dorvilix.splusserver.exception.BaseException;
import com.dorvilix.splusserver.exception.ExceptionType;
import com.dorvilix.splusserver.exception.GenericException;
import com.dorvilix.splusserver.exception.JobDoesNotExistException;
import com.dorvilix.splusserver.exception.NotAuthenticatedException;
import com.dorvilix.splusserver.exception.ServerNotRespondingException;

import java.io.Serializable;
import java.util.EnumSet;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

/**
 * The Class Exception holds an exception id and message.  This class is used
 * for unmarshal and marshal messages to and from XML.
 */
@XmlRootElement(name="exception")
@XmlAccessorType(XmlAccessType.NONE)
public class Exception implements Serializable {
	
	/**
	 * Carries an exception id and message across XML. The id is the ordinal of an ExceptionType.
	 */
	private static final long serialVersionUID = 1107L;
	
	/** this is the ordinal. */
	@XmlAttribute(name="id")
	private int mOrdinal = -1;

	/** the exception message */
	@XmlValue
	private String mMessage = null;

	/**
	 * Gets the message.
	 *
	 * @return the message
	 */
	public String getMessage() {
		return mMessage;
	}

	/**
	 * Sets the message.
	 *
	 * @param message the new message
	 */
	public void setMessage(String message) {
		this.mMessage = message;
	}

	/**
	 * Gets the ordinal.
	 *
	 * @return the ordinal
	 */
	public int getOrdinal() {
		return mOrdinal;
	}

	/**
	 * Sets the ordinal.
	 *
	 * @param ordinal the new ordinal
	 */
	public void setOrdinal(int ordinal) {
		this.mOrdinal = ordinal;
	}
	
	/**
	 * Gets the type matching the ordinal.
	 *
	 * @return the exception type, or null if no type matches
	 */
	public ExceptionType getType() {
		// The default id of -1 matches no type, so this returns null until an id is set.
		ExceptionType type = null;
		// Ids map by enum ordinal, so reordering the ExceptionType constants changes which
		// exception an id means. Only ordinals from JobDoesNotExist through Generic are
		// recognized.
		for (ExceptionType et : EnumSet.range(ExceptionType.JobDoesNotExist, ExceptionType.Generic)) {
			if (mOrdinal == et.ordinal()) {
				type = et;
				break;
			}
		}
		return type;
	}	

	/**
	 * Gets the exception corresponding to the exception ID
	 * and having the specified error message.
	 *
	 * @return the exception, or null if the ID is unknown
	 */
	public BaseException getException() {
		BaseException e = null;
		ExceptionType type = getType();
		if (type == null) {
			return e;
		}
		
		// A type inside the range but not listed below falls to default and yields null.
		switch (type) {
			case JobDoesNotExist:
				e = new JobDoesNotExistException(mMessage);
				break;
			case NotAuthenticated:
				e = new NotAuthenticatedException(mMessage);
				break;
			case ServerNotResponding:
				e = new ServerNotRespondingException(mMessage);
				break;
			case Generic:
				e = new GenericException(mMessage);
				break;
			default:
				break;
		}		
		
		return e;
	}
	
}
