/*
 * Defines the shared wire format: a fixed prefix, length-prefixed UTF-8 strings, and parts. A part
 * is an id string, one type-ordinal byte, a 4-byte big-endian payload length and the payload.
 * Writers append to an OutputStream. Readers take the whole byte array plus an AtomicInteger
 * cursor, read from the cursor's position and leave it just past what they consumed, so parts must
 * be read in the order they were written.
 */
package com.dorvilix.splusserver.binary;

import com.dorvilix.splusserver.domain.binary.BinaryArgument;
import com.dorvilix.splusserver.domain.binary.SerializationType;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang.StringUtils;

/**
 * Utility class to specify the constants for communicating with Java through HTTP binary protocol
 */
public class BinarySerializationProtocol {
	/**
	 * isValidPrefix checks the start of an incoming array against these bytes, one by one.
	 */
	public static final byte[] PREFIX = new byte[] {(byte)0xDA, (byte)0xFE, (byte)0xBC}; //a special prefix marking the serialized stream
	public static final byte PROTOCOL_VERSION = 10;
	public static final String CONTENT_TYPE = "application/x-tibco-statsvcs-serialized";

	// Writes 'id' in prepended length format as UTF-8, then the SerializationType byte, and 
	// then the 4 bytes of the payload length, and finally the payload bytes
	public static void serializePart(String id, SerializationType serializationType, byte[] serializedData, OutputStream outputStream) throws UnsupportedEncodingException, IOException {
		//(1.) ID
		serializeString(outputStream, id);
		//(2.) Serialization Type
		outputStream.write(serializationType.ordinal());
		//(3.) Size of the bytes (4 bytes)
		outputStream.write(intToByteArray(serializedData.length));
		//(4.) The actual serialized data
		outputStream.write(serializedData);

	}
	
    /**
     * Big-endian, most significant byte first; for example, 300 (0x0000012C) becomes {0, 0, 1,
     * 44}.
     */
    protected static byte[] intToByteArray(int val) {
        byte[] b = new byte[4];
        b[3] = (byte) (val >>> 0);
        b[2] = (byte) (val >>> 8);
        b[1] = (byte) (val >>> 16);
        b[0] = (byte) (val >>> 24);
        return b;
    }

	/**
	 * A null, empty or whitespace-only string writes a single zero length byte and reads back as
	 * null. The length byte keeps only the low 8 bits of the UTF-8 byte count.
	 */
	protected static void serializeString(OutputStream outputStream, String id) throws UnsupportedEncodingException,
			IOException {
		byte idBytes[] = null;
		int idLength = 0;
		if (!StringUtils.isBlank(id)) {
			idBytes = id.getBytes("UTF-8");
			idLength = idBytes.length;
		}
		outputStream.write(idLength);
		if (idLength > 0)
			outputStream.write(idBytes);
	}

	/**
	 * The inverse of intToByteArray, reading four bytes starting at i; for example, {0, 0, 1, 44}
	 * gives 256 + 44 = 300.
	 */
	static int getInt(byte[] arr, int i) {
        return  ((arr[i+3] & 0xFF) << 0) +
                ((arr[i+2] & 0xFF) << 8) +
                ((arr[i+1] & 0xFF) << 16) +
                ((arr[i]) << 24);
    }

	/**
	 * Arrays shorter than the prefix are rejected first, so the loop cannot index past their end.
	 */
	protected static boolean isValidPrefix(byte[] byteArray) {
		if (byteArray.length < PREFIX.length) {
			return false;
		}
		for (int i=0; i < PREFIX.length; i++) {
			if (PREFIX[i] != byteArray[i]) {
				return false;
			}
		}
		return true;
	}

	protected static BinaryArgument readArgument(byte[] byteArray, AtomicInteger currentRef) {
		String id = readString(byteArray, currentRef);
		//Serialization Type
		int index = currentRef.get();
		SerializationType serializationType = SerializationType.values()[byteArray[index++]];
		//Serialized data size
		int serializedDataSize = getInt(byteArray, index);
		index += 4;
		// The declared size is checked against the bytes left after the length field, so a corrupt
		// length fails with IllegalStateException instead of causing an oversized allocation or an
		// out-of-range copy.
		if (serializedDataSize < 0 || serializedDataSize > byteArray.length - index) {
			throw new IllegalStateException("Invalid serialized data size - " + serializedDataSize);
		}
		//serialized data
		byte[] serializedData = new byte[serializedDataSize];
		System.arraycopy(byteArray, index, serializedData, 0, serializedDataSize);
		index += serializedDataSize;
		//update current index reference
		currentRef.set(index);

		return new BinaryArgument(id, serializedData, serializationType);
	}

	protected static String readString(byte[] byteArray, AtomicInteger currentRef) {
		int index = currentRef.get();

		byte idLength = byteArray[index++];
		String id = null;
		// A length of zero means the string was null or blank when written, so null is returned
		// and only the length byte is consumed.
		if (idLength > 0) {
			try {
				id = new String(byteArray, index, idLength, "UTF-8");
				index += idLength;
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException("Unsupported encoding", e);
			}
		}
		currentRef.set(index);
		return id;
	}
	
	

}
