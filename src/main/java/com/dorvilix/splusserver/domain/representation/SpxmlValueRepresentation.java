/*
 * Wraps a SplusReturnValue whose serialization type is always SPXML, fixed in the constructor.
 */
package com.dorvilix.splusserver.domain.representation;

import com.dorvilix.splusserver.domain.SplusReturnValue;
import com.dorvilix.splusserver.domain.binary.SerializationType;

public class SpxmlValueRepresentation extends AbstractValueRepresentation {
	
	private SplusReturnValue splusReturnValue;
	
	public SpxmlValueRepresentation(SplusReturnValue splusReturnValue) {
		// The type is fixed here, so callers cannot pair this value with another serialization
		// type.
		super(SerializationType.SPXML);
		this.splusReturnValue = splusReturnValue;
	}

	/**
	 * Returns the same reference as getSplusReturnValue.
	 */
	public Object getValue() {
		return splusReturnValue;
	}
	
	public SplusReturnValue getSplusReturnValue() {
		return splusReturnValue;
	}
}
