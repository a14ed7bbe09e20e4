/*
 * Stand-in statistics server (see StandInServer): the notification routes (job status for polling,
 * the comet stream, the notification requests kept by the Notifier) and the extended server
 * information.
 */
package com.dorvilix.standin;

import com.dorvilix.splusserver.domain.NotificationMessageAdminResult;
import com.dorvilix.splusserver.domain.NotificationRequestAdminResult;
import com.dorvilix.splusserver.domain.ResponseCodes;
import com.dorvilix.splusserver.domain.Value;
import com.dorvilix.splusserver.notification.NotificationMessage;
import com.dorvilix.splusserver.notification.NotificationRequest;

import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * register makes one instance and adds its routes to the server, and the handlers read the shared
 * Notifier and job store. The two administration listings keep only entries whose client IP equals
 * the ip parameter. ExtendedServerInfo runs Rscript on first use and keeps the version only after
 * a zero exit, so a failure is retried on the next request.
 */
public class NotificationApi {

	private static final String ADMINISTRATION = "/api/v8/administration/";

	private final StandInServer server;
	/** R's version string, asked of Rscript on the first request for it. */
	private String engineVersion;

	private NotificationApi(StandInServer server) {
		this.server = server;
	}

	public static void register(StandInServer server) {
		NotificationApi api = new NotificationApi(server);
		Notifier notifier = server.notifier;
		server.route("GET", "/api/public/JobStatus/([^/]+)", r -> {
			Job job = server.jobs.find(r.group(1));
			if (job == null) {
				r.send(404, "text/plain", ("Job " + r.group(1) + " does not exist").getBytes(StandardCharsets.UTF_8));
			} else {
				r.xml(new Value(job.status.toString()));
			}
		});
		server.route("GET", "/notification", notifier::stream);
		server.route("GET", ADMINISTRATION + "registerNotificationRequest", r -> {
			String request = notifier.register(r.param("nr"));
			r.xml(request == null ? new NotificationRequestAdminResult("Invalid notification request " + r.param("nr"), ResponseCodes.STATUS_ID_INVALID)
					: new NotificationRequestAdminResult(request));
		});
		server.route("GET", ADMINISTRATION + "deleteNotificationRequest", r -> {
			NotificationRequest request = NotificationRequest.createFromString(r.param("nr"));
			r.xml(request != null && notifier.requests.remove(request.getCanonicalString()) ? new NotificationRequestAdminResult(request.getCanonicalString())
					: new NotificationRequestAdminResult("No notification request " + r.param("nr"), ResponseCodes.STATUS_ID_NOT_FOUND));
		});
		server.route("GET", ADMINISTRATION + "getAllNotificationRequests", r -> {
			List<String> requests = new ArrayList<String>();
			synchronized (notifier.requests) {
				for (String request : notifier.requests) {
					if (NotificationRequest.createFromString(request).getClientIP().equals(r.param("ip"))) {
						requests.add(request);
					}
				}
			}
			r.xml(new NotificationRequestAdminResult(requests));
		});
		server.route("GET", ADMINISTRATION + "getUnacknowledgedNotifications", r -> {
			List<String> messages = new ArrayList<String>();
			for (Map.Entry<String, NotificationMessage> message : notifier.unacknowledged.entrySet()) {
				if (message.getValue().getClientIP().equals(r.param("ip"))) {
					messages.add(message.getKey());
				}
			}
			r.xml(new NotificationMessageAdminResult(messages));
		});
		server.route("GET", ADMINISTRATION + "ExtendedServerInfo", r -> r.text(api.extendedServerInfo()));
	}

	/** The server's and its engine's properties, as Properties text. */
	private String extendedServerInfo() throws Exception {
		Properties properties = new Properties();
		properties.setProperty("ServerVersion", server.settings.version);
		properties.setProperty("ServiceId", server.serviceId);
		properties.setProperty("EngineType", "R");
		properties.setProperty("EngineVersion", engineVersion());
		properties.setProperty("EngineCount", String.valueOf(server.settings.engines));
		properties.setProperty("AuthenticationEnabled", String.valueOf(server.isAuthenticationEnabled()));
		properties.setProperty("DevMode", String.valueOf(server.settings.devMode));
		properties.setProperty("JavaVersion", System.getProperty("java.version"));
		properties.setProperty("OsName", System.getProperty("os.name"));
		StringWriter text = new StringWriter();
		properties.store(text, "Stand-in statistics server");
		return text.toString();
	}

	private synchronized String engineVersion() throws Exception {
		if (engineVersion == null) {
			Process process = new ProcessBuilder("Rscript", "-e", "cat(R.version.string)").redirectErrorStream(true).start();
			String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
			if (process.waitFor() != 0) {
				throw new IllegalStateException("Rscript failed: " + output);
			}
			engineVersion = output;
		}
		return engineVersion;
	}
}
