/*
 * Builds notification requests and messages, writes them with getCanonicalString and parses them
 * back with createFromString. The canonical form starts with S+SN, followed by bar-separated
 * key=value pairs in name order, and a parsed copy must write the same string again. Parsing gives
 * null when a required pair, the prefix or the whole input is missing, and the list parsers split
 * on semicolons and leave out the entries that fail to parse.
 */
package com.dorvilix.splusserver.notification;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorvilix.splusserver.domain.SplusStatus;
import com.dorvilix.splusserver.domain.monitor.EngineMonitoringInfo;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * J21: canonical notification strings and their parsing.
 */
public class NotificationStringTest {

	/**
	 * The request asks for email only on failure, which appears as et=f in the canonical string.
	 */
	private static NotificationRequest request() {
		NotificationRequest request = new NotificationRequest(new Date(1234567L), "10.0.0.5", 9911,
				eNotificationMessageType.eJobStatusChanged, NotificationType.Polling);
		request.setEmail("me@example.com");
		request.setEmailOnFailed();
		return request;
	}

	private static NotificationMessage message() {
		// The data array is joined with a colon as da=2:x, and with this data getJobStatus reads
		// Done.
		return new NotificationMessage(new Date(42L), "srv1", eNotificationMessageType.eJobStatusChanged,
				NotificationType.CometCallback, "17", new String[] { "2", "x" });
	}

	@Test
	void requestCanonicalStringParsesBack() {
		String canonical = request().getCanonicalString();
		// attributes sorted by name
		assertEquals("S+SN|d=1234567|ea=me@example.com|et=f|ip=10.0.0.5|nt=1|p=9911|t=JobStatus", canonical);

		// Every field must come back from the string alone, including the transport from nt and
		// the email flags from et.
		NotificationRequest back = NotificationRequest.createFromString(canonical);

		assertEquals(canonical, back.getCanonicalString());
		assertEquals(new Date(1234567L), back.getTime());
		assertEquals("10.0.0.5", back.getClientIP());
		assertEquals(9911, back.getPort());
		assertEquals(eNotificationMessageType.eJobStatusChanged, back.getType());
		// nt=1 stands for Polling here, and nt=2 for CometCallback in the message test.
		assertEquals(NotificationType.Polling, back.getNotificationType());
		assertEquals("me@example.com", back.getEmail());
		assertTrue(back.emailOnFailed());
		assertFalse(back.emailOnDone());
	}

	@Test
	void incompleteRequestGivesNull() {
		String canonical = request().getCanonicalString();

		// Port, client address and type are each required, so removing any one of them gives null.
		assertNull(NotificationRequest.createFromString(canonical.replace("|p=9911", "")));
		assertNull(NotificationRequest.createFromString(canonical.replace("|ip=10.0.0.5", "")));
		assertNull(NotificationRequest.createFromString(canonical.replace("|t=JobStatus", "")));
		// a pair without a value does not count
		assertNull(NotificationRequest.createFromString(canonical.replace("|p=9911", "|p=")));
		// Dropping the first character breaks the S+SN prefix.
		assertNull(NotificationRequest.createFromString(canonical.substring(1)));
		assertNull(NotificationRequest.createFromString(null));

		// The middle entry lacks the required pairs, so only the two full requests come back, in
		// input order.
		List<NotificationRequest> list = NotificationRequest.parseNotificationRequests(
				canonical + ";S+SN|t=Job;" + canonical.replace("p=9911", "p=1"));
		assertEquals(2, list.size());
		assertEquals(9911, list.get(0).getPort());
		assertEquals(1, list.get(1).getPort());
	}

	@Test
	void messageCanonicalStringParsesBack() {
		String canonical = message().getCanonicalString();
		assertEquals("S+SN|d=42|da=2:x|jid=17|nt=2|sid=srv1|t=JobStatus", canonical);

		NotificationMessage back = NotificationMessage.createFromString(canonical);

		// A plain status message must not parse as the monitoring subclass.
		assertEquals(NotificationMessage.class, back.getClass());
		assertEquals(canonical, back.getCanonicalString());
		assertEquals(new Date(42L), back.getTime());
		assertEquals("srv1", back.getServerId());
		assertEquals("17", back.getJobId());
		assertEquals(eNotificationMessageType.eJobStatusChanged, back.getType());
		assertEquals(NotificationType.CometCallback, back.getNotificationType());
		assertArrayEquals(new String[] { "2", "x" }, back.getData());
		assertEquals(SplusStatus.Done, back.getJobStatus());
	}

	@Test
	void monitoringMessageParsesBackAsMonitoringMessage() {
		// Nine longs; the checks below read index 0 as the timestamp, index 1 as the process id
		// and index 8 as non-heap memory used.
		long[] data = { 1, 2, 3, 4, 5, 6, 7, 8, 9 };
		String canonical = new MonitoringNotificationMessage(new Date(5L), "srv", NotificationType.UdpCallback, "3", data)
				.getCanonicalString();

		// The string alone must lead createFromString to the monitoring subclass.
		NotificationMessage back = NotificationMessage.createFromString(canonical);

		EngineMonitoringInfo info = assertInstanceOf(MonitoringNotificationMessage.class, back).getMonitoringInfo();
		assertEquals(1, info.getTimestamp());
		assertEquals(2, info.getProcessId());
		assertEquals(9, info.getNonHeapMemoryUsed());
		assertEquals(canonical, back.getCanonicalString());
	}

	@Test
	void incompleteMessageGivesNull() {
		String canonical = message().getCanonicalString();

		// Time and type are required, and any character before S+SN also gives null.
		assertNull(NotificationMessage.createFromString(canonical.replace("d=42|", "")));
		assertNull(NotificationMessage.createFromString(canonical.replace("|t=JobStatus", "")));
		assertNull(NotificationMessage.createFromString("X" + canonical));
		assertNull(NotificationMessage.createFromString(null));

		List<NotificationMessage> list = NotificationMessage.parseNotificationMessages(
				canonical + ";S+SN|t=Job;" + canonical);
		assertEquals(2, list.size());
	}
}
