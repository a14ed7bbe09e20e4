/*
 * Checks that BinaryRequestSerializer and BinaryResultSerializer read back what they write, and
 * which messages they raise on malformed streams. bytes() gives repeatable content.
 * serializedResult builds a valid result stream with an XML part and a data part, and rejection
 * captures the IllegalStateException message. Malformed input is made by patching a byte of a
 * valid stream or by assembling one from BinarySerializationProtocol.PREFIX, a part count and
 * serializePart calls.
 */
package com.dorvilix.splusserver.binary;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dorvilix.splusserver.domain.SplusDataResult;
import com.dorvilix.splusserver.domain.binary.BinaryArgument;
import com.dorvilix.splusserver.domain.binary.BinaryDataRequest;
import com.dorvilix.splusserver.domain.binary.BinaryDataResult;
import com.dorvilix.splusserver.domain.binary.SerializationType;
import com.dorvilix.splusserver.xml.XmlUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * J20: the binary wire format of requests and results.
 */
public class BinarySerializerTest {

	private static byte[] bytes(int length) {
		byte[] data = new byte[length];
		for (int i = 0; i < length; i++) {
			// i * 7 wraps when cast to byte; for example, i = 37 gives 259, stored as 3.
			data[i] = (byte) (i * 7);
		}
		return data;
	}

	private static byte[] serializedResult(byte[] data) throws IOException {
		SplusDataResult result = new SplusDataResult();
		// The job id and status go into the marshalled XML; the data is then read from the input
		// stream as the SBDF part.
		result.setJobId("42");
		result.setIntStatus("2");
		return BinaryResultSerializer.serialize(XmlUtil.marshal(result), SerializationType.SBDF,
				new ByteArrayInputStream(data));
	}

	private static String rejection(byte[] stream) {
		return assertThrows(IllegalStateException.class, () -> BinaryResultSerializer.deserialize(stream)).getMessage();
	}

	@Test
	void requestRoundTrip() throws IOException {
		// 300 bytes need more than the low byte of the length; the id is not ASCII
		byte[] big = bytes(300);
		// The empty byte array is included to check that it reads back as an empty array.
		BinaryDataRequest request = new BinaryDataRequest(SerializationType.SBDF, new String[] { "x", "größe" },
				new BinaryArgument("größe", big, SerializationType.RSerialize),
				new BinaryArgument("empty", new byte[0], SerializationType.SPXML));

		BinaryDataRequest back = BinaryRequestSerializer.deserialize(
				new ByteArrayInputStream(BinaryRequestSerializer.serialize(request)));

		assertEquals(SerializationType.SBDF, back.getResultSerializationType());
		assertArrayEquals(new String[] { "x", "größe" }, back.getVariablesToReturn());
		assertEquals(2, back.getArgumentCount());
		assertEquals("größe", back.getArgument(0).getId());
		assertEquals(SerializationType.RSerialize, back.getArgument(0).getSerializationType());
		assertArrayEquals(big, back.getArgument(0).getSerializedData());
		assertEquals("empty", back.getArgument(1).getId());
		assertEquals(SerializationType.SPXML, back.getArgument(1).getSerializationType());
		assertArrayEquals(new byte[0], back.getArgument(1).getSerializedData());
	}

	@Test
	void requestWithoutVariablesOrIdsReadsBackNulls() throws IOException {
		// no result type given: the first argument's type is used
		BinaryDataRequest request = new BinaryDataRequest(null, new String[0],
				new BinaryArgument(" ", bytes(3), SerializationType.TerrSerialize));

		BinaryDataRequest back = BinaryRequestSerializer.deserialize(
				new ByteArrayInputStream(BinaryRequestSerializer.serialize(request)));

		assertEquals(SerializationType.TerrSerialize, back.getResultSerializationType());
		// An empty variable list and a blank argument id both read back as null.
		assertNull(back.getVariablesToReturn());
		assertNull(back.getArgument(0).getId());
		assertArrayEquals(bytes(3), back.getArgument(0).getSerializedData());
	}

	@Test
	void resultRoundTrip() throws IOException {
		byte[] data = bytes(70000);

		BinaryDataResult back = BinaryResultSerializer.deserialize(serializedResult(data));

		assertEquals("42", back.getSplusDataResult().getJobId());
		assertEquals("2", back.getSplusDataResult().getIntStatus());
		assertEquals(SerializationType.SBDF, back.getSerializationType());
		assertArrayEquals(data, back.getSerializedData());
	}

	@Test
	void badPrefixIsRejected() throws IOException {
		byte[] request = BinaryRequestSerializer.serialize(
				new BinaryDataRequest(new BinaryArgument("a", bytes(1), SerializationType.SBDF)));
		// Changing one byte inside the prefix breaks the request stream; results give the same
		// message.
		request[2] = 0;
		IllegalStateException e = assertThrows(IllegalStateException.class,
				() -> BinaryRequestSerializer.deserialize(new ByteArrayInputStream(request)));
		assertEquals("Invalid Prefix for the serialized stream", e.getMessage());

		byte[] result = serializedResult(bytes(1));
		result[0] = 0;
		assertEquals("Invalid Prefix for the serialized stream", rejection(result));
		// shorter than the prefix
		assertEquals("Invalid Prefix for the serialized stream",
				rejection(Arrays.copyOf(BinarySerializationProtocol.PREFIX, 2)));
	}

	@Test
	void resultWithOtherThanTwoPartsIsRejected() throws IOException {
		byte[] result = serializedResult(bytes(1));
		// The part count is the byte right after the prefix, and a valid result holds 2 there.
		int countIndex = BinarySerializationProtocol.PREFIX.length;
		assertEquals(2, result[countIndex]);

		result[countIndex] = 3;
		// The message reports the count that was read.
		assertEquals("Invalid number of parts - 3", rejection(result));
		result[countIndex] = 1;
		assertEquals("Invalid number of parts - 1", rejection(result));
	}

	@Test
	void resultPartsMustCarryTheExpectedIds() throws IOException {
		// Builds result streams by hand: prefix, count 2, then parts. The first part's id must be
		// "SplusDataResult", and a second part named "Data" is rejected too.
		String xml = XmlUtil.marshal(new SplusDataResult());
		ByteArrayOutputStream wrongFirst = new ByteArrayOutputStream();
		wrongFirst.write(BinarySerializationProtocol.PREFIX);
		wrongFirst.write(2);
		BinarySerializationProtocol.serializePart("Other", SerializationType.SPXML, xml.getBytes("UTF-8"), wrongFirst);
		assertEquals("Invalid first part Id - Other", rejection(wrongFirst.toByteArray()));

		ByteArrayOutputStream wrongSecond = new ByteArrayOutputStream();
		wrongSecond.write(BinarySerializationProtocol.PREFIX);
		wrongSecond.write(2);
		BinarySerializationProtocol.serializePart("SplusDataResult", SerializationType.SPXML, xml.getBytes("UTF-8"), wrongSecond);
		BinarySerializationProtocol.serializePart("Data", SerializationType.SBDF, bytes(2), wrongSecond);
		assertEquals("Invalid second part Id - Data", rejection(wrongSecond.toByteArray()));
	}

	@Test
	void partLongerThanTheStreamIsRejected() throws IOException {
		byte[] result = serializedResult(bytes(10));

		// Dropping the last byte leaves the 10-byte data part one byte short; the message gives
		// the declared size, 10, not the bytes actually left.
		assertEquals("Invalid serialized data size - 10", rejection(Arrays.copyOf(result, result.length - 1)));
	}
}
