/*
 * Wraps a raw byte array with a caller-chosen serialization type, so binary results travel as one
 * value representation.
 */
package com.dorvilix.splusserver.domain.representation;

import com.dorvilix.splusserver.domain.binary.SerializationType;

public class BinaryValueRepresentation extends AbstractValueRepresentation {

	private byte[] value;
	
	public BinaryValueRepresentation(SerializationType serializationType, byte[] value) {
		super(serializationType);
		this.value = value;
	}

	/**
	 * Returns the same array as getAsByteArray, typed as Object for the interface.
	 */
	public Object getValue() {
		return value;
	}
	
	public byte[] getAsByteArray() {
		return value;
	}
}
