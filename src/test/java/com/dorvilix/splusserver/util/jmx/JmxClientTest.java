/*
 * Checks JmxClient against in-process servers by comparing what its JMX calls report with what the
 * HTTP clients from ClientFactory report for the same server. One test runs check through all
 * three constructors: host, port and credentials on the shared server, which has users, then host
 * and port, and a service URL, on a second server started without users. The other test shows that
 * a wrong password or missing credentials make each constructor throw IllegalStateException. check
 * drives one job through evaluation and purge, moves a scheduled job between nodes and waits for
 * its notification, then uploads and deletes packages through both interfaces.
 */
package com.dorvilix.splusserver.util.jmx;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorvilix.splusserver.api.factory.ClientFactory;
import com.dorvilix.splusserver.api.interfaces.AdministrationClient;
import com.dorvilix.splusserver.api.interfaces.ExpressionClient;
import com.dorvilix.splusserver.domain.SplusStatus;
import com.dorvilix.splusserver.domain.Vector;
import com.dorvilix.splusserver.domain.cluster.NodeType;
import com.dorvilix.splusserver.domain.packages.PackageRepositoryEntry;
import com.dorvilix.splusserver.domain.packages.ProtectionLevel;
import com.dorvilix.splusserver.exception.JobDoesNotExistException;
import com.dorvilix.standin.StandInServer;
import com.dorvilix.standin.StandInServerSupport;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.management.Notification;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** J15: every JmxClient call, through each constructor, reaches the stand-in's MBeans over the state the HTTP API shows. */
@Timeout(120)
public class JmxClientTest extends StandInServerSupport {

	static {
		// StandInServerSupport loads this class before starting the shared server, so this block
		// makes that server require user alice with password secret.
		options = new String[] { "--users", "alice:secret" };
	}

	@TempDir
	Path dir;

	@Test
	public void eachConstructorReachesTheSameStateAsHttp() throws Exception {
		String port = String.valueOf(server.jmx.port);
		check(server, new JmxClient("127.0.0.1", port, "alice", "secret"), "alice", "secret");

		// A second server with no options, and so no users; it is stopped in finally even when a
		// check fails.
		StandInServer open = StandInServer.start(new String[0]);
		try {
			String openPort = String.valueOf(open.jmx.port);
			// Only the host part of the server's URL and the JMX port are given; no credentials
			// are needed here.
			check(open, new JmxClient(JmxClient.extractServerNameFromUrl(open.getUrl()), openPort), null, null);
			JmxClient byUrl = new JmxClient(JmxClient.getUrl("localhost", openPort));
			check(open, byUrl, null, null);
			// Once the client is closed, its calls throw IllegalStateException, shown here by
			// getIsClustered.
			byUrl.close();
			assertThrows(IllegalStateException.class, byUrl::getIsClustered);
		} finally {
			open.stop();
		}
	}

	@Test
	public void credentialsAreCheckedWhenUsersAreSet() {
		String port = String.valueOf(server.jmx.port);
		// All three constructors fail against the server with users: a wrong password, or no
		// credentials at all.
		assertThrows(IllegalStateException.class, () -> new JmxClient("127.0.0.1", port, "alice", "wrong"));
		assertThrows(IllegalStateException.class, () -> new JmxClient("127.0.0.1", port));
		assertThrows(IllegalStateException.class, () -> new JmxClient(JmxClient.getUrl("127.0.0.1", port)));
	}

