/*
 * Exercises ExpressionClient against the test server: asynchronous, synchronous and scheduled
 * evaluation, warnings and errors, and binary arguments and results. It also covers UDP
 * notifications and acknowledgements, sessions and a session pool. Each test gets its own client
 * from connect. awaitFinished polls a job until it is finished and is reused by
 * FunctionEvaluationTest.
 */
package com.dorvilix.splusserver.api;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorvilix.splusserver.api.factory.ClientFactory;
import com.dorvilix.splusserver.api.interfaces.ExpressionClient;
import com.dorvilix.splusserver.domain.Argument;
import com.dorvilix.splusserver.domain.DataFrame;
import com.dorvilix.splusserver.domain.Matrix;
import com.dorvilix.splusserver.domain.SplusDataRequest;
import com.dorvilix.splusserver.domain.SplusDataResult;
import com.dorvilix.splusserver.domain.SplusStatus;
import com.dorvilix.splusserver.domain.Vector;
import com.dorvilix.splusserver.domain.binary.BinaryArgument;
import com.dorvilix.splusserver.domain.binary.BinaryDataRequest;
import com.dorvilix.splusserver.domain.binary.SerializationType;
import com.dorvilix.splusserver.domain.job.ImmediateJobStartup;
import com.dorvilix.splusserver.domain.job.SynchronousJobStartup;
import com.dorvilix.splusserver.domain.session.SessionJobStartup;
import com.dorvilix.splusserver.exception.JobDoesNotExistException;
import com.dorvilix.splusserver.exception.sessions.SessionDoesNotExistException;
import com.dorvilix.splusserver.notification.NotificationAcknowledger;
import com.dorvilix.splusserver.notification.NotificationListener;
import com.dorvilix.splusserver.notification.NotificationMessage;
import com.dorvilix.splusserver.notification.NotificationReceiver;
import com.dorvilix.splusserver.notification.NotificationType;
import com.dorvilix.splusserver.notification.eNotificationMessageType;
import com.dorvilix.splusserver.notification.udp.NotificationUdpHandler;
import com.dorvilix.splusserver.util.sessions.SessionExecutionPool;
import com.dorvilix.standin.StandInServerSupport;

import java.io.IOException;
import java.net.DatagramSocket;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** J2, J3, J5, J6 (UDP), J7 and J8 through an ExpressionClient against the stand-in. */
public class ExpressionEvaluationTest extends StandInServerSupport {

	/**
	 * One startup object shared by every synchronous call in the class.
	 */
	private static final ImmediateJobStartup SYNC = new SynchronousJobStartup(60000);

	private ExpressionClient client;

	@BeforeEach
	public void connect() throws Exception {
		client = ClientFactory.getExpressionClient(url);
	}

	/** Waits, by reading the job's details, until the job has finished. */
	static SplusDataResult awaitFinished(ExpressionClient client, String jobId) throws Exception {
		// await comes from StandInServerSupport and repeats the check until it holds; the details
		// are then read once more so the returned result is the finished one.
		await(() -> client.getJobDetails(jobId).isFinished());
		return client.getJobDetails(jobId);
	}

	@Test
	public void asyncEvaluationGivesAJobWhoseDetailsLaterHoldTheValue() throws Exception {
		// true asks for an asynchronous start, so the value is read later from the job details;
		// the sleep keeps the job running long enough for engine time to reach 200.
		SplusDataResult started = client.eval("Sys.sleep(0.2); sum(1:10)", true);
		assertNotNull(started.getJobId());
		SplusDataResult done = awaitFinished(client, started.getJobId());
		assertEquals(SplusStatus.Done, done.getStatus());
		assertEquals("55", done.getReturnValue().getSplusValue().getAsString());
		// Times are in milliseconds: the 0.2 s sleep puts engine time at 200 or more, and server
		// time must cover all three stages, so stages of 1, 3 and 205 need a server time of at
		// least 209.
		assertTrue(done.getQueuedTime() >= 0 && done.getPrepTime() >= 0 && done.getEngineTime() >= 200
				&& done.getServerTime() >= done.getQueuedTime() + done.getPrepTime() + done.getEngineTime());
	}

