package com.dorvilix.splusserver.binary;

import com.dorvilix.splusserver.domain.SplusDataResult;
import com.dorvilix.splusserver.domain.binary.BinaryArgument;
import com.dorvilix.splusserver.domain.binary.BinaryDataResult;
import com.dorvilix.splusserver.domain.binary.SerializationType;
import com.dorvilix.splusserver.xml.XmlUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.lf5.util.StreamUtils;

/**
 * Utility class for serializing/deserializing the results for a BinaryDataRequest to and from a byte stream
 */
public class BinaryResultSerializer {

	//The binary serialization stream layout:
	//First 3 bytes are a prefix - a pre-defined set of 3 bytes
	//then a 1 byte for the number of parts the result is going to contain
	//For each part:
	//1. id length (1 byte)
	//2. id (UTF-8 encoded)
	//3. SerializationType (1 byte)
	//4. serialized data length (4 bytes)
	//5. serialized data array (byte array)
	//
	//
	//There will be 2 Parts:
	//- the SplusDataResult object (with all metadata about the result). It has an id of "SplusDataResult" and SerializationType of SP-XML
	//- the serialized data. It has an id of "SerializedResult" and the given binary result serialization type.
	
	/**
	 * Serializes information from the SplusDataResult XML and the binaryResultStream into a byte array
	 * The format of the byte array is described at the top of this class
	 * 
	 * @param splusDataResultXml XML of the SplusDataResult describing the results of the execution
	 * @param binaryResultSerializationType serialization type of the binary result data
	 * @param binaryResultStream the byte stream containing the exported result data
	 * @return byte array describing the results
	 * @throws IOException
	 */
	public static byte[] serialize(String splusDataResultXml, SerializationType binaryResultSerializationType, InputStream binaryResultStream)  throws IOException {
		// The parts go out in a fixed order that deserialize checks: a part count of 2, then the
		// SplusDataResult XML, then the data. Changing the ids, order or count here needs the same
		// change there.
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		
		outputStream.write(BinarySerializationProtocol.PREFIX);
		//number of parts - 2 (SplusDataResult & BinaryDataResult), 1 byte
		outputStream.write(2);
		
		//(1) Serialize the SplusDataResult XML string into bytes
		BinarySerializationProtocol.serializePart("SplusDataResult", SerializationType.SPXML, splusDataResultXml.getBytes("UTF-8"), outputStream);
		
		//(2) Serialize the binary stream with the data into bytes
		BinarySerializationProtocol.serializePart("SerializedResult", binaryResultSerializationType, readToByteArray(binaryResultStream), outputStream);
		
		return outputStream.toByteArray();
	}
	
	private static byte[] readToByteArray(InputStream binaryResultStream) throws IOException {
		// Reads the stream to its end, so the whole result sits in memory before it is framed.
		return StreamUtils.getBytes(binaryResultStream);
		
	}
	
	/**
	 * Deserializes the information from the byte array to the SplusDataResult and serialized binary data
	 * 
	 * @param byteArray Byte stream that contains information about the execution results
	 * @return {@link BinaryDataResult} that contains information about the results of the execution
	 */
	public static BinaryDataResult deserialize(byte[] byteArray) {
		
		//Make sure that the prefix is correct
		int index = 0;
		if (!BinarySerializationProtocol.isValidPrefix(byteArray)) {
			throw new IllegalStateException("Invalid Prefix for the serialized stream");
		}
		index += BinarySerializationProtocol.PREFIX.length;
		
		// The count is read as a signed byte, and anything but exactly 2 parts is rejected before
		// any part is parsed.
		byte partNumber = byteArray[index++];
		
		if (partNumber != 2) {
			throw new IllegalStateException("Invalid number of parts - " + partNumber);
		}
		
		//(1) Get the SplusDataResult object
		AtomicInteger currentRef = new AtomicInteger(index);
		// currentRef carries the read position from the first part into the second, so the two
		// readArgument calls must stay in this order.
		BinaryArgument splusResultArgument = BinarySerializationProtocol.readArgument(byteArray, currentRef);
		if (!"SplusDataResult".equals(splusResultArgument.getId())) {
			throw new IllegalStateException("Invalid first part Id - " + splusResultArgument.getId());
		}
		//create the result object
		String splusResultContent;
		try {
			// serialize encoded the XML as UTF-8, so the same charset must be used to rebuild the
			// string.
			splusResultContent = new String(splusResultArgument.getSerializedData(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException("Unsupported encoding", e);
		}
		SplusDataResult splusDataResult = XmlUtil.unmarshal(SplusDataResult.class, splusResultContent);
		
		//(2) Get the Binary data
		BinaryArgument binaryResult = BinarySerializationProtocol.readArgument(byteArray, currentRef);
		if (!"SerializedResult".equals(binaryResult.getId())) {
			throw new IllegalStateException("Invalid second part Id - " + binaryResult.getId());
		}
		// The data part's payload is passed through as read, along with its serialization type.
		// Its id was already checked and is dropped.
		return new BinaryDataResult(splusDataResult, binaryResult.getSerializationType(), binaryResult.getSerializedData());
	}

}
