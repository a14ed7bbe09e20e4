/*
 * Runs jobs as two different users and then checks the administration client, logged in as the
 * first user, as it lists, reads, interrupts and deletes them. Each test starts its jobs through
 * expression clients, then queries them through an administration client. Results are compared as
 * sets of job ids built by ids(), so the order of listings never matters. The static block fills
 * options before the inherited StandInServerSupport setup starts the server, and the user and
 * password pairs it lists are the credentials every client below logs in with.
 */
package com.dorvilix.splusserver.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorvilix.splusserver.api.factory.ClientFactory;
import com.dorvilix.splusserver.api.interfaces.AdministrationClient;
import com.dorvilix.splusserver.api.interfaces.ExpressionClient;
import com.dorvilix.splusserver.domain.SplusDataResult;
import com.dorvilix.splusserver.domain.SplusJobs;
import com.dorvilix.splusserver.domain.SplusStatus;
import com.dorvilix.splusserver.exception.JobDoesNotExistException;
import com.dorvilix.standin.StandInServerSupport;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** J9: job administration over the stand-in's job store, with jobs of two users. */
@Timeout(120)
public class JobAdministrationTest extends StandInServerSupport {

	static {
		// Runs when the class loads, before the inherited setup reads options; each entry is a
		// login and password pair used by the tests.
		options = new String[] { "--users", "alice:a,bob:b" };
	}

	@Test
	public void listsJobsByOwnerStatusAndIdsAndReadsTheirOutput() throws Exception {
		AdministrationClient admin = ClientFactory.getAdministrationClient(url, "alice", "a");
		String alices = ClientFactory.getExpressionClient(url, "alice", "a").eval("cat('0123456789')", false).getJobId();
		// The second user's job calls stop(), so it ends with the DoneWithError status that the
		// filters below look for.
		String bobs = ClientFactory.getExpressionClient(url, "bob", "b").eval("stop('no')", false).getJobId();

		// With no argument, getJobs returns only the caller's own jobs: the first user's job is
		// included and the second user's is not.
		Set<String> own = ids(admin.getJobs());
		assertTrue(own.contains(alices) && !own.contains(bobs));
		Set<String> ofAlice = ids(admin.getJobs("alice"));
		assertTrue(ofAlice.contains(alices) && !ofAlice.contains(bobs));
		assertTrue(admin.getJobs("alice").getJobs().stream().allMatch(job -> job.getCreatedBy().equals("alice")));
		// The status filter takes the status name as a plain string; the next line checks that the
		// enum's toString gives the same result.
		assertEquals(Set.of(bobs), ids(admin.getJobs("bob", "DoneWithError")));
		assertEquals(Set.of(bobs), ids(admin.getJobs("bob", SplusStatus.DoneWithError.toString())));
		assertFalse(ids(admin.getJobs("bob", "Done")).contains(bobs));
		// Looking jobs up by id crosses owners: both jobs come back even though the client is
		// logged in as the first user.
		assertEquals(Set.of(alices, bobs), ids(admin.getJobs(new String[] { alices, bobs })));

		// Offset 4 skips the first four characters of "0123456789", leaving "456789"; offset 0
		// returns the whole output.
		assertEquals("456789", admin.getJobTextOutput(alices, 4));
		assertEquals("0123456789", admin.getJobTextOutput(alices, 0));
		// Both an unknown numeric id and a non-numeric id raise JobDoesNotExistException rather
		// than a parse error.
		assertThrows(JobDoesNotExistException.class, () -> admin.getJobTextOutput("424242", 0));
		assertThrows(JobDoesNotExistException.class, () -> admin.getJobTextOutput("sch_nosuchjob", 0));
	}

	@Test
	public void interruptEndsTheRunningEngine() throws Exception {
		AdministrationClient admin = ClientFactory.getAdministrationClient(url, "alice", "a");
		ExpressionClient alice = ClientFactory.getExpressionClient(url, "alice", "a");
		// The clock is read before the job starts. A finish within 20 seconds of a 30-second sleep
		// therefore shows the job was cut short.
		long start = System.currentTimeMillis();
		String id = alice.eval("cat('started'); Sys.sleep(30)", true).getJobId();
		// Waits for three conditions together: Running status, at least one child process of this
		// JVM, and the printed "started". This way the interrupt lands while the job is inside the
		// sleep.
		await(() -> alice.getJobDetails(id).getStatus() == SplusStatus.Running && ProcessHandle.current().descendants().count() > 0
				&& admin.getJobTextOutput(id, 0).equals("started"));

		assertTrue(admin.interrupt(id));
		await(() -> alice.getJobDetails(id).getStatus() == SplusStatus.Interrupted);
		// No descendant processes remain, so the interrupt ended the engine process itself and did
		// not only relabel the job.
		assertEquals(0, ProcessHandle.current().descendants().count(), "the engine process has ended");
		assertTrue(System.currentTimeMillis() - start < 20000, "interrupted before the sleep ends");
		// Interrupting a job that is already interrupted returns false instead of throwing.
		assertFalse(admin.interrupt(id));
		assertThrows(JobDoesNotExistException.class, () -> admin.interrupt("424242"));
		assertThrows(JobDoesNotExistException.class, () -> admin.interrupt("sch_nosuchjob"));
	}

	@Test
	public void deletesJobsByIdOwnerAndStatus() throws Exception {
		AdministrationClient admin = ClientFactory.getAdministrationClient(url, "alice", "a");
		ExpressionClient alice = ClientFactory.getExpressionClient(url, "alice", "a");
		String first = alice.eval("1", false).getJobId();
		String second = alice.eval("2", false).getJobId();
		String bobs = ClientFactory.getExpressionClient(url, "bob", "b").eval("3", false).getJobId();

		assertTrue(admin.deleteJob(first));
		assertThrows(JobDoesNotExistException.class, () -> alice.getJobDetails(first));
		assertThrows(JobDoesNotExistException.class, () -> admin.deleteJob(first));
		assertThrows(JobDoesNotExistException.class, () -> admin.deleteJob("sch_nosuchjob"));
		assertThrows(JobDoesNotExistException.class, () -> alice.getJobDetails("sch_nosuchjob"));

		// The affected ids come back as Long values, so the string job id is converted for the
		// comparison; the second user's job, evaluating "3", has status Done.
		assertTrue(admin.deleteJobs("bob", SplusStatus.Done).getJobIdsAffected().contains(Long.valueOf(bobs)));
		assertFalse(ids(admin.getJobs("bob")).contains(bobs));
		assertTrue(ids(admin.getJobs("alice")).contains(second));

		assertEquals(List.of(Long.valueOf(second)), admin.deleteJobs(new String[] { second }).getJobIdsAffected());
		assertFalse(ids(admin.getJobs()).contains(second));
		// Deleting an id that is already gone through the id list gives response code 101, where
		// deleteJob throws JobDoesNotExistException.
		assertEquals(101, admin.deleteJobs(new String[] { second }).getResponseCode());
		// A blank id raises IllegalArgumentException, not JobDoesNotExistException.
		assertThrows(IllegalArgumentException.class, () -> admin.deleteJob(" "));
	}

	/**
	 * Collects the job ids into a TreeSet, so assertions ignore order and duplicates; an empty job
	 * list gives an empty set.
	 */
	private static Set<String> ids(SplusJobs jobs) {
		Set<String> ids = new TreeSet<String>();
		for (SplusDataResult job : jobs.getJobs()) {
			ids.add(job.getJobId());
		}
		return ids;
	}

}
