/*
 * Stand-in statistics server (see StandInServer): the administration requests of
 * AdminServiceBridgeUrl, over the server's job store, cluster nodes, package repository and
 * settings.
 */
package com.dorvilix.standin;

import com.dorvilix.splusserver.domain.AdminResult;
import com.dorvilix.splusserver.domain.JobAdminRequest;
import com.dorvilix.splusserver.domain.JobAdminResult;
import com.dorvilix.splusserver.domain.SplusJobs;
import com.dorvilix.splusserver.domain.SplusStatus;
import com.dorvilix.splusserver.domain.Value;
import com.dorvilix.splusserver.domain.cluster.ClusterNode;
import com.dorvilix.splusserver.domain.cluster.ClusterNodeDetails;
import com.dorvilix.splusserver.domain.cluster.ClusterNodeJobUpdateRequest;
import com.dorvilix.splusserver.domain.cluster.ClusterNodeList;
import com.dorvilix.splusserver.domain.cluster.NodeState;
import com.dorvilix.splusserver.domain.packages.PackageRepositoryEntryList;
import com.dorvilix.splusserver.domain.packages.ProtectionLevel;
import com.dorvilix.splusserver.xml.XmlUtil;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdminApi {

	private static final String JOBS = "/api/v8/jobs(?:/users/([^/]+))?(?:/statuses/([^/]+))?";
	private static final String ADMINISTRATION = "/api/v8/administration/";

	public static void register(StandInServer server) {
		Jobs jobs = server.jobs;
		server.route("GET", JOBS, r -> {
			SplusJobs answer = new SplusJobs();
			for (Job job : select(server, r, answer)) {
				answer.getJobs().add(job.toResult());
			}
			r.xml(answer);
		});
		server.route("DELETE", JOBS, r -> {
			JobAdminResult answer = new JobAdminResult();
			for (Job job : select(server, r, answer)) {
				delete(server, job);
				answer.getJobIdsAffected().add(job.id);
			}
			r.xml(answer);
		});
		server.route("PUT", "/api/v8/jobs/([^/]+)", r -> {
			Job job = jobs.find(r.group(1));
			JobAdminRequest request = XmlUtil.unmarshal(JobAdminRequest.class, new String(r.body, StandardCharsets.UTF_8));
			r.xml(job == null ? unknownJob(r.group(1)) : new JobAdminResult(request.getAction() == JobAdminRequest.JobAdminAction.Interrupt
					&& jobs.interrupt(job) ? Arrays.asList(job.id) : new ArrayList<Long>()));
		});
		server.route("DELETE", "/api/v8/jobs/([^/]+)", r -> {
			Job job = jobs.find(r.group(1));
			if (job != null) {
				delete(server, job);
			}
			r.xml(job == null ? unknownJob(r.group(1)) : new JobAdminResult(r.group(1)));
		});
		server.route("GET", ADMINISTRATION + "getJobTextOutput", r -> {
			Job job = jobs.find(r.param("jobId"));
			if (job == null) {
				r.xml(Jobs.unknownJob(r.param("jobId")));
				return;
			}
			// Until the job ends, what the engine has written to its output file so far
			String output = job.textOutput != null ? job.textOutput : job.output().exists() ? new String(Files.readAllBytes(job.output().toPath()), StandardCharsets.UTF_8) : "";
			r.text(output.substring((int) Math.min(Long.parseLong(r.param("pos")), output.length())));
		});
		server.route("GET", ADMINISTRATION + "getServerName", r -> r.xml(new Value(InetAddress.getLocalHost().getHostName())));
		server.route("GET", ADMINISTRATION + "getServerTime", r -> r.xml(new Value(String.valueOf(System.currentTimeMillis()))));
		server.route("GET", ADMINISTRATION + "devMode", r -> r.xml(new Value(String.valueOf(server.settings.devMode))));
		server.route("GET", ADMINISTRATION + "configuration/([^/]+)/values/(.*)", r -> {
			server.engineEnvironment.put(r.group(1), r.group(2));
			r.xml(new Value("true"));
		});

		ClusterNodes nodes = server.nodes;
		server.route("GET", "/api/v8/nodes(?:/([^/]+))?", r -> {
			ClusterNodeList list = new ClusterNodeList();
			list.setNodes(new ArrayList<ClusterNode>());
			for (ClusterNodes.Node node : nodes.nodes) {
				if (r.group(1) == null || node.type.name().equals(r.group(1))) {
					list.getNodes().add(new ClusterNode(node.name, node.type, NodeState.Started));
				}
			}
			r.xml(list);
		});
		server.route("GET", "/api/v8/nodes/([^/]+)/([^/]+)", r -> {
			ClusterNodes.Node node = nodes.find(r.group(1), r.group(2));
			r.xml(node == null ? new ClusterNodeDetails(101, "Node " + r.group(1) + ":" + r.group(2) + " does not exist")
					: new ClusterNodeDetails(node.name, node.type, NodeState.Started, new ArrayList<Long>(nodes.queued(node)), node.engines));
		});
		server.route("PUT", "/api/v8/nodes/([^/]+)/([^/]*)/jobs/([^/]+)", r -> {
			ClusterNodeJobUpdateRequest request = XmlUtil.unmarshal(ClusterNodeJobUpdateRequest.class, new String(r.body, StandardCharsets.UTF_8));
			Job job = jobs.find(r.group(3));
			ClusterNodes.Node from = nodes.find(r.group(1), r.group(2));
			ClusterNodes.Node to = nodes.find(request.getToNodeType(), request.getToNode());
			if (job == null) {
				r.xml(unknownJob(r.group(3)));
			} else if (from == null || to == null || !ClusterNodeJobUpdateRequest.Action.Reschedule.name().equals(request.getAction())) {
				r.xml(new JobAdminResult(100, "Cannot " + request.getAction() + " job " + job.id + " from " + r.group(1) + ":" + r.group(2)
						+ " to " + request.getToNodeType() + ":" + request.getToNode()));
			} else {
				r.xml(new JobAdminResult(nodes.move(job, from, to) ? Arrays.asList(job.id) : new ArrayList<Long>()));
			}
		});

		String packages = ADMINISTRATION + "packages";
		server.route("PUT", packages + "/([^/]+)/([^/]+)/versions/([^/]+)/([^/]+)", r -> {
			try {
				server.packages.put(r.group(1), r.group(2), r.group(3), r.group(4), r.body);
			} catch (IllegalArgumentException e) {
				r.xml(new PackageRepositoryEntryList(102, e.getMessage()));
				return;
			}
			r.xml(server.packages.list());
		});
		server.route("GET", packages, r -> r.xml(server.packages.list()));
		server.route("DELETE", packages + "/Unprotected/([^/]+)", r -> r.xml(server.packages.delete(ProtectionLevel.Unprotected, r.group(1))
				? server.packages.list() : new PackageRepositoryEntryList(101, "Package " + r.group(1) + " does not exist")));
	}

	/**
	 * The jobs the request names: by ?jobIds=1,2, or by the owner and statuses (names or codes,
	 * comma separated) in the path; a listing with no owner holds the asking user's jobs. Ids that
	 * name no job give the answer code 101.
	 */
	private static List<Job> select(StandInServer server, StandInServer.Request r, AdminResult answer) {
		List<Job> selected = new ArrayList<Job>();
		String ids = r.param("jobIds");
		if (ids == null) {
			String owner = r.group(1) == null && "GET".equals(r.exchange.getRequestMethod()) ? r.user : r.group(1);
			for (Job job : server.jobs.all.values()) {
				if ((owner == null || owner.equals(job.owner))
						&& (r.group(2) == null || Arrays.stream(r.group(2).split(",")).anyMatch(s -> SplusStatus.getEnum(s) == job.status))) {
					selected.add(job);
				}
			}
			return selected;
		}
		for (String id : ids.split(",")) {
			Job job = server.jobs.find(id);
			if (job != null) {
				selected.add(job);
			} else if (!id.isEmpty()) {
				answer.setResponseCode(101);
				answer.setErrorMessage((answer.getErrorMessage() == null ? "No such job: " : answer.getErrorMessage() + ", ") + id);
			}
		}
		return selected;
	}

	/** Stops the job if it has not finished and removes it from the store. */
	public static void delete(StandInServer server, Job job) {
		server.jobs.interrupt(job);
		server.jobs.all.remove(job.id);
	}

	private static JobAdminResult unknownJob(String id) {
		return new JobAdminResult(101, "Job " + id + " does not exist");
	}
}
