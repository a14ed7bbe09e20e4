/*
 * Opens a UDP socket on loopback as a notification client and registers requests that name its
 * port. It then runs an evaluation carrying a second request and waits for that job's Done
 * datagram. After that it checks listing, unacknowledged messages, acknowledgement and deletion
 * through AdminServiceBridgeUrl, whose XML answers are parsed by the requests and messages
 * helpers. The second test compares the extended server information with the engine's own version
 * string and the configured service id.
 */
package com.dorvilix.splusserver.api.bridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorvilix.splusserver.api.factory.ClientFactory;
import com.dorvilix.splusserver.api.interfaces.AdministrationClient;
import com.dorvilix.splusserver.domain.NotificationMessageAdminResult;
import com.dorvilix.splusserver.domain.NotificationRequestAdminResult;
import com.dorvilix.splusserver.domain.SplusStatus;
import com.dorvilix.splusserver.domain.job.ImmediateJobStartup;
import com.dorvilix.splusserver.notification.NotificationMessage;
import com.dorvilix.splusserver.notification.NotificationRequest;
import com.dorvilix.splusserver.notification.NotificationType;
import com.dorvilix.splusserver.notification.eNotificationMessageType;
import com.dorvilix.splusserver.xml.XmlUtil;
import com.dorvilix.standin.StandInServerSupport;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** J14, the notification requests the server keeps, and J10's extended server information. */
@Timeout(120)
class NotificationRequestAdminTest extends StandInServerSupport {

	@Test
	void serverKeepsListsAndDeletesNotificationRequests() throws Exception {
		AdminServiceBridgeUrl admin = new AdminServiceBridgeUrl(url);
		// Port 0 picks a free port. The 30-second receive timeout makes awaitDoneDatagram fail
		// with an exception rather than block until the class timeout.
		try (DatagramSocket client = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			client.setSoTimeout(30000);
			// The two requests differ only in their time, so their canonical strings differ; one
			// is registered directly, and the other travels with the evaluation.
			String registered = request(new Date(), client.getLocalPort());
			String evalRequest = request(new Date(0), client.getLocalPort());
			assertEquals(registered, requests(admin.registerNotificationRequest(registered)).getNotificationRequest());
			// Text that is not a canonical request gives response code 102 instead of an
			// exception.
			assertEquals(102, requests(admin.registerNotificationRequest("not a request")).getResponseCode());

			// The asynchronous evaluation carries evalRequest, so the server sends this job's
			// status changes to the socket; the job id is read from the returned XML.
			String jobId = XmlUtil.unmarshalSplusDataResult(new ExpressionServiceBridgeUrl(url).eval("1+1", ImmediateJobStartup.ASYNCHRONOUS, evalRequest, null)).getJobId();
			// Waiting for Done first ensures every status message for the job exists before the
			// lists are read.
			awaitDoneDatagram(client, jobId);

			// Both requests are listed under the client name, including the one that came with the
			// evaluation; another name gets an empty list.
			assertEquals(Set.of(registered, evalRequest), Set.copyOf(requests(admin.getAllNotificationRequests("j14-client")).getNotificationRequests()));
			assertEquals(List.of(), requests(admin.getAllNotificationRequests("someone-else")).getNotificationRequests());
			List<String> unacknowledged = messages(admin.getUnacknowledgedNotifications("j14-client"));
			// Keeps only this job's messages and compares their statuses as a set, so other jobs'
			// messages and the order are ignored.
			assertEquals(Set.of(SplusStatus.Waiting, SplusStatus.Running, SplusStatus.Done), unacknowledged.stream()
					.map(m -> NotificationMessage.createFromString(m)).filter(m -> jobId.equals(m.getJobId())).map(NotificationMessage::getJobStatus).collect(Collectors.toSet()));
			// Acknowledging the first message removes exactly that one; the rest are compared as
			// sets.
			admin.acknowledgeNotification(unacknowledged.get(0));
			assertEquals(Set.copyOf(unacknowledged.subList(1, unacknowledged.size())), Set.copyOf(messages(admin.getUnacknowledgedNotifications("j14-client"))));

			assertEquals(registered, requests(admin.deleteNotificationRequest(registered)).getNotificationRequest());
			assertEquals(List.of(evalRequest), requests(admin.getAllNotificationRequests("j14-client")).getNotificationRequests());
			// Deleting the same request a second time gives response code 101.
			assertEquals(101, requests(admin.deleteNotificationRequest(registered)).getResponseCode());
		}
	}

	@Test
	void extendedServerInfoNamesTheRunningEngine() throws Exception {
		AdministrationClient admin = ClientFactory.getAdministrationClient(url);
		Properties info = admin.getExtendedServerInfo();
		String engineVersion = ClientFactory.getExpressionClient(url).eval("R.version.string", ImmediateJobStartup.SYNCHRONOUS)
				.getReturnValue().getSplusValue().getAsString();
		// The engine's own version string starts with "R version " and appears unchanged under
		// EngineVersion.
		assertTrue(engineVersion.startsWith("R version "), engineVersion);
		assertEquals(engineVersion, info.getProperty("EngineVersion"));
		assertEquals(admin.getConfigurationInfo().getServiceId(), info.getProperty("ServiceId"));
	}

	private static String request(Date time, int port) {
		// Builds the canonical string for a job-status-changed UDP callback to the given port,
		// under the client name the tests list by.
		return new NotificationRequest(time, "j14-client", port, eNotificationMessageType.eJobStatusChanged, NotificationType.UdpCallback).getCanonicalString();
	}

	private static NotificationRequestAdminResult requests(String xml) {
		return XmlUtil.unmarshal(NotificationRequestAdminResult.class, xml);
	}

	private static List<String> messages(String xml) {
		return XmlUtil.unmarshal(NotificationMessageAdminResult.class, xml).getNotificationMessages();
	}

	/** Reads the UDP messages sent to the client until the job's Done. */
	private static void awaitDoneDatagram(DatagramSocket client, String jobId) throws Exception {
		// Declared outside the loop so the while condition can read the last message.
		NotificationMessage message;
		do {
			// A fresh 1024-byte buffer for each receive. Only getLength() bytes are decoded, so
			// bytes left over from the buffer are never read.
			DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
			client.receive(packet);
			message = NotificationMessage.createFromString(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
		} while (!(jobId.equals(message.getJobId()) && message.getJobStatus() == SplusStatus.Done));
	}
}
