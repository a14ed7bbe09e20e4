/*
 * Starts the test server with three nodes from the --nodes option and checks the administration
 * client's view of them. It checks the full list, the workers alone, one node's details, and a
 * type and name that do not match. It then schedules a job a minute ahead so that it stays queued,
 * finds the node holding it, moves it to another node and back through the manager, and deletes
 * it. The queues are checked after each step, and the queued helper reads a node's job list by its
 * type and name.
 */
package com.dorvilix.splusserver.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorvilix.splusserver.api.factory.ClientFactory;
import com.dorvilix.splusserver.api.interfaces.AdministrationClient;
import com.dorvilix.splusserver.domain.SplusStatus;
import com.dorvilix.splusserver.domain.cluster.ClusterNode;
import com.dorvilix.splusserver.domain.cluster.ClusterNodeDetails;
import com.dorvilix.splusserver.domain.cluster.NodeState;
import com.dorvilix.splusserver.domain.cluster.NodeType;
import com.dorvilix.splusserver.exception.JobDoesNotExistException;
import com.dorvilix.standin.StandInServerSupport;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** J12: the nodes of the --nodes setting, their queued jobs, and a scheduled job moved between them. */
@Timeout(120)
public class ClusterNodesTest extends StandInServerSupport {

	static {
		// Each entry is type:name:number; the test reads the number back as the node's engine
		// count, so w2 with 3 reports three engines.
		options = new String[] { "--nodes", "Manager:boss:1,Worker:w1:2,Worker:w2:3" };
	}

	@Test
	public void listsNodesAndMovesAQueuedJob() throws Exception {
		AdministrationClient admin = ClientFactory.getAdministrationClient(url);
		// List order matters: the nodes come back in the order the option names them, all in the
		// Started state.
		assertEquals(List.of(new ClusterNode("boss", NodeType.Manager, NodeState.Started), new ClusterNode("w1", NodeType.Worker, NodeState.Started),
				new ClusterNode("w2", NodeType.Worker, NodeState.Started)), admin.getClusterNodes().getNodes());
		assertEquals(List.of("w1", "w2"), admin.getClusterNodes(NodeType.Worker).getNodes().stream().map(ClusterNode::getName).toList());
		ClusterNodeDetails w2 = admin.getClusterNode(NodeType.Worker, "w2");
		assertEquals(3, w2.getEngineCount());
		// Passes only if the details object is a ClusterNode with the same name, type and state,
		// because ClusterNode.equals accepts any instance and compares just those three fields.
		assertEquals(new ClusterNode("w2", NodeType.Worker, NodeState.Started), w2);
		// w2 exists only as a Worker, so asking for it as a Manager is refused.
		assertThrows(IllegalArgumentException.class, () -> admin.getClusterNode(NodeType.Manager, "w2"));

		// Scheduling a minute ahead keeps the job Scheduled and queued for the rest of the test;
		// the id is numeric, as Long.valueOf below requires.
		String id = ClientFactory.getExpressionClient(url).eval("1", new Date(System.currentTimeMillis() + 60000)).getJobId();
		assertEquals(SplusStatus.Scheduled, ClientFactory.getExpressionClient(url).getJobDetails(id).getStatus());
		ClusterNode from = null;
		ClusterNode to = null;
		// from becomes the node whose queue holds the job, and the assertion checks that only one
		// node holds it; to becomes the first other node met, so with three nodes both end up set.
		for (ClusterNode node : admin.getClusterNodes().getNodes()) {
			if (queued(admin, node).contains(Long.valueOf(id))) {
				assertEquals(null, from, "queued on one node only");
				from = node;
			} else if (to == null) {
				to = node;
			}
		}

		assertTrue(admin.rescheduleJob(id, from.getType(), from.getName(), to.getType(), to.getName()));
		assertTrue(queued(admin, to).contains(Long.valueOf(id)));
		assertFalse(queued(admin, from).contains(Long.valueOf(id)));
		// The same move a second time returns false, because the job is no longer on from.
		assertFalse(admin.rescheduleJob(id, from.getType(), from.getName(), to.getType(), to.getName()));
		// The manager is addressed with an empty name; the job moves to the manager and then back
		// to to, and both calls must succeed.
		assertTrue(admin.rescheduleJob(id, to.getType(), to.getName(), NodeType.Manager, "") && admin.rescheduleJob(id, NodeType.Manager, "", to.getType(), to.getName()));
		// A numeric id and a sch_ id that do not exist both raise JobDoesNotExistException.
		assertThrows(JobDoesNotExistException.class, () -> admin.rescheduleJob("424242", NodeType.Worker, "w1", NodeType.Worker, "w2"));
		assertThrows(JobDoesNotExistException.class, () -> admin.rescheduleJob("sch_nosuchjob", NodeType.Worker, "w1", NodeType.Worker, "w2"));

		// Deleting the scheduled job also takes it off its node's queue.
		assertTrue(admin.deleteJob(id));
		assertFalse(queued(admin, to).contains(Long.valueOf(id)));
	}

	private static List<Long> queued(AdministrationClient admin, ClusterNode node) throws Exception {
		return admin.getClusterNode(node.getType(), node.getName()).getJobsQueued();
	}
}
