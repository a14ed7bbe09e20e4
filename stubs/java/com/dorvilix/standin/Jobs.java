/*
 * Stand-in statistics server (see StandInServer): the job store. Jobs get numeric ids, wait for
 * one of the engines (or for their scheduled time), run, and stay until deleted.
 */
package com.dorvilix.standin;

import com.dorvilix.splusserver.binary.BinarySerializationProtocol;
import com.dorvilix.splusserver.domain.SplusDataResult;
import com.dorvilix.splusserver.domain.SplusStatus;
import com.dorvilix.splusserver.domain.binary.SerializationType;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class Jobs {

	private final StandInServer server;
	private final Engine engine;
	public final Map<Long, Job> all = new ConcurrentSkipListMap<Long, Job>();
	private final AtomicLong lastId = new AtomicLong();
	private final ExecutorService engines;
	private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

	public Jobs(StandInServer server) {
		this.server = server;
		this.engine = new Engine(server);
		this.engines = Executors.newFixedThreadPool(server.settings.engines);
	}

	public long nextId() {
		return lastId.incrementAndGet();
	}

	/**
	 * Checks the job's request and, when it can run, records its notification request and submits
	 * it; answers why it can't run, or null.
	 */
	public String start(Job job, String sessionId, long startAt) {
		String refusal = job.checkRequest(server, sessionId);
		if (refusal == null) {
			server.notifier.register(job.notificationRequest);
			submit(job, startAt);
		}
		return refusal;
	}

	/** The job an id from a request names, or null; an id that is not a number names no job. */
	public Job find(String id) {
		return id.matches("\\d{1,18}") ? all.get(Long.valueOf(id)) : null;
	}

	/** The answer for a job id that names no job. */
	public static SplusDataResult unknownJob(Object id) {
		return new SplusDataResult(101, "Job " + id + " does not exist");
	}

	/** Stores the job and queues it now, or at startAt when that is in the future. */
	public void submit(Job job, long startAt) {
		job.created = System.currentTimeMillis();
		job.node = server.nodes.assign();
		all.put(job.id, job);
		if (startAt > job.created) {
			job.scheduled = startAt;
			changeStatus(job, SplusStatus.Scheduled);
			scheduler.schedule(() -> queue(job), startAt - job.created, TimeUnit.MILLISECONDS);
		} else {
			queue(job);
		}
	}

	private void queue(Job job) {
		if (job.status != null && job.status != SplusStatus.Scheduled) {
			return;
		}
		changeStatus(job, SplusStatus.Waiting);
		engines.submit(() -> run(job));
	}

	private void run(Job job) {
		if (job.status != SplusStatus.Waiting || !all.containsKey(job.id)) {
			return;
		}
		Object lock = job.sessionWorkspace != null ? job.sessionWorkspace : job;
		synchronized (lock) {
			job.started = System.currentTimeMillis();
			changeStatus(job, SplusStatus.Running);
			try {
				engine.run(job);
			} catch (Exception e) {
				job.error = String.valueOf(e);
			}
			job.process = null;
			job.finished = System.currentTimeMillis();
			changeStatus(job, job.interrupted ? SplusStatus.Interrupted : job.error != null ? SplusStatus.DoneWithError : SplusStatus.Done);
		}
	}

	/** Stops a job that has not finished: ends its engine process, or keeps it from starting. */
	public boolean interrupt(Job job) {
		if (job.isFinished()) {
			return false;
		}
		job.interrupted = true;
		Process process = job.process;
		if (process != null) {
			process.destroy();
		} else {
			changeStatus(job, SplusStatus.Interrupted);
		}
		return true;
	}

	public void changeStatus(Job job, SplusStatus status) {
		job.changeStatus(status);
		server.notifier.jobStatus(job);
	}

	public void sendDetails(StandInServer.Request r, String id) throws Exception {
		Job job = find(id);
		if (job == null) {
			r.xml(unknownJob(id));
		} else {
			r.result(job, job.toResult());
		}
	}

	public void sendObject(StandInServer.Request r, String id, String type, String name) throws Exception {
		Job job = find(id);
		byte[] data = null;
		if (job == null) {
			r.xml(unknownJob(id));
		} else if (!Job.isRSerialization(SerializationType.valueOf(type))) {
			r.xml(new SplusDataResult(100, "Unsupported serialization type " + type));
		} else if (!job.workspace().exists() || (data = engine.serializeObject(job, name)) == null) {
			r.xml(new SplusDataResult(100, "Job " + id + " has no object " + name));
		} else {
			r.send(200, BinarySerializationProtocol.CONTENT_TYPE, data);
		}
	}

	public void shutdown() {
		scheduler.shutdownNow();
		engines.shutdownNow();
		for (Job job : all.values()) {
			Process process = job.process;
			if (process != null) {
				process.destroy();
			}
		}
	}
}
