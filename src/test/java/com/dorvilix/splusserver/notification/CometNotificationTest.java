package com.dorvilix.splusserver.notification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorvilix.splusserver.api.factory.ClientFactory;
import com.dorvilix.splusserver.api.interfaces.ExpressionClient;
import com.dorvilix.splusserver.domain.SplusStatus;
import com.dorvilix.splusserver.domain.job.ImmediateJobStartup;
import com.dorvilix.splusserver.domain.job.SynchronousJobStartup;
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
		long start = System.currentTimeMillis();
		ExpressionClient client = ClientFactory.getExpressionClient(url);
		assertEquals("2", client.eval("1+1", new SynchronousJobStartup(30000)).getReturnValue().getSplusValue().getAsString());

		// messages that come before the job's own listener is set go to the client's default listener
		MessageCollector listener = new MessageCollector();
		client.setNotificationListener(listener);
		String jobId = client.eval("Sys.sleep(1); Sys.getpid()", ImmediateJobStartup.ASYNCHRONOUS).getJobId();
		client.setNotificationListener(listener, jobId);
		List<NotificationMessage> messages = listener.awaitFinalStatus(jobId);

		NotificationMessage last = messages.get(messages.size() - 1);
		assertEquals(SplusStatus.Done, last.getJobStatus());
		assertEquals(NotificationType.CometCallback, last.getNotificationType());
		assertTrue(messages.stream().anyMatch(m -> m.getJobStatus() == SplusStatus.Running), String.valueOf(messages));
		List<EngineMonitoringInfo> monitoring = messages.stream().filter(m -> m instanceof MonitoringNotificationMessage)
				.map(m -> ((MonitoringNotificationMessage) m).getMonitoringInfo()).toList();
		assertEquals(1, monitoring.size(), String.valueOf(messages));
		EngineMonitoringInfo info = monitoring.get(0);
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
