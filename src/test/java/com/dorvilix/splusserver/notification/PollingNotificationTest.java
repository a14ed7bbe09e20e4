/*
 * Runs jobs with the polling transport, in which the client asks the server for job statuses. The
 * first test reuses MessageCollector.runJob and then checks that the server keeps no notification
 * requests and no unacknowledged messages. The second registers thirty unreachable services with
 * NotificationReceiver, starts two more servers, and requires a Done from a slow job on each, so
 * polling must reach both live servers despite the dead entries.
 */
package com.dorvilix.splusserver.notification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorvilix.splusserver.api.factory.ClientFactory;
import com.dorvilix.splusserver.api.interfaces.ExpressionClient;
import com.dorvilix.splusserver.domain.SplusStatus;
import com.dorvilix.standin.StandInServer;
import com.dorvilix.standin.StandInServerSupport;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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
		// The result is read apart from the messages to confirm the job really computed 6*7.
		assertEquals("42", client.getJobDetails(messages.get(0).getJobId()).getReturnValue().getSplusValue().getAsString());
		// with no notification request the stand-in keeps and sends nothing itself
		assertTrue(server.notifier.requests.isEmpty());
		assertTrue(server.notifier.unacknowledged.isEmpty());
	}

	@Test
	void servicesArePolledApartAndPastUnreachableOnes() throws Exception {
		// Each entry points at port 1 on the loopback address, with a distinct path, and all are
		// registered before the live servers.
		for (int i = 0; i < 30; i++) {
			NotificationReceiver.instance.registerJobId("http://127.0.0.1:1/unreachable" + i, "1");
		}
		StandInServer first = StandInServer.start(new String[0]);
		StandInServer second = StandInServer.start(new String[0]);
		try {
			ExpressionClient one = ClientFactory.getExpressionClient(first.getUrl());
			ExpressionClient two = ClientFactory.getExpressionClient(second.getUrl());
			// each service ends at once the job whose id names a running job on the other
			one.eval("1", true);
			String slowOnOne = one.eval("Sys.sleep(4); 2", true).getJobId();
			String slowOnTwo = two.eval("Sys.sleep(4); 3", true).getJobId();
			two.eval("4", true);
			// One count per slow job; the shared listener counts down on each Done it receives.
			CountDownLatch done = new CountDownLatch(2);
			NotificationListener countDone = message -> {
				if (message.getJobStatus() == SplusStatus.Done) {
					done.countDown();
				}
			};
			one.setNotificationListener(countDone, slowOnOne);
			two.setNotificationListener(countDone, slowOnTwo);
			// A minute allows for both four-second jobs, so a timeout means polling never
			// delivered a Done from one of the servers.
			assertTrue(done.await(60, TimeUnit.SECONDS));
		} finally {
			// Both servers are stopped even when the wait fails.
			first.stop();
			second.stop();
		}
	}
}
