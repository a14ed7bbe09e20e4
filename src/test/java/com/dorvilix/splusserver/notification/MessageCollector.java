package com.dorvilix.splusserver.notification;

import static org.junit.jupiter.api.Assertions.assertNotNull;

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

	/** The job's messages up to its first final JobStatus; fails when none comes within 60 s. */
	List<NotificationMessage> awaitFinalStatus(String jobId) throws InterruptedException {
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