	@Test
	public void syncEvaluationReturnsValueOutputAndReturnedVariables() throws Exception {
		// The string array names workspace variables to send back after evaluation; they follow
		// the expression's value in the returned list.
		SplusDataRequest input = new SplusDataRequest(new String[] { "doubled" }, new Argument("x", 1.5, 2.5, 4.0));
		SplusDataResult result = client.eval("doubled <- x * 2\nprint(length(x))\nmean(x)", SYNC, input);
		assertEquals(SplusStatus.Done, result.getStatus());
		// Element 0 is the expression's value, mean(1.5, 2.5, 4) = 8/3; element 1 is the returned
		// variable doubled = (3, 5, 8).
		Vector value = (Vector) result.getReturnValue().getSplusValue().getValue().get(0);
		assertEquals(8.0 / 3, value.getAsDoubleArray()[0], 1e-12);
		Vector doubled = (Vector) result.getReturnValue().getSplusValue().getValue().get(1);
		assertEquals("doubled", doubled.getName());
		assertArrayEquals(new double[] { 3, 5, 8 }, doubled.getAsDoubleArray(), 1e-12);
		// print(length(x)) writes [1] 3 to the text output, which comes back apart from the value.
		assertTrue(result.getTextOutput().contains("[1] 3"), result.getTextOutput());
		Vector special = client.eval("c(NaN, NA, 2.5)", SYNC).getReturnValue().getSplusValue().getAsVector();
		// The -1 passed to getAsDoubleArray replaces NA, while NaN stays NaN; a delta of 0
		// requires exact values, and assertArrayEquals treats NaN as equal to NaN.
		assertArrayEquals(new double[] { Double.NaN, -1, 2.5 }, special.getAsDoubleArray(-1), 0);

		DataFrame frame = new DataFrame(new String[] { "a", "b" }, new String[] { "n", "s" }, new int[] { 1, 4 }, new String[] { "p", "q" });
		Matrix matrix = new Matrix(new double[] { 1, 2, 3, 4 }, 2, 2, new String[] { "r1", "r2" }, null);
		SplusDataRequest tables = new SplusDataRequest(new Argument("df", frame), new Argument("m", matrix));
		// The expected parts: df$s holds strings, so its class is character; the second row name
		// is b; the mean of 1 and 4 is 2.5; and row r2 of the column-major matrix holds 2 and 4,
		// which sum to 6.
		assertEquals("character b 2.5 6", client.eval("paste(class(df$s), rownames(df)[2], mean(df$n), rowSums(m)[['r2']])", SYNC, tables)
				.getReturnValue().getSplusValue().getAsString());
	}

	@Test
	public void warningsAndErrorsComeFromTheEngine() throws Exception {
		SplusDataResult warned = client.eval("warning('first'); warning('second'); 1", SYNC);
		// Warnings come back in the order they were raised and leave the status at Done.
		assertEquals(Arrays.asList("first", "second"), warned.getWarningList());
		assertEquals(SplusStatus.Done, warned.getStatus());

		SplusDataResult failed = client.eval("stop('no way')", SYNC);
		// An engine error is reported as DoneWithError with its message, not thrown, and the
		// result has no return value.
		assertEquals(SplusStatus.DoneWithError, failed.getStatus());
		assertTrue(failed.getError().contains("no way"), failed.getError());
		assertFalse(failed.hasReturnValue());

		// An expression of only spaces is refused with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> client.eval("  ", true));
	}

	@Test
	public void scheduledEvaluationWaitsForItsTime() throws Exception {
		// Scheduling 1.5 s ahead keeps the job Scheduled when the call returns; awaitFinished then
		// waits through the delay.
		SplusDataResult scheduled = client.eval("6 * 7", new Date(System.currentTimeMillis() + 1500));
		assertEquals(SplusStatus.Scheduled, scheduled.getStatus());
		SplusDataResult done = awaitFinished(client, scheduled.getJobId());
		assertEquals("42", done.getReturnValue().getSplusValue().getAsString());
	}

	@Test
	public void binaryArgumentsReachTheEngineAndTheResultComesBackSerialized() throws Exception {
		BinaryDataRequest noArguments = new BinaryDataRequest(SerializationType.RSerialize);
		// With no arguments the request still fixes the serialization type, so values come back as
		// serialized bytes; these reference bytes let the later result be compared byte for byte,
		// since sum(c(1, 2, 3)) is 6.
		byte[] vector = client.eval("c(1, 2, 3)", SYNC, noArguments).getReturnValueAsByteArray();
		byte[] six = client.eval("6", SYNC, noArguments).getReturnValueAsByteArray();

		BinaryDataRequest request = new BinaryDataRequest(new BinaryArgument("x", vector, SerializationType.RSerialize));
		SplusDataResult result = client.eval("sum(x)", SYNC, request);
		assertEquals(SplusStatus.Done, result.getStatus());
		assertArrayEquals(six, result.getReturnValueAsByteArray());

		// J5: an object of the job's workspace comes back as the same serialized bytes.
		assertArrayEquals(vector, client.receiveBinaryObject(result.getJobId(), SerializationType.RSerialize, "x"));
		// An unknown job id fails with JobDoesNotExistException both for details and for object
		// lookup.
		assertThrows(JobDoesNotExistException.class, () -> client.getJobDetails("987654"));
		assertThrows(JobDoesNotExistException.class, () -> client.receiveBinaryObject("987654", SerializationType.RSerialize, "x"));
	}

