/*
 * Pairs the S+Server result record of a binary call with the returned bytes and their
 * serialization type. All three values are set only by the constructor, and the array is handed
 * out as is, not copied.
 */
package com.dorvilix.splusserver.domain.binary;

import com.dorvilix.splusserver.domain.SplusDataResult;

/**
 * This object corresponds to the result of an S+Server Binary Request call.
 *
 */
public class BinaryDataResult {
	private SplusDataResult splusDataResult;
	private SerializationType serializationType;
	private byte[] serializedData;

	public BinaryDataResult(SplusDataResult splusDataResult, SerializationType serializationType, byte[] serializedData) {
		this.splusDataResult = splusDataResult;
		this.serializationType = serializationType;
		this.serializedData = serializedData;
	}

	public SplusDataResult getSplusDataResult() {
		return splusDataResult;
	}

	public SerializationType getSerializationType() {
		return serializationType;
	}

	public byte[] getSerializedData() {
		return serializedData;
	}

}
