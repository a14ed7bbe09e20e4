package com.dorvilix.splusserver.domain.binary;

/**
 * This enum corresponds to a set of predefined serialization types that can be used for binary data
 *
 */
public enum SerializationType {
	/**
	 * Formats that a binary argument's data or a request's result can use.
	 */
	RSerialize, SPXML, SBDF, TerrSerialize, MatlabSerialize;
}
