/*
 * Stand-in statistics server (see StandInServer): one job, the request it was made from, its
 * status and what the engine gave back.
 */
package com.dorvilix.standin;

import com.dorvilix.splusserver.binary.BinaryResultSerializer;
import com.dorvilix.splusserver.domain.Argument;
import com.dorvilix.splusserver.domain.SplusDataRequest;
import com.dorvilix.splusserver.domain.SplusDataResult;
import com.dorvilix.splusserver.domain.SplusObject;
import com.dorvilix.splusserver.domain.SplusReturnValue;
import com.dorvilix.splusserver.domain.SplusStatus;
import com.dorvilix.splusserver.domain.binary.BinaryArgument;
import com.dorvilix.splusserver.domain.binary.BinaryDataRequest;
import com.dorvilix.splusserver.domain.binary.SerializationType;
import com.dorvilix.splusserver.xml.XmlUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

public class Job {

	/** Query parameters that are not function arguments. */
	public static final List<String> RESERVED_PARAMETERS = Arrays.asList("cmd", "nr", "async", "timeoutMillis", "at", "sessionId");

	public final long id;
	public final String owner;
	public final String command;
	public final String function;
	public final String packageName;
	/** The notification request: where status messages go; empty for polling. */
	public final String notificationRequest;
	/** Function arguments from the query: name to R code, repeated names in order. */
	public final Map<String, List<String>> codeArguments = new LinkedHashMap<String, List<String>>();
	public SplusDataRequest dataRequest;
	public BinaryDataRequest binaryRequest;
	public String sessionToken;
	public File sessionWorkspace;
	public final File dir;

	public volatile SplusStatus status;
	public long created;
	public long scheduled;
	/** When an engine took the job, when its script and inputs were written, and when the engine's run ended. */
	public long started, prepared, finished;
	public volatile Process process;
	/** The cluster node the job is queued on. */
	public volatile ClusterNodes.Node node;
	public volatile boolean interrupted;

	public String textOutput;
	public List<String> warnings = new ArrayList<String>();
	public String error;
	public List<SplusObject> returnValues = new ArrayList<SplusObject>();
	public byte[] binaryResult;

	public Job(long id, String owner, String command, String function, String packageName, String notificationRequest, File workDir) {
		this.id = id;
		this.owner = owner;
		this.command = command;
		this.function = function;
		this.packageName = packageName;
		this.notificationRequest = notificationRequest;
		this.dir = new File(workDir, "job-" + id);
	}

	public File workspace() {
		return new File(dir, "workspace.RData");
	}

	/** What the engine prints, written while it runs. */
	public File output() {
		return new File(dir, "output.txt");
	}

	/** Checks what the request asks for; answers why it can't run, or null. */
	public String checkRequest(StandInServer server, String sessionId) {
		if (function == null && (command == null || command.trim().isEmpty())) {
			return "The command cannot be empty";
		}
		if (sessionId != null) {
			sessionWorkspace = server.sessions.get(sessionId);
			if (sessionWorkspace == null) {
				return "Session " + sessionId + " does not exist";
			}
			sessionToken = sessionId;
		}
		if (binaryRequest != null) {
			if (!isRSerialization(binaryRequest.getResultSerializationType())) {
				return "Unsupported result serialization type " + binaryRequest.getResultSerializationType();
			}
			for (BinaryArgument argument : binaryRequest.getArguments()) {
				if (!isRSerialization(argument.getSerializationType())) {
					return "Unsupported serialization type " + argument.getSerializationType() + " of argument " + argument.getId();
				}
			}
		}
		if (dataRequest != null && dataRequest.getArguments() != null) {
			for (Argument argument : dataRequest.getArguments()) {
				if (argument.getSplus() == null || argument.getSplus().getValue().size() != 1) {
					return "Argument " + argument.getId() + " must hold one object";
				}
			}
		}
		return null;
	}

	public static boolean isRSerialization(SerializationType type) {
		return type == SerializationType.RSerialize || type == SerializationType.TerrSerialize;
	}

	public boolean isFinished() {
		return status != null && status.isFinal();
	}

	/** Waits until the job has finished, at most timeoutMillis (0: five minutes). */
	public synchronized void awaitFinish(long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + (timeoutMillis == 0 ? 300000L : timeoutMillis);
		while (!isFinished() && System.currentTimeMillis() < end) {
			wait(Math.max(1, end - System.currentTimeMillis()));
		}
	}

	public synchronized void changeStatus(SplusStatus newStatus) {
		status = newStatus;
		notifyAll();
	}

	public SplusDataResult toResult() {
		SplusDataResult result = new SplusDataResult();
		result.setJobId(String.valueOf(id));
		result.setIntStatus(status.toString());
		result.setCreatedBy(owner);
		result.setCreated(String.valueOf(created));
		if (scheduled > 0) {
			result.setScheduled(String.valueOf(scheduled));
		}
		result.setCode(command != null ? command : function);
		if (finished > 0) {
			// In ms on the job's clock: queued from creation (or the scheduled time) until an engine
			// took the job, prep from then until its script and inputs were written, engine from then
			// until the engine's run ended, server from creation until then.
			result.setQueuedTime(Math.max(0, started - Math.max(created, scheduled)));
			result.setPrepTime(Math.max(started, prepared) - started);
			result.setEngineTime(finished - Math.max(started, prepared));
			result.setServerTime(finished - created);
		}
		if (textOutput != null && !textOutput.isEmpty()) {
			result.setTextOutput(textOutput);
		}
		if (!warnings.isEmpty()) {
			JSONObject json = new JSONObject();
			json.put("count", warnings.size());
			json.put("warnings", warnings.size() == 1 ? warnings.get(0) : warnings);
			result.setWarnings(json.toString());
		}
		result.setError(error);
		if (!returnValues.isEmpty() && binaryRequest == null) {
			SplusReturnValue returnValue = new SplusReturnValue();
			returnValue.setSplusValue(new com.dorvilix.splusserver.domain.Splus(returnValues.toArray(new SplusObject[0])));
			result.setReturnValue(returnValue);
		}
		return result;
	}

	/** The result framed as the binary protocol does, with the serialized value when there is one. */
	public byte[] toBinaryResult(SplusDataResult result) throws IOException {
		return BinaryResultSerializer.serialize(XmlUtil.marshal(result), binaryRequest.getResultSerializationType(),
				new ByteArrayInputStream(binaryResult == null ? new byte[0] : binaryResult));
	}
}
