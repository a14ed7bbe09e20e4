package com.dorvilix.splusserver.notification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorvilix.splusserver.api.factory.ClientFactory;
import com.dorvilix.splusserver.api.interfaces.ExpressionClient;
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
		List<NotificationMessage> messages = MessageCollector.runJob(client, "Sys.sleep(1); 6*7", NotificationType.Polling);
		assertEquals("42", client.getJobDetails(messages.get(0).getJobId()).getReturnValue().getSplusValue().getAsString());
		// with no notification request the stand-in keeps and sends nothing itself
		assertTrue(server.notifier.requests.isEmpty());
		assertTrue(server.notifier.unacknowledged.isEmpty());
	}
}
