/*
 * Stand-in statistics server (see StandInServer): JMX management as util.jmx.JmxClient uses it.
 * An RMI connector at service:jmx:rmi:///jndi/rmi://127.0.0.1:{port}/jmxrmi, its registry and
 * connector listening on 127.0.0.1 only, with credentials checked when users are set, and the
 * MBeans named by JmxClient's constants over the same state as the HTTP API.
 */
package com.dorvilix.standin;

import com.dorvilix.splusserver.domain.SplusDataResult;
import com.dorvilix.splusserver.domain.cluster.NodeType;
import com.dorvilix.splusserver.domain.packages.ProtectionLevel;
import com.dorvilix.splusserver.util.jmx.JmxClient;
import com.dorvilix.splusserver.xml.XmlUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.StandardEmitterMBean;
import javax.management.StandardMBean;
import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXPrincipal;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;
import javax.security.auth.Subject;

/**
 * Builds the whole JMX endpoint in the constructor that start calls. It creates the RMI registry
 * first, on a loopback socket, so that the port it actually bound is known; when the settings give
 * 0, the system picks one. Only then does it form the connector URL from that port. The four
 * MBeans are thin adapters over the server's jobs, cluster nodes and package store. Purge, the
 * queued-jobs query and both deletes turn a missing job, node or package into
 * IllegalArgumentException. The cluster MBean uses server.nodes as its notification emitter. stop
 * ends the connector before unexporting the registry, and it prints an IOException rather than
 * throwing it.
 */
public class JmxAgent {

	public interface ServerConfigurationMBean {
		String getEngineAppdataDir();

		Boolean getIsClustered();
	}

	public interface JobManagementMBean {
		void purge(String jobId);

		/** Starts a job for the expression; answers its SplusDataResult as XML. */
		String evaluateExpressionAsync(String expression, String notificationRequest);

		String getJob(String jobId);
	}

	public interface ClusterManagementMBean {
		String[] getWorkerNodes();

		String[] getManagerNodes();

		Set<Long> getNodeJobsQueued(String nodeName, String nodeType);
	}

	public interface PackageRepositoryMBean {
		Set<String> getPackageNames() throws IOException;

		void putNewVersionIntoRepository(String protectionLevel, String packageName, String packageVersion, String fileName, byte[] content)
				throws IOException;

		void deletePackage(String packageName) throws IOException;

		void deleteProtectedPackage(String packageName) throws IOException;
	}

	public final int port;
	private final Registry registry;
	private final JMXConnectorServer connector;

