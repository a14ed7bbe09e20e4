/*
 * Checks how numeric result codes and exception ids from the server turn into client exceptions.
 * Three parameterized tests build a result from a code and a message and hand its
 * throwExceptionIfError to assertMapping, which expects no throw for a null class and otherwise
 * compares the thrown class and message. Two more tests round-trip a BaseException through getXml
 * and XmlUtil.unmarshal into the domain Exception and check that getException rebuilds the same
 * class and message, or gives null when the id has no mapping.
 */
package com.dorvilix.splusserver.domain;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorvilix.splusserver.domain.session.SessionAdminResult;
import com.dorvilix.splusserver.exception.BaseException;
import com.dorvilix.splusserver.exception.GenericException;
import com.dorvilix.splusserver.exception.JobDoesNotExistException;
import com.dorvilix.splusserver.exception.NotAuthenticatedException;
import com.dorvilix.splusserver.exception.ServerNotRespondingException;
import com.dorvilix.splusserver.xml.XmlUtil;

import java.util.stream.Stream;

import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.MethodSource;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Server error codes and exception ids mapped to client exceptions. The codes are those of
 * ResponseCodes; 0 is success.
 */
public class ErrorCodeMappingTest {

	/**
	 * Runs the check and asserts the exception it throws; a null type means it must pass.
	 */
	private static void assertMapping(Executable check, Class<? extends Throwable> expected, String message) {
		// An empty CSV column arrives as null, which is how code 0 asks for no exception.
		if (expected == null) {
			assertDoesNotThrow(check);
		} else {
			// The message is compared as well, because some codes replace the server's text with a
			// fixed one.
			assertEquals(message, assertThrows(expected, check).getMessage());
		}
	}

	@ParameterizedTest
	@CsvSource({
		"0, , ",
		"100, java.lang.IllegalArgumentException, server says no",
		"101, com.dorvilix.splusserver.exception.JobDoesNotExistException, server says no",
		"102, java.lang.IllegalArgumentException, server says no",
		"103, java.lang.IllegalArgumentException, server says no",
		"201, com.dorvilix.splusserver.exception.NotAuthenticatedException, server says no",
		// the server's message is dropped
		"200, java.lang.IllegalStateException, Internal server failure occurred" })
	void dataResultCode(int code, Class<? extends Throwable> expected, String message) {
		// The method reference delays throwExceptionIfError until assertMapping runs it inside its
		// own assertion.
		assertMapping(new SplusDataResult(code, "server says no")::throwExceptionIfError, expected, message);
		// an error result has no status, and counts as finished
		assertTrue(new SplusDataResult(code, "server says no").isFinished());
	}

	@ParameterizedTest
	@CsvSource({
		"0, ",
		"100, java.lang.IllegalArgumentException",
		"101, com.dorvilix.splusserver.exception.JobDoesNotExistException",
		"102, java.lang.IllegalArgumentException",
		"201, com.dorvilix.splusserver.exception.NotAuthenticatedException",
		// unlike SplusDataResult, 103 has no case here
		"103, java.lang.IllegalStateException" })
	void jobAdminResultCode(int code, Class<? extends Throwable> expected) {
		// In these rows the thrown message is always the text given to the constructor.
		assertMapping(new JobAdminResult(code, "job says no")::throwExceptionIfError, expected, "job says no");
	}

	@ParameterizedTest
	@CsvSource({
		"0, ",
		"100, java.lang.IllegalArgumentException",
		"101, com.dorvilix.splusserver.exception.sessions.SessionDoesNotExistException",
		"102, java.lang.IllegalArgumentException",
		"201, com.dorvilix.splusserver.exception.NotAuthenticatedException",
		"202, com.dorvilix.splusserver.exception.sessions.UnableToAllocateSessionException",
		"200, java.lang.IllegalStateException" })
	void sessionAdminResultCode(int code, Class<? extends Throwable> expected) {
		// SessionAdminResult takes the message before the code, the reverse order of the other two
		// constructors.
		assertMapping(new SessionAdminResult("session says no", code)::throwExceptionIfError, expected,
				"session says no");
	}

	/**
	 * Each row pairs an exception with the class getException must rebuild, and the messages
	 * differ so that swapped entries would show.
	 */
	static Stream<Arguments> mappedExceptions() {
		return Stream.of(
				Arguments.of(new JobDoesNotExistException("m0"), JobDoesNotExistException.class),
				Arguments.of(new NotAuthenticatedException("m1"), NotAuthenticatedException.class),
				Arguments.of(new ServerNotRespondingException("m2"), ServerNotRespondingException.class),
				Arguments.of(new GenericException("m4"), GenericException.class));
	}

	/**
	 * The server sends an exception the way BaseException.getXml writes it; the client reads it
	 * back with XmlUtil and domain.Exception.
	 */
	@ParameterizedTest
	@MethodSource("mappedExceptions")
	void exceptionIdGivesExceptionClassWithMessage(BaseException sent, Class<? extends BaseException> expected) {
		// Exception resolves to the class in this package, not java.lang.Exception, because
		// same-package types take precedence over the implicit java.lang import.
		Exception received = XmlUtil.unmarshal(Exception.class, sent.getXml());

		// getException must map the id back to a BaseException subclass that carries the sent
		// message.
		BaseException e = received.getException();

		assertEquals(expected, e.getClass());
		assertEquals(sent.getMessage(), e.getMessage());
	}

	@ParameterizedTest
	@ValueSource(strings = {
		"<exception>no id</exception>",
		"<exception id=\"3\">Storage has no exception class</exception>",
		"<exception id=\"11\">SessionDoesNotExist is outside the recognized range</exception>" })
	void exceptionIdWithoutMappingGivesNull(String xml) {
		// An element without an id, or with an id that has no exception class, gives null rather
		// than a generic exception.
		assertNull(XmlUtil.unmarshal(Exception.class, xml).getException());
	}
}
