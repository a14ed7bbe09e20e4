package com.dorvilix.splusserver.notification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorvilix.splusserver.api.factory.ClientFactory;
import com.dorvilix.splusserver.api.interfaces.ExpressionClient;
import com.dorvilix.splusserver.domain.SplusStatus;
import com.dorvilix.splusserver.domain.job.ImmediateJobStartup;
import com.dorvilix.splusserver.domain.job.SynchronousJobStartup;
import com.dorvilix.standin.StandInServerSupport;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** J6 over the polling transport: the client asks the stand-in for job statuses. */
@Timeout(120)
class PollingNotificationTest extends StandInServerSupport {

	static {
		ClientFactory.setNotificationType(NotificationType.Polling);
	}

	@Test
	void pollingReportsStatusChangesToListeners() throws Exception {
		ExpressionClient client = ClientFactory.getExpressionClient(url);
		assertEquals("2", client.eval("1+1", new SynchronousJobStartup(30000)).getReturnValue().getSplusValue().getAsString());

		MessageCollector listener = new MessageCollector();
		String jobId = client.eval("Sys.sleep(1); 6*7", ImmediateJobStartup.ASYNCHRONOUS).getJobId();
		client.setNotificationListener(listener, jobId);
		List<NotificationMessage> messages = listener.awaitFinalStatus(jobId);
		NotificationMessage last = messages.get(messages.size() - 1);
		assertEquals(SplusStatus.Done, last.getJobStatus());
		assertEquals(NotificationType.Polling, last.getNotificationType());
		assertTrue(messages.stream().anyMatch(m -> m.getJobStatus() == SplusStatus.Running), "the running job was seen: " + messages);
		assertEquals("42", client.getJobDetails(jobId).getReturnValue().getSplusValue().getAsString());
		// with no notification request the stand-in keeps and sends nothing itself
		assertTrue(server.notifier.requests.isEmpty());
		assertTrue(server.notifier.unacknowledged.isEmpty());
	}
}
