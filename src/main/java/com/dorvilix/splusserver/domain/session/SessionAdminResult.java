/*
 * Carries the outcome of a session admin call as a JAXB root element, adding a session token to
 * the inherited error message and response code. throwExceptionIfError turns that response code
 * into a checked or runtime exception, so callers read the token only after it returns.
 */
package com.dorvilix.splusserver.domain.session;

import com.dorvilix.splusserver.domain.AdminResult;
import com.dorvilix.splusserver.domain.ResponseCodes;
import com.dorvilix.splusserver.exception.NotAuthenticatedException;
import com.dorvilix.splusserver.exception.sessions.SessionDoesNotExistException;
import com.dorvilix.splusserver.exception.sessions.UnableToAllocateSessionException;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="SessionAdminResult")
public class SessionAdminResult extends AdminResult {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Serialized as an attribute of the root element; null when the result was built from an
	 * error.
	 */
	@XmlAttribute(name="sessionToken")
	private String sessionToken;
	
	public void setSessionToken(String sessionToken) {
		this.sessionToken = sessionToken;
	}
	
	public String getSessionToken() {
		return sessionToken;
	}

	/**
	 * JAXB needs a no-argument constructor to unmarshal the element.
	 */
	public SessionAdminResult() {
	}
	
	public SessionAdminResult(String sessionToken) {
		this.sessionToken = sessionToken;
	}
	
	/**
	 * Used for failures, so no session token is set.
	 */
	public SessionAdminResult(String errorMessage, int responseCode) {
		super(errorMessage, responseCode);
	}

	/**
	 * Returns normally only on success; every other code throws, carrying the inherited error
	 * message.
	 */
	public void throwExceptionIfError() 
		throws SessionDoesNotExistException, NotAuthenticatedException, IllegalArgumentException, UnableToAllocateSessionException {

		// map the response code to the matching exception
		switch (getResponseCode()) {
			case ResponseCodes.STATUS_SUCCESS:
				return;
			// A missing or malformed id both map to IllegalArgumentException.
			case ResponseCodes.STATUS_ID_NOT_SPECIFIED:
			case ResponseCodes.STATUS_ID_INVALID:
				throw new IllegalArgumentException(getErrorMessage());
			case ResponseCodes.STATUS_ID_NOT_FOUND:
				throw new SessionDoesNotExistException(getErrorMessage());
			case ResponseCodes.STATUS_FORBIDDEN:
				throw new NotAuthenticatedException(getErrorMessage());
			case ResponseCodes.STATUS_NOT_ENOUGH_RESOURCES:
				throw new UnableToAllocateSessionException(getErrorMessage());
			// Any code not listed, including ones added later to ResponseCodes, ends up here as an
			// IllegalStateException.
			default:
				throw new IllegalStateException(getErrorMessage());
		}
	}
}