	@Test
	public void listenersGetJobStatusMessagesOverUdp() throws Exception {
		List<NotificationMessage> received = new CopyOnWriteArrayList<NotificationMessage>();
		CountDownLatch clientDone = new CountDownLatch(1);
		// Records every message and releases the latch on the first final status it sees, whatever
		// job that status belongs to.
		client.setNotificationListener(message -> {
			received.add(message);
			if (message.getJobStatus() != null && message.getJobStatus().isFinal()) {
				clientDone.countDown();
			}
		});
		String first = client.eval("Sys.sleep(0.5); 1", true).getJobId();
		assertTrue(clientDone.await(60, TimeUnit.SECONDS));
		// The list must hold a Running message for the first job; the 0.5 s sleep keeps that job
		// running long enough to be reported.
		assertTrue(received.stream().anyMatch(m -> first.equals(m.getJobId()) && m.getJobStatus() == SplusStatus.Running), received.toString());
		client.removeNotificationListener();

		CountDownLatch jobDone = new CountDownLatch(1);
		String second = client.eval("2", true).getJobId();
		// This listener is registered after the job has started and is filtered to that job's id,
		// and the test requires it still to see Done.
		client.setNotificationListener(message -> {
			if (message.getJobStatus() == SplusStatus.Done) {
				jobDone.countDown();
			}
		}, second);
		assertTrue(jobDone.await(60, TimeUnit.SECONDS));
		// Polls until the server's notifier has no unacknowledged messages, which means the client
		// acknowledged each one.
		await(() -> server.notifier.unacknowledged.isEmpty());

		// a failed acknowledgement still leaves the message to the listeners
		CountDownLatch delivered = new CountDownLatch(1);
		NotificationListener listener = message -> delivered.countDown();
		// This part drives the singleton NotificationReceiver directly, with an acknowledger whose
		// every call throws.
		NotificationReceiver.instance.addNotificationListener(listener);
		NotificationReceiver.instance.setNotificationAcknowledger("http://127.0.0.1:1", new NotificationAcknowledger() {
			public void acknowledgeNotification(NotificationMessage notification) throws Exception {
				throw new IOException("Connection refused");
			}

			public String getServiceId() {
				return "gone";
			}
		});
		// The message belongs to service id gone and job 1, with status Done; the latch shows it
		// reached the listener even though the acknowledgement threw.
		NotificationReceiver.instance.notifyStatusChange("http://127.0.0.1:1", new NotificationMessage(new Date(), "gone",
				eNotificationMessageType.eJobStatusChanged, NotificationType.UdpCallback, "1", new String[] { "Done" }));
		assertTrue(delivered.await(60, TimeUnit.SECONDS));
		// Removed so that it counts no messages in later tests.
		NotificationReceiver.instance.removeNotificationListener(listener);

		// a notification port already in use is refused when the handler is built
		try (DatagramSocket taken = new DatagramSocket()) {
			// The open socket holds a port the system picked; with that port set, the handler
			// constructor throws IllegalStateException while the socket stays bound.
			ClientFactory.setNotificationReceiverPort(taken.getLocalPort());
			assertThrows(IllegalStateException.class, NotificationUdpHandler::new);
		} finally {
			// Resets the port setting to -1 in finally, whatever the outcome of the assertion.
			ClientFactory.setNotificationReceiverPort(-1);
		}
	}

	@Test
	public void aSessionKeepsStateBetweenEvaluations() throws Exception {
		String session = client.startSession();
		// The session jobs are awaited one after the other, so y exists before y + 1 runs.
		awaitFinished(client, client.eval("y <- 41", new SessionJobStartup(session)).getJobId());
		SplusDataResult next = awaitFinished(client, client.eval("y + 1", new SessionJobStartup(session)).getJobId());
		assertEquals("42", next.getReturnValue().getSplusValue().getAsString());
		// The session job's text output is the printed value of the last expression, [1] 42
		// followed by a newline.
		assertEquals("[1] 42\n", next.getTextOutput());
		// A job outside the session does not see y, so exists('y') is FALSE.
		SplusDataResult outside = client.eval("exists('y')", SYNC);
		assertEquals("FALSE", outside.getReturnValue().getSplusValue().getAsString());
		client.stopSession(session);
		// Stopping the same session a second time raises SessionDoesNotExistException.
		assertThrows(SessionDoesNotExistException.class, () -> client.stopSession(session));
	}

	@Test
	@Timeout(120)
	public void aSessionPoolRunsABatchAcrossItsSessions() throws Exception {
		// The pool opens two sessions on the given client.
		SessionExecutionPool pool = new SessionExecutionPool(client, 2);
		assertEquals(2, pool.getSessionCount());
		// More jobs than the pool's four free slots: await returns only once all of them are final.
		for (int i = 0; i < 6; i++) {
			pool.addJob("Sys.sleep(0.2); " + i, new BinaryDataRequest(SerializationType.RSerialize));
		}
		pool.await();
		// getJobs holds all six submitted jobs, and each is Done once await has returned.
		assertEquals(6, pool.getJobs().size());
		assertTrue(pool.getJobs().values().stream().allMatch(job -> job.status == SplusStatus.Done));
		// a failed submission ends the batch; after a reset the pool runs jobs again
		pool.reset();
		// A blank expression with null data fails on submission, so the next await throws
		// IllegalStateException.
		pool.addJob(" ", null);
		assertThrows(IllegalStateException.class, pool::await);
		pool.reset();
		pool.addJob("2", new BinaryDataRequest(SerializationType.RSerialize));
		pool.await();
		assertEquals(SplusStatus.Done, pool.getJobs().values().iterator().next().status);
		// destroy stops the pool's sessions, leaving the server with none.
		pool.destroy();
		assertTrue(server.sessions.isEmpty());
	}
}
