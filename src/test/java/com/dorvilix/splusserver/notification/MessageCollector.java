package com.dorvilix.splusserver.notification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorvilix.splusserver.api.interfaces.ExpressionClient;
import com.dorvilix.splusserver.domain.SplusStatus;
import com.dorvilix.splusserver.domain.job.ImmediateJobStartup;
import com.dorvilix.splusserver.domain.job.SynchronousJobStartup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A listener that keeps what it is given, and waits for a job's final JobStatus message. */
class MessageCollector implements NotificationListener {

	private final BlockingQueue<NotificationMessage> received = new LinkedBlockingQueue<NotificationMessage>();

	@Override
	public void handleNotification(NotificationMessage message) {
		received.add(message);
	}

	/**
	 * Checks a synchronous evaluation, which waits through the notifications, then runs the command
	 * asynchronously with a collector as the client's and the job's listener. Answers the job's
	 * messages, which must show it Running and end in Done, over the given transport.
	 */
	static List<NotificationMessage> runJob(ExpressionClient client, String command, NotificationType transport) throws Exception {
		assertEquals("2", client.eval("1+1", new SynchronousJobStartup(30000)).getReturnValue().getSplusValue().getAsString());
		MessageCollector listener = new MessageCollector();
		client.setNotificationListener(listener);
		String jobId = client.eval(command, ImmediateJobStartup.ASYNCHRONOUS).getJobId();
		client.setNotificationListener(listener, jobId);
		List<NotificationMessage> messages = listener.awaitFinalStatus(jobId);
		NotificationMessage last = messages.get(messages.size() - 1);
		assertEquals(SplusStatus.Done, last.getJobStatus());
		assertEquals(transport, last.getNotificationType());
		assertTrue(messages.stream().anyMatch(m -> m.getJobStatus() == SplusStatus.Running), "the running job was seen: " + messages);
		return messages;
	}

	/** The job's messages up to its first final JobStatus; fails when none comes within 60 s. */
	private List<NotificationMessage> awaitFinalStatus(String jobId) throws InterruptedException {
		List<NotificationMessage> messages = new ArrayList<NotificationMessage>();
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			NotificationMessage message = received.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
			assertNotNull(message, "no final JobStatus for job " + jobId + "; got " + messages);
			if (jobId.equals(message.getJobId())) {
				messages.add(message);
				if (message.isJobStatusNotification() && message.getJobStatus().isFinal()) {
					return messages;
				}
			}
		}
	}
}
