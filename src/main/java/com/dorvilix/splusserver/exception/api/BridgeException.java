/*
 * Unchecked failure in the server bridge; ApiException can wrap it as the cause of a checked
 * error.
 */
package com.dorvilix.splusserver.exception.api;

/**
 * Has no ordinal or XML form of its own.
 */
public class BridgeException extends RuntimeException {

	private static final long serialVersionUID = -2852233572250150872L;
	
	public BridgeException() {
		super();
	}

	public BridgeException(String message) {
		super(message);
	}

	public BridgeException(Throwable exception) {
		super(exception);
	}

	public BridgeException(String message, Throwable exception) {
		super(message, exception);
	}
}
