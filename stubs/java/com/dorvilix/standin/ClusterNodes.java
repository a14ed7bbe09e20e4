/*
 * Stand-in statistics server (see StandInServer): the cluster nodes, from the nodes setting. Every
 * job is queued on one of them while it waits or is scheduled; moving a job to another node sends
 * a JMX notification (this is the clusterManagement MBean's emitter).
 */
package com.dorvilix.standin;

import com.dorvilix.splusserver.domain.SplusStatus;
import com.dorvilix.splusserver.domain.cluster.NodeType;
import com.dorvilix.splusserver.util.jmx.JmxClient;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;

public class ClusterNodes extends NotificationBroadcasterSupport {

	/** The notification type sent when a job moves to another node; its user data is the job id. */
	public static final String JOB_MOVED = "standin.cluster.jobMoved";

	public static class Node {
		public final NodeType type;
		public final String name;
		public final int engines;

		Node(NodeType type, String name, int engines) {
			this.type = type;
			this.name = name;
			this.engines = engines;
		}

		@Override
		public String toString() {
			return type + ":" + name;
		}
	}

	public final List<Node> nodes = new ArrayList<Node>();
	private final StandInServer server;
	private final AtomicLong sequence = new AtomicLong();

	public ClusterNodes(StandInServer server) {
		this.server = server;
		for (String node : server.settings.nodes.split(",")) {
			String[] parts = node.split(":");
			nodes.add(new Node(NodeType.valueOf(parts[0]), parts[1], Integer.parseInt(parts[2])));
		}
	}

	/** The node of that type and name, or null; an empty name with the Manager type names the manager node. */
	public Node find(String type, String name) {
		for (Node node : nodes) {
			if (node.type.name().equals(type) && (node.name.equals(name) || "".equals(name) && node.type == NodeType.Manager)) {
				return node;
			}
		}
		return null;
	}

	/** The node a new job is queued on: the first of those with the fewest queued jobs. */
	public Node assign() {
		return nodes.stream().min(Comparator.comparingInt(node -> queued(node).size())).get();
	}

	/** Ids of the jobs queued on the node: waiting or scheduled there. */
	public List<Long> queued(Node node) {
		List<Long> ids = new ArrayList<Long>();
		for (Job job : server.jobs.all.values()) {
			if (job.node == node && (job.status == SplusStatus.Waiting || job.status == SplusStatus.Scheduled)) {
				ids.add(job.id);
			}
		}
		return ids;
	}

	/** Moves the job when it is queued on from; false when it is not. */
	public synchronized boolean move(Job job, Node from, Node to) {
		if (!queued(from).contains(job.id)) {
			return false;
		}
		job.node = to;
		Notification notification = new Notification(JOB_MOVED, JmxClient.TIBCO_CONTEXT_SPLUSSERVER_NAME_CLUSTER_MANAGEMENT,
				sequence.incrementAndGet(), "Job " + job.id + " moved from " + from + " to " + to);
		notification.setUserData(job.id);
		sendNotification(notification);
		return true;
	}
}
