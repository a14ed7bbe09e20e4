/*
 * Stand-in for the statistics server, which can't be had here. It answers the requests that the
 * library's bridges send, over the JDK's HttpServer (HttpsServer with --keystore), and runs every
 * job on R (Rscript) as its engine. Every answer comes from the request, the state kept here or
 * the engine.
 */
package com.dorvilix.standin;

import com.dorvilix.splusserver.binary.BinaryRequestSerializer;
import com.dorvilix.splusserver.binary.BinarySerializationProtocol;
import com.dorvilix.splusserver.domain.Authentication;
import com.dorvilix.splusserver.domain.SplusDataRequest;
import com.dorvilix.splusserver.domain.SplusDataResult;
import com.dorvilix.splusserver.domain.Value;
import com.dorvilix.splusserver.domain.binary.BinaryDataRequest;
import com.dorvilix.splusserver.domain.configuration.ConfigurationInfo;
import com.dorvilix.splusserver.domain.configuration.EngineType;
import com.dorvilix.splusserver.domain.configuration.ServerType;
import com.dorvilix.splusserver.domain.session.SessionAdminResult;
import com.dorvilix.splusserver.xml.XmlUtil;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

	/** A request handler; it answers through the Request it is given. */
	public interface Route {
		void handle(Request request) throws Exception;
	}

	private static class Entry {
		final String method;
		final Pattern path;
		final Route route;

		Entry(String method, Pattern path, Route route) {
			this.method = method;
			this.path = path;
			this.route = route;
		}
	}

	public final Settings settings;
	public final String serviceId = UUID.randomUUID().toString();
	public final Jobs jobs;
	public final Notifier notifier;
	public final ClusterNodes nodes;
	public final Packages packages;
	public JmxAgent jmx;
	/** Session token to the session's workspace file. */
	public final Map<String, File> sessions = new ConcurrentHashMap<String, File>();
	/** Variables set through changeEnvironment, handed to every later engine process. */
	public final Map<String, String> engineEnvironment = new ConcurrentHashMap<String, String>();
	private final List<Entry> routes = new ArrayList<Entry>();
	private HttpServer http;

	public StandInServer(Settings settings) {
		this.settings = settings;
		this.notifier = new Notifier(this);
		this.jobs = new Jobs(this);
		this.nodes = new ClusterNodes(this);
		this.packages = new Packages(this);
		addRoutes();
		NotificationApi.register(this);
		AdminApi.register(this);
	}

	/** Starts a server with the given command-line options. */
	public static StandInServer start(String... args) throws Exception {
		StandInServer server = new StandInServer(Settings.parse(args));
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		StandInServer server = start(args);
		System.out.println("Stand-in statistics server listening at " + server.getUrl());
		System.out.println("JMX at service:jmx:rmi:///jndi/rmi://127.0.0.1:" + server.jmx.port + "/jmxrmi");
	}

	public void start() throws Exception {
		InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), settings.port);
		if (settings.keystore == null) {
			http = HttpServer.create(address, 50);
		} else {
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(KeyStore.getInstance(new File(settings.keystore), settings.keystorePassword.toCharArray()), settings.keystorePassword.toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(keys.getKeyManagers(), null, null);
			HttpsServer https = HttpsServer.create(address, 50);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			http = https;
		}
		http.createContext("/", this::dispatch);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		jmx = JmxAgent.start(this);
	}

	public void stop() {
		if (http != null) {
			http.stop(0);
		}
		jobs.shutdown();
		notifier.shutdown();
		if (jmx != null) {
			jmx.stop();
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public String getUrl() {
		return (settings.keystore == null ? "http" : "https") + "://127.0.0.1:" + getPort();
	}

	/** Adds a handler for a method (null: any) and a path pattern. */
	public void route(String method, String pathPattern, Route route) {
		routes.add(new Entry(method, Pattern.compile(pathPattern), route));
	}

	public boolean isAuthenticationEnabled() {
		return !settings.users.isEmpty();
	}

	public boolean isValidUser(String user, String password) {
		return !isAuthenticationEnabled() || (password != null && password.equals(settings.users.get(user)));
	}

	private void addRoutes() {
		route("GET", "/api/public/ping", r -> r.text("true"));
		route("GET", "/api/public/ServerConfiguration", r -> r.xml(new ConfigurationInfo(serviceId, EngineType.R,
				isAuthenticationEnabled(), ServerType.Standard)));
		route("GET", "/api/public/ServerVersion", r -> r.xml(new Value(settings.version)));
		route("GET", "/api/public/authentication", r -> r.xml(new Value(String.valueOf(isAuthenticationEnabled()))));
		route("POST", "/api/v8/authentication/validateUserCredentials", r -> {
			Authentication authentication = new Authentication();
			authentication.setStatus(isValidUser(r.param("j_username"), r.param("j_password")));
			r.xml(authentication);
		});
		route("GET", "/api/v8/(administration|expression|function)/acknowledgeNotification",
				r -> r.xml(new Value(String.valueOf(notifier.acknowledge(r.param("nm"))))));
		route(null, "/api/v8/expression/eval", r -> evaluate(r, r.param("cmd"), null, null));
		route(null, "/api/v8/function/(?:([^/]+)/)?([^/]+)", r -> evaluate(r, null, r.group(2), r.group(1)));
		route("GET", "/api/v8/jobs/([^/]+)", r -> jobs.sendDetails(r, r.group(1)));
		// The id is never users: /api/v8/jobs/users/sent/statuses/... lists the jobs of an owner named sent (AdminApi)
		route("GET", "/api/v8/jobs/(?!users/)([^/]+)/sent/([^/]+)/([^/]+)", r -> jobs.sendObject(r, r.group(1), r.group(2), r.group(3)));
		route("POST", "/api/v8/sessions", r -> {
			String token = UUID.randomUUID().toString();
			sessions.put(token, new File(settings.workDir, "session-" + token + ".RData"));
			r.xml(new SessionAdminResult(token));
		});
		route("DELETE", "/api/v8/sessions/([^/]+)", r -> {
			File workspace = sessions.remove(r.group(1));
			if (workspace == null) {
				r.xml(new SessionAdminResult("Session " + r.group(1) + " does not exist", 101));
			} else {
				workspace.delete();
				r.xml(new SessionAdminResult(r.group(1)));
			}
		});
	}

	/** Creates a job from an expression or a function call and answers its SplusDataResult. */
	private void evaluate(Request r, String command, String function, String packageName) throws Exception {
		Job job = new Job(jobs.nextId(), r.user, command, function, packageName, r.param("nr"), settings.workDir);
		for (Map.Entry<String, List<String>> arg : r.query.entrySet()) {
			if (!Job.RESERVED_PARAMETERS.contains(arg.getKey())) {
				job.codeArguments.put(arg.getKey(), arg.getValue());
			}
		}
		if (BinarySerializationProtocol.CONTENT_TYPE.equals(r.exchange.getRequestHeaders().getFirst("Content-Type"))) {
			job.binaryRequest = BinaryRequestSerializer.deserialize(new ByteArrayInputStream(r.body));
		} else if (r.body.length > 0) {
			job.dataRequest = XmlUtil.unmarshal(SplusDataRequest.class, new String(r.body, StandardCharsets.UTF_8));
		}
		String refusal = jobs.start(job, r.param("sessionId"), r.param("at") == null ? 0 : Long.parseLong(r.param("at")));
		if (refusal != null) {
			r.result(job, new SplusDataResult(100, refusal));
			return;
		}
		if ("false".equals(r.param("async"))) {
			job.awaitFinish(r.param("timeoutMillis") == null ? 0 : Long.parseLong(r.param("timeoutMillis")));
		}
		r.result(job, job.toResult());
	}

	private void dispatch(HttpExchange exchange) throws IOException {
		try {
			Request request = new Request(exchange);
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith("/api/v8/") && !path.startsWith("/api/v8/authentication/") && !request.authenticated()) {
				exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"stand-in\"");
				request.send(401, "text/plain", new byte[0]);
				return;
			}
			for (Entry entry : routes) {
				Matcher matcher = entry.path.matcher(path);
				if ((entry.method == null || entry.method.equals(exchange.getRequestMethod())) && matcher.matches()) {
					request.matcher = matcher;
					entry.route.handle(request);
					return;
				}
			}
			request.send(404, "text/plain", ("No stand-in handler for " + exchange.getRequestMethod() + " " + path).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			byte[] message = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(500, message.length);
			exchange.getResponseBody().write(message);
		} finally {
			exchange.close();
		}
	}

	/** One HTTP request: its query, body and basic-auth user, and the ways to answer it. */
	public class Request {
		public final HttpExchange exchange;
		public final Map<String, List<String>> query = new LinkedHashMap<String, List<String>>();
		public final byte[] body;
		public String user = "anonymous";
		private String password;
		private Matcher matcher;

		Request(HttpExchange exchange) throws IOException {
			this.exchange = exchange;
			addParameters(exchange.getRequestURI().getRawQuery());
			body = exchange.getRequestBody().readAllBytes();
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
				addParameters(new String(body, StandardCharsets.UTF_8));
			}
			String authorization = exchange.getRequestHeaders().getFirst("Authorization");
			if (authorization != null && authorization.startsWith("Basic ")) {
				String credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
				int colon = credentials.indexOf(':');
				user = credentials.substring(0, Math.max(colon, 0));
				password = colon < 0 ? null : credentials.substring(colon + 1);
			}
		}

		/** Adds the parameters of a query string or form body. */
		private void addParameters(String raw) throws IOException {
			if (raw == null) {
				return;
			}
			for (String pair : raw.split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				int equals = pair.indexOf('=');
				String name = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8");
				String value = equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8");
				query.computeIfAbsent(name, k -> new ArrayList<String>()).add(value);
			}
		}

		boolean authenticated() {
			return !isAuthenticationEnabled() || isValidUser(user, password);
		}

		/** The first value of a query parameter, or null. */
		public String param(String name) {
			List<String> values = query.get(name);
			return values == null ? null : values.get(0);
		}

		/** A group of the matched path pattern. */
		public String group(int index) {
			return matcher.group(index);
		}

		public boolean accepts(String contentType) {
			String accept = exchange.getRequestHeaders().getFirst("Accept");
			return accept != null && accept.contains(contentType);
		}

		public void text(String text) throws IOException {
			send(200, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
		}

		public void xml(Object jaxbObject) throws IOException {
			send(200, "text/xml; charset=UTF-8", XmlUtil.marshal(jaxbObject).getBytes(StandardCharsets.UTF_8));
		}

		/** Answers a job's result: framed binary for a binary job when binary is sent or accepted, else XML. */
		public void result(Job job, SplusDataResult result) throws IOException {
			if (job.binaryRequest != null && (accepts(BinarySerializationProtocol.CONTENT_TYPE)
					|| BinarySerializationProtocol.CONTENT_TYPE.equals(exchange.getRequestHeaders().getFirst("Content-Type")))) {
				send(200, BinarySerializationProtocol.CONTENT_TYPE, job.toBinaryResult(result));
			} else {
				xml(result);
			}
		}

		public void send(int status, String contentType, byte[] data) throws IOException {
			exchange.getResponseHeaders().set("Content-Type", contentType);
			exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(data);
			}
		}
	}

	/** The settings, from command-line options; each has a default that works. */
	public static class Settings {
		public int port = 0;
		public String keystore;
		public String keystorePassword = "changeit";
		public int jmxPort = 0;
		/** User name to password; empty means authentication is off. */
		public final Map<String, String> users = new LinkedHashMap<String, String>();
		public boolean devMode = false;
		/** Cluster nodes as type:name:engines, comma separated. */
		public String nodes = "Manager:manager:1,Worker:worker:2";
		public int engines = 2;
		public File workDir;
		public String version = "1.0-stand-in";

		public static Settings parse(String... args) throws IOException {
			Settings settings = new Settings();
			for (int i = 0; i < args.length; i++) {
				String option = args[i];
				String value = i + 1 < args.length ? args[i + 1] : null;
				switch (option) {
				case "--port": settings.port = Integer.parseInt(value); i++; break;
				case "--keystore": settings.keystore = value; i++; break;
				case "--keystore-password": settings.keystorePassword = value; i++; break;
				case "--jmx-port": settings.jmxPort = Integer.parseInt(value); i++; break;
				case "--users":
					for (String user : value.split(",")) {
						String[] pair = user.split(":", 2);
						settings.users.put(pair[0], pair[1]);
					}
					i++;
					break;
				case "--dev-mode": settings.devMode = true; break;
				case "--nodes": settings.nodes = value; i++; break;
				case "--engines": settings.engines = Integer.parseInt(value); i++; break;
				case "--work-dir": settings.workDir = new File(value); i++; break;
				default: throw new IllegalArgumentException("Unknown option " + option
						+ "; options: --port n --keystore file --keystore-password p --jmx-port n --users name:password,..."
						+ " --dev-mode --nodes Type:name:engines,... --engines n --work-dir dir");
				}
			}
			if (settings.workDir == null) {
				settings.workDir = Files.createTempDirectory("standin").toFile();
			}
			settings.workDir.mkdirs();
			return settings;
		}
	}
}
