/*
 * Holds the serialization type shared by every value representation; subclasses must pass it
 * through this protected constructor.
 */
package com.dorvilix.splusserver.domain.representation;

import com.dorvilix.splusserver.domain.binary.SerializationType;

public abstract class AbstractValueRepresentation implements ValueRepresentation {

	/**
	 * Never reassigned after construction.
	 */
	private SerializationType serializationType;
	
	protected AbstractValueRepresentation(SerializationType serializationType) {
		this.serializationType = serializationType;
	}

	public SerializationType getSerializationType() {
		return serializationType;
	}
}
