/*
 * Pairs a value with the serialization type that says how to read it.
 */
package com.dorvilix.splusserver.domain.representation;

import com.dorvilix.splusserver.domain.binary.SerializationType;

public interface ValueRepresentation {
	
	public SerializationType getSerializationType();
	public Object getValue();
}
