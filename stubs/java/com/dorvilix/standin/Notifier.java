/*
 * Stand-in statistics server (see StandInServer): job notifications. Each status change of a job
 * goes where the job's notification request says, always on this machine (127.0.0.1): a UDP
 * datagram to its port, or a chunk of the comet stream its host and port hold open. It stays
 * unacknowledged until the client acknowledges it.
 */
package com.dorvilix.standin;

import com.dorvilix.splusserver.notification.MonitoringNotificationMessage;
import com.dorvilix.splusserver.notification.NotificationMessage;
import com.dorvilix.splusserver.notification.NotificationRequest;
import com.dorvilix.splusserver.notification.NotificationType;
import com.dorvilix.splusserver.notification.eNotificationMessageType;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public class Notifier {

	private final StandInServer server;
	private final DatagramSocket socket;
	/** Sent messages not yet acknowledged, by canonical string. */
	public final Map<String, NotificationMessage> unacknowledged = new ConcurrentHashMap<String, NotificationMessage>();
	/** Notification requests (canonical strings): registered through the administration API or named by an evaluation. */
	public final Set<String> requests = Collections.synchronizedSet(new LinkedHashSet<String>());
	/** Comet messages waiting for the stream of a host:port. */
	private final Map<String, BlockingDeque<String>> cometQueues = new ConcurrentHashMap<String, BlockingDeque<String>>();
	/** The newest comet stream of each host:port; an older one stops. */
	private final Map<String, Object> cometStreams = new ConcurrentHashMap<String, Object>();
	private volatile boolean closed;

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

	/** Called once the job's engine process runs: sends its monitoring figures a moment into the run. */
	public void engineStarted(Job job) throws InterruptedException {
		Process process = job.process;
		process.waitFor(100, TimeUnit.MILLISECONDS);
		com.sun.management.OperatingSystemMXBean os = (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		MemoryMXBean memory = ManagementFactory.getMemoryMXBean();
		MemoryUsage heap = memory.getHeapMemoryUsage();
		long[] data = { System.currentTimeMillis(), process.pid(), process.info().totalCpuDuration().map(Duration::toMillis).orElse(0L),
				os.getFreeMemorySize(), os.getCommittedVirtualMemorySize(), heap.getUsed(), heap.getCommitted(), heap.getMax(),
				memory.getNonHeapMemoryUsage().getUsed() };
		send(job.notificationRequest, new MonitoringNotificationMessage(new Date(), server.serviceId, NotificationType.UdpCallback, String.valueOf(job.id), data));
	}

	/** Records a notification request; answers its canonical string, or null when it doesn't parse. */
	public String register(String notificationRequest) {
		NotificationRequest request = NotificationRequest.createFromString(notificationRequest);
		if (request == null) {
			return null;
		}
		requests.add(request.getCanonicalString());
		return request.getCanonicalString();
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
		} else if (request.getNotificationType() == NotificationType.CometCallback) {
			cometQueue(request.getClientIP() + ":" + request.getPort()).add(text);
		}
	}

	/** GET /notification?hostname&port: holds the stream open, writes "Test", then each message queued for that host and port. */
	public void stream(StandInServer.Request r) throws IOException, InterruptedException {
		String key = r.param("hostname") + ":" + r.param("port");
		BlockingDeque<String> queue = cometQueue(key);
		Object stream = new Object();
		cometStreams.put(key, stream);
		r.exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		r.exchange.sendResponseHeaders(200, 0);
		OutputStream out = r.exchange.getResponseBody();
		writeChunk(out, "Test");
		while (!closed && cometStreams.get(key) == stream) {
			String text = queue.poll(200, TimeUnit.MILLISECONDS);
			if (text == null) {
				continue;
			}
			try {
				writeChunk(out, text);
			} catch (IOException e) {
				queue.addFirst(text);
				return;
			}
		}
	}

	private BlockingDeque<String> cometQueue(String key) {
		return cometQueues.computeIfAbsent(key, k -> new LinkedBlockingDeque<String>());
	}

	/** One flushed chunk, which the client reads as one message. */
	private static void writeChunk(OutputStream out, String text) throws IOException {
		out.write(text.getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	/** Marks a message acknowledged; false when no such message waits. */
	public boolean acknowledge(String canonicalString) {
		return canonicalString != null && unacknowledged.remove(canonicalString) != null;
	}

	public void shutdown() {
		closed = true;
		socket.close();
	}
}