	private JmxAgent(StandInServer server) throws Exception {
		// The stubs the registry hands out name this address, where the connector listens.
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		ServerSocket[] registrySocket = new ServerSocket[1];
		registry = LocateRegistry.createRegistry(server.settings.jmxPort, null, p -> registrySocket[0] = loopback(p));
		port = registrySocket[0].getLocalPort();
		Map<String, Object> environment = new HashMap<String, Object>();
		environment.put(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, (RMIServerSocketFactory) JmxAgent::loopback);
		if (server.isAuthenticationEnabled()) {
			environment.put(JMXConnectorServer.AUTHENTICATOR, (JMXAuthenticator) credentials -> {
				String[] pair = credentials instanceof String[] ? (String[]) credentials : new String[0];
				if (pair.length != 2 || !server.isValidUser(pair[0], pair[1])) {
					throw new SecurityException("Invalid credentials");
				}
				return new Subject(true, Collections.singleton(new JMXPrincipal(pair[0])), Collections.emptySet(), Collections.emptySet());
			});
		}
		MBeanServer mbeans = MBeanServerFactory.newMBeanServer();
		register(mbeans, JmxClient.TIBCO_CONTEXT_SPLUSSERVER_NAME_SERVER_CONFIGURATION, new StandardMBean(new ServerConfigurationMBean() {
			public String getEngineAppdataDir() {
				return server.settings.workDir.getAbsolutePath();
			}

			public Boolean getIsClustered() {
				return server.nodes.nodes.size() > 1;
			}
		}, ServerConfigurationMBean.class));
		register(mbeans, JmxClient.TIBCO_CONTEXT_SPLUSSERVER_NAME_JOB_MANAGEMENT, new StandardMBean(new JobManagementMBean() {
			public void purge(String jobId) {
				Job job = server.jobs.find(jobId);
				if (job == null) {
					throw new IllegalArgumentException("Job " + jobId + " does not exist");
				}
				AdminApi.delete(server, job);
			}

			public String evaluateExpressionAsync(String expression, String notificationRequest) {
				Job job = new Job(server.jobs.nextId(), "anonymous", expression, null, null, notificationRequest, server.settings.workDir);
				String refusal = server.jobs.start(job, null, 0);
				return XmlUtil.marshal(refusal != null ? new SplusDataResult(100, refusal) : job.toResult());
			}

			public String getJob(String jobId) {
				Job job = server.jobs.find(jobId);
				return XmlUtil.marshal(job == null ? Jobs.unknownJob(jobId) : job.toResult());
			}
		}, JobManagementMBean.class));
		register(mbeans, JmxClient.TIBCO_CONTEXT_SPLUSSERVER_NAME_CLUSTER_MANAGEMENT, new StandardEmitterMBean(new ClusterManagementMBean() {
			public String[] getWorkerNodes() {
				return names(NodeType.Worker);
			}

			public String[] getManagerNodes() {
				return names(NodeType.Manager);
			}

			public Set<Long> getNodeJobsQueued(String nodeName, String nodeType) {
				ClusterNodes.Node node = server.nodes.find(nodeType, nodeName);
				if (node == null) {
					throw new IllegalArgumentException("Node " + nodeType + ":" + nodeName + " does not exist");
				}
				return new TreeSet<Long>(server.nodes.queued(node));
			}

			private String[] names(NodeType type) {
				return server.nodes.nodes.stream().filter(node -> node.type == type).map(node -> node.name).toArray(String[]::new);
			}
		}, ClusterManagementMBean.class, server.nodes));
		register(mbeans, JmxClient.TIBCO_CONTEXT_SPLUSSERVER_NAME_PACKAGE_REPOSITORY, new StandardMBean(new PackageRepositoryMBean() {
			public Set<String> getPackageNames() throws IOException {
				return server.packages.names();
			}

			public void putNewVersionIntoRepository(String protectionLevel, String packageName, String packageVersion, String fileName,
					byte[] content) throws IOException {
				server.packages.put(protectionLevel, packageName, packageVersion, fileName, content);
			}

			public void deletePackage(String packageName) throws IOException {
				delete(ProtectionLevel.Unprotected, packageName);
			}

			public void deleteProtectedPackage(String packageName) throws IOException {
				delete(ProtectionLevel.Protected, packageName);
			}

			private void delete(ProtectionLevel level, String packageName) throws IOException {
				if (!server.packages.delete(level, packageName)) {
					throw new IllegalArgumentException(level + " package " + packageName + " does not exist");
				}
			}
		}, PackageRepositoryMBean.class));
		connector = JMXConnectorServerFactory.newJMXConnectorServer(
				new JMXServiceURL("service:jmx:rmi://127.0.0.1/jndi/rmi://127.0.0.1:" + port + "/jmxrmi"), environment, mbeans);
		connector.start();
	}

	public static JmxAgent start(StandInServer server) throws Exception {
		return new JmxAgent(server);
	}

	public void stop() {
		try {
			connector.stop();
			UnicastRemoteObject.unexportObject(registry, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static ServerSocket loopback(int port) throws IOException {
		return new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	private static void register(MBeanServer mbeans, String name, StandardMBean mbean) throws Exception {
		mbeans.registerMBean(mbean, new ObjectName(name));
	}
}