	private void check(StandInServer server, JmxClient jmx, String user, String password) throws Exception {
		String url = server.getUrl();
		// A null user selects the factory overloads without credentials, which only the server
		// without users accepts.
		AdministrationClient admin = user == null ? ClientFactory.getAdministrationClient(url) : ClientFactory.getAdministrationClient(url, user, password);
		ExpressionClient expressions = user == null ? ClientFactory.getExpressionClient(url) : ClientFactory.getExpressionClient(url, user, password);
		assertEquals(server.settings.workDir.getAbsolutePath(), jmx.getEngineAppdataDir());
		// The test expects exactly one manager node named manager and one worker node named
		// worker.
		assertTrue(jmx.getIsClustered());
		assertArrayEquals(new String[] { "manager" }, jmx.getManagerNodes());
		assertArrayEquals(new String[] { "worker" }, jmx.getWorkerNodes());

		String id = jmx.evaluateExpressionAsync("6 * 7").getJobId();
		await(() -> jmx.getJob(id).getStatus() == SplusStatus.Done);
		assertEquals(42.0, ((Vector) jmx.getJob(id).getReturnValue().getSplusValue().getValue().get(0)).getAsDoubleArray()[0]);
		assertEquals(SplusStatus.Done, expressions.getJobDetails(id).getStatus());
		// After the purge, HTTP reports the job as missing, while JMX getJob still answers, with
		// error code 101 instead of an exception.
		jmx.purgeJob(id);
		assertThrows(JobDoesNotExistException.class, () -> expressions.getJobDetails(id));
		assertEquals(101, jmx.getJob(id).getErrorCode());

		String[] names = { "manager", "worker" };
		NodeType[] types = { NodeType.Manager, NodeType.Worker };
		// Scheduling the job a minute ahead keeps it queued while it is moved; its id is parsed to
		// Long so it can be compared with the queue entries.
		Long scheduled = Long.valueOf(expressions.eval("1", new Date(System.currentTimeMillis() + 60000)).getJobId());
		// Which node holds the job is not fixed, so from is 0 when the manager queue has it and 1
		// otherwise, and to is the other index: a job on the manager gives from 0 and to 1, a move
		// from manager to worker.
		int from = jmx.getNodeJobsQueued("manager", "Manager").contains(scheduled) ? 0 : 1;
		int to = 1 - from;
		assertTrue(jmx.getNodeJobsQueued(names[from], types[from].name()).contains(scheduled));
		BlockingQueue<Notification> moves = new LinkedBlockingQueue<Notification>();
		// The listener is added before the reschedule so the notification cannot be missed; the
		// queue lets this thread wait for it.
		jmx.addClusterNotificationListener((notification, handback) -> moves.add(notification));
		assertTrue(admin.rescheduleJob(scheduled.toString(), types[from], names[from], types[to], names[to]));
		// poll gives null after ten seconds, so a missing notification fails here; its user data
		// must be the moved job's id.
		assertEquals(scheduled, moves.poll(10, TimeUnit.SECONDS).getUserData());
		assertFalse(jmx.getNodeJobsQueued(names[from], types[from].name()).contains(scheduled));
		assertTrue(jmx.getNodeJobsQueued(names[to], types[to].name()).contains(scheduled));
		jmx.purgeJob(scheduled.toString());
		// The target queue is expected to hold no other jobs once this one is purged.
		assertTrue(jmx.getNodeJobsQueued(names[to], types[to].name()).isEmpty());

		// A two-byte archive written to the temporary directory is uploaded over HTTP; JMX must
		// then list the package.
		admin.uploadPackageVersion("httppkg", "1.0", ProtectionLevel.Unprotected, Files.write(dir.resolve("httppkg.zip"), new byte[] { 1, 2 }).toString());
		assertTrue(jmx.getRepositoryEntries().contains("httppkg"));
		// The protection level goes to JMX as a string; HTTP must then show an entry with the same
		// name, level, version and file name.
		jmx.putNewVersionIntoRepository("Protected", "jmxpkg", "2.0", "jmxpkg.zip", new byte[] { 3 });
		assertTrue(admin.getAllPackages().getEntries().contains(new PackageRepositoryEntry("jmxpkg", ProtectionLevel.Protected, "2.0", "jmxpkg.zip")));
		jmx.deleteProtectedPackage("jmxpkg");
		jmx.deletePackage("httppkg");
		assertTrue(admin.getAllPackages().getEntries().isEmpty());
		// With both packages gone, deleting one again through JMX throws IllegalStateException.
		assertThrows(IllegalStateException.class, () -> jmx.deletePackage("httppkg"));
	}
}
