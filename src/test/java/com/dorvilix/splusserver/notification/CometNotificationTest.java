/*
 * Runs a job over the comet notification transport and checks that its messages include one
 * monitoring message describing the engine that ran it. The static block sets the transport on
 * ClientFactory before any test method builds a client. MessageCollector.runJob drives the job and
 * returns its messages, and the test then compares the monitored process id with the process id
 * returned by the job itself.
 */
package com.dorvilix.splusserver.notification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorvilix.splusserver.api.factory.ClientFactory;
import com.dorvilix.splusserver.api.interfaces.ExpressionClient;
import com.dorvilix.splusserver.domain.monitor.EngineMonitoringInfo;
import com.dorvilix.standin.StandInServerSupport;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** J6 over the comet transport: the stand-in streams messages on the connection the client holds open. */
@Timeout(120)
class CometNotificationTest extends StandInServerSupport {

	static {
		ClientFactory.setNotificationType(NotificationType.CometCallback);
	}

	@Test
	void cometStreamCarriesStatusAndMonitoringMessages() throws Exception {
		// Taken before the job starts, so the monitoring timestamp must fall between this time and
		// the check.
		long start = System.currentTimeMillis();
		ExpressionClient client = ClientFactory.getExpressionClient(url);
		// The one-second sleep leaves time for a Running status before the job returns its engine
		// process id.
		List<NotificationMessage> messages = MessageCollector.runJob(client, "Sys.sleep(1); Sys.getpid()", NotificationType.CometCallback);
		String jobId = messages.get(0).getJobId();
		List<EngineMonitoringInfo> monitoring = messages.stream().filter(m -> m instanceof MonitoringNotificationMessage)
				.map(m -> ((MonitoringNotificationMessage) m).getMonitoringInfo()).toList();
		assertEquals(1, monitoring.size(), String.valueOf(messages));
		EngineMonitoringInfo info = monitoring.get(0);
		// The job's result is the process id as text, parsed to compare with the monitored id.
		String enginePid = client.getJobDetails(jobId).getReturnValue().getSplusValue().getAsString();
		assertEquals(Long.parseLong(enginePid), info.getProcessId());
		assertTrue(info.getTimestamp() >= start && info.getTimestamp() <= System.currentTimeMillis(), info.toString());
		assertTrue(info.getProcessCpuTime() >= 0 && info.getFreePhysicalMemorySize() > 0 && info.getHeapMemoryUsed() > 0
				&& info.getCommittedVirtualMemorySize() > 0, info.toString());

		// each JobStatus message was acknowledged before listeners got it
		assertTrue(server.notifier.unacknowledged.values().stream().noneMatch(m -> jobId.equals(m.getJobId())),
				String.valueOf(server.notifier.unacknowledged.keySet()));
	}
}
