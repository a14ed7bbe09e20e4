/*
 * Stand-in statistics server (see StandInServer): job notifications. Each status change of a job
 * goes where the job's notification request says, always on this machine (127.0.0.1), and stays
 * unacknowledged until the client acknowledges it.
 */
package com.dorvilix.standin;

import com.dorvilix.splusserver.notification.NotificationMessage;
import com.dorvilix.splusserver.notification.NotificationRequest;
import com.dorvilix.splusserver.notification.NotificationType;
import com.dorvilix.splusserver.notification.eNotificationMessageType;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Notifier {

	private final StandInServer server;
	private final DatagramSocket socket;
	/** Sent messages not yet acknowledged, by canonical string. */
	public final Map<String, NotificationMessage> unacknowledged = new ConcurrentHashMap<String, NotificationMessage>();

	public Notifier(StandInServer server) {
		this.server = server;
		try {
			socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		} catch (SocketException e) {
			throw new IllegalStateException(e);
		}
	}

	public void jobStatus(Job job) {
		send(job.notificationRequest, new NotificationMessage(new Date(), server.serviceId, eNotificationMessageType.eJobStatusChanged,
				NotificationType.UdpCallback, String.valueOf(job.id), new String[] { job.status.toString() }));
	}

	/** Called once the job's engine process runs. */
	public void engineStarted(Job job) {
	}

	/** Sends a message as the request says; a request that doesn't parse (polling) gets nothing. */
	public void send(String notificationRequest, NotificationMessage message) {
		NotificationRequest request = NotificationRequest.createFromString(notificationRequest);
		if (request == null) {
			return;
		}
		message.setClientIP(request.getClientIP());
		message.setNotificationType(request.getNotificationType());
		String text = message.getCanonicalString();
		if (message.getType() != eNotificationMessageType.eJobMonitoringUpdated) {
			unacknowledged.put(text, message);
		}
		if (request.getNotificationType() == NotificationType.UdpCallback) {
			byte[] data = text.getBytes(StandardCharsets.UTF_8);
			try {
				socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), request.getPort()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** Marks a message acknowledged; false when no such message waits. */
	public boolean acknowledge(String canonicalString) {
		return canonicalString != null && unacknowledged.remove(canonicalString) != null;
	}

	public void shutdown() {
		socket.close();
	}
}
