/*
 * Encodes a BinaryDataRequest into bytes and decodes it from a stream. The layout is the protocol
 * prefix, one byte for the result type's ordinal, and a one-byte count of return-variable names,
 * each written as a length-prefixed string. After that comes a one-byte argument count and each
 * argument as a protocol part. deserialize reads the whole stream into memory and walks the array
 * with a cursor that it shares with the protocol's read helpers.
 */
package com.dorvilix.splusserver.binary;

import com.dorvilix.splusserver.domain.binary.BinaryArgument;
import com.dorvilix.splusserver.domain.binary.BinaryDataRequest;
import com.dorvilix.splusserver.domain.binary.SerializationType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.lf5.util.StreamUtils;

/**
 * Utility class for serializing a request into byte array and deserializing it from the stream
 */
public class BinaryRequestSerializer {
	public static byte[] serialize(BinaryDataRequest request) {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

		try {
			//prefix
			outputStream.write(BinarySerializationProtocol.PREFIX);
			// OutputStream.write(int) keeps only the low 8 bits of the ordinal and of each count;
			// for example, 300 arguments would be recorded as 44.
			outputStream.write(request.getResultSerializationType().ordinal());
			String[] variablesToReturn = request.getVariablesToReturn();
			if (variablesToReturn == null) {
				// A null list is written as count 0. An empty array also writes 0, so both read
				// back as null.
				outputStream.write(0);
			} else {
				outputStream.write(variablesToReturn.length);
				for (int i = 0; i < variablesToReturn.length; i++) {
					BinarySerializationProtocol.serializeString(outputStream, variablesToReturn[i]);
				}
			}

			//number of arguments (1 byte)
			outputStream.write(request.getArguments().size());
			//arguments
			for (BinaryArgument arg: request.getArguments()) {
				serializeArgument(arg, outputStream);
			}
			
			return outputStream.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException("Unable to deserialize the object", e);
		}
		
	}

	protected static void serializeArgument(BinaryArgument arg, OutputStream outputStream) throws IOException {
		BinarySerializationProtocol.serializePart(arg.getId(), arg.getSerializationType(), arg.getSerializedData(), outputStream);
		
	}

	public static BinaryDataRequest deserialize(InputStream inputStream) throws IOException {
		// available() only sizes the initial buffer; StreamUtils.copy reads until the end of the
		// stream.
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(inputStream.available());
		StreamUtils.copy(inputStream, byteArrayOutputStream);

		byte[] byteArray = byteArrayOutputStream.toByteArray();
		
		//Make sure that the prefix is correct
		int index = 0;
		if (!BinarySerializationProtocol.isValidPrefix(byteArray)) {
			throw new IllegalStateException("Invalid Prefix for the serialized stream");
		}
		index += BinarySerializationProtocol.PREFIX.length;
		
		// The ordinal is looked up in SerializationType.values(), so writer and reader must agree
		// on the order of the enum constants.
		SerializationType resultSerializationType = SerializationType.values()[byteArray[index++]];
		byte variablesToReturnNumber = byteArray[index++];
		String[] variablesToReturn = null;
		if (variablesToReturnNumber > 0) {
			variablesToReturn = new String[variablesToReturnNumber];
			// The AtomicInteger serves as a mutable cursor that readString advances past each
			// string. index is then taken back from it so that reading resumes at the argument
			// count.
			AtomicInteger currentRef = new AtomicInteger(index);
			for (int i=0; i < variablesToReturn.length; i++) {
				variablesToReturn[i] = BinarySerializationProtocol.readString(byteArray, currentRef);
			}
			index = currentRef.get();
		}
		
		//Get number of arguments
		byte argNumber = byteArray[index++];
		BinaryArgument[] arguments = new BinaryArgument[argNumber];
		
		// A fresh cursor is needed because index may have moved past the variable names;
		// readArgument advances it past each part in turn.
		AtomicInteger currentRef = new AtomicInteger(index);
		for (int i=0; i < argNumber; i++) {
			arguments[i] = BinarySerializationProtocol.readArgument(byteArray, currentRef);
		}
		
		return new BinaryDataRequest(resultSerializationType, variablesToReturn, arguments);
	}

}
