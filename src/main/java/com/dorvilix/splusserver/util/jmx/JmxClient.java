/*
 * Wraps a JMX MBeanServerConnection to the splusserver MBeans, opened over RMI either from a host
 * and port through getUrl or from a full service URL. Attribute reads go through getProperty and
 * operation calls through invokeMethod, each against one of four fixed object names, and every
 * failure there is rethrown as IllegalStateException. Job calls that return XML are turned into
 * SplusDataResult by XmlUtil. Only the service-URL constructor keeps the JMXConnector, so close
 * has an effect only on instances built that way.
 */
package com.dorvilix.splusserver.util.jmx;

import com.dorvilix.splusserver.domain.SplusDataResult;
import com.dorvilix.splusserver.xml.XmlUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

public class JmxClient {
	/**
	 * Typed placeholder for a null argument to invokeMethod, which cannot read a class from null;
	 * new Null(String.class) puts "java.lang.String" in the signature and passes null as the
	 * value.
	 */
	public static final class Null {
		public final Class<?> type;
		public Null(final Class<?> type) {
			this.type  = type;
		}
	}

	public static final String TIBCO_CONTEXT_SPLUSSERVER_NAME_SERVER_CONFIGURATION = "tibco:context=splusserver,name=serverConfiguration";

	public static final String TIBCO_CONTEXT_SPLUSSERVER_NAME_JOB_MANAGEMENT = "tibco:context=splusserver,name=jobManagement";
	
	/**
	 * Fallback returned by extractServerNameFromUrl when no host can be read from the URL.
	 */
	static final String defaultHostName = "localhost";

	static final String defaultPortNum = "9004";

	private MBeanServerConnection mbeanServerConnection;
	
	private JMXConnector connector;

	public static final String TIBCO_CONTEXT_SPLUSSERVER_NAME_CLUSTER_MANAGEMENT = "tibco:context=splusserver,name=clusterManagement";

	public static final String TIBCO_CONTEXT_SPLUSSERVER_NAME_PACKAGE_REPOSITORY = "tibco:context=splusserver,name=packageRepository";

	/**
	 * Connection failures surface as IllegalStateException from createConnection rather than as a
	 * checked exception.
	 */
	public JmxClient(String hostName, String portNum) throws Exception {
		mbeanServerConnection = createConnection(hostName, portNum);
	}

	public JmxClient(String hostName, String portNum, final String username, final String password) {
		mbeanServerConnection = createConnection(hostName, portNum, username, password);
	}

	/**
	 * The connector is kept here, unlike in the other constructors, so that close can release it.
	 */
	public JmxClient(final String connectionUrl) {
		try{
			JMXServiceURL serviceURL = new JMXServiceURL(connectionUrl);
			connector = JMXConnectorFactory.connect(serviceURL);
			mbeanServerConnection = connector.getMBeanServerConnection();
		}catch(Exception e){
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Does nothing when no connector was kept, and discards any failure while closing.
	 */
	public void close() {
		if (connector != null) {
			try {
				connector.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Method used to extract the server name from an http service URL.
	 * If the URL does not match or has no host part,
	 * it will return the default host name.
	 */
	public static String extractServerNameFromUrl(String mServiceUrl) {
    	//Extract the interactive serverName from the mServiceUrl
		final String urlRegEx = "http://(.+):.*";
		Pattern pattern = Pattern.compile(urlRegEx);
		Matcher matcher = pattern.matcher(mServiceUrl);
		String serverName = null;
		if (matcher.matches()) {
			serverName = matcher.group(1);
		}
		// Catches a host part of only whitespace, which the pattern accepts.
		if (serverName == null || serverName.trim().length() == 0) {
			serverName = defaultHostName;
		}
		return serverName;
    }

	public static MBeanServerConnection createConnection(String hostName, String portNum) {
		return createConnection(hostName, portNum, null, null);
	}

	/**
	 * Create a MBean server connection using the supplied server name and port num.
	 */
	public static MBeanServerConnection createConnection(String hostName, String portNum,final String username, final String password) {
		try {
			String url = getUrl(hostName, portNum);
		    JMXServiceURL u  =  new JMXServiceURL ( url );
	
		    // Credentials are sent only when a username is given, as a two-element array under the
		    // standard jmx.remote.credentials key; the password may still be null.
		    if(username!=null){
		    	//Create a new hashmap and store the credentials
		    	HashMap<String,Object> h = new HashMap<String,Object>();
			    String[] credentials = new String[]{username,password};
			    h.put("jmx.remote.credentials", credentials);
				return JMXConnectorFactory.connect(u , h).getMBeanServerConnection();
		    }else{
				return JMXConnectorFactory.connect(u ).getMBeanServerConnection();
		    }
		} catch (Throwable e) {
			// Catching Throwable wraps errors as well as exceptions, with the original kept as the
			// cause.
			throw new IllegalStateException(e);// will get a nested exception
		}
	}

	public static String getUrl(String hostName, String portNum) {
		return  "service:jmx:rmi:///jndi/rmi://"+ hostName + ":" + portNum + "/jmxrmi";
	}
	
	public void addClusterNotificationListener(NotificationListener listener){
		try {
			// Registers on the cluster management MBean with no filter and no handback object.
			mbeanServerConnection.addNotificationListener(new ObjectName(TIBCO_CONTEXT_SPLUSSERVER_NAME_CLUSTER_MANAGEMENT ), listener, null, null);
		} catch (Exception e) {
			throw new IllegalStateException("Unable to register notification listener",e);
		}
	}

	public <T> T getProperty(String objectName,String propertyName) {
		try {
			// The cast is unchecked, so a mismatch with the caller's expected type throws
			// ClassCastException at the call site. The cause of a JMX failure is wrapped, or the
			// failure itself when it has none.
			return (T)mbeanServerConnection.getAttribute(new ObjectName(objectName), propertyName);
		} catch (Exception e) {
			throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
		}
	}

	public <T> T invokeMethod(final String objectName, final String methodName, final Object ... args) {
		try {
			// The signature is built from each argument's runtime class, so it must match the
			// remote operation exactly; a byte[] yields "[B", and a plain null argument throws
			// NullPointerException, which is wrapped below.
			String[] types = new String[args.length];
			for (int i = 0; i < args.length; i++) {
				if(args[i] instanceof Null){
					types[i] = ((Null)args[i]).type.getName();
					// Overwrites the caller's array slot with null after reading the declared
					// type.
					args[i] = null;
				}else{
					types[i] = args[i].getClass().getName();
				}
			}
			return (T)mbeanServerConnection.invoke(new ObjectName(objectName), methodName, args, types);
		} catch (final Exception e) {
			// Unwraps one level, so an exception thrown by the remote operation inside
			// MBeanException becomes the direct cause.
			throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
		}
	}

	public void purgeJob(String jobId) throws InstanceNotFoundException, MBeanException, ReflectionException, IOException, MalformedObjectNameException {
		// Any failure arrives as IllegalStateException from invokeMethod.
		invokeMethod(TIBCO_CONTEXT_SPLUSSERVER_NAME_JOB_MANAGEMENT, "purge", jobId);
	}
	
	public SplusDataResult evaluateExpressionAsync(final String expression) throws Exception {
		// The second argument goes as a typed null, so the remote signature is two Strings.
		String xml = invokeMethod(TIBCO_CONTEXT_SPLUSSERVER_NAME_JOB_MANAGEMENT, "evaluateExpressionAsync", expression,new Null(String.class));
		return XmlUtil.unmarshalSplusDataResult(xml);
	}
				
	public SplusDataResult getJob(String jobId) throws Exception {
		String xml = invokeMethod(TIBCO_CONTEXT_SPLUSSERVER_NAME_JOB_MANAGEMENT, "getJob", jobId);
		return XmlUtil.unmarshalSplusDataResult(xml);
	}

	public String getEngineAppdataDir() {
		return getProperty(TIBCO_CONTEXT_SPLUSSERVER_NAME_SERVER_CONFIGURATION, "EngineAppdataDir");
	}
	
	/**
	 * @return true if the server is configured as a clustered splus server. 
	 */
	public Boolean getIsClustered() {
		return getProperty(TIBCO_CONTEXT_SPLUSSERVER_NAME_SERVER_CONFIGURATION, "IsClustered");
	}
	
	public String[] getWorkerNodes() throws Exception {
		return getProperty(TIBCO_CONTEXT_SPLUSSERVER_NAME_CLUSTER_MANAGEMENT, "WorkerNodes");
	}
	
	public String[] getManagerNodes() throws Exception {
		return getProperty(TIBCO_CONTEXT_SPLUSSERVER_NAME_CLUSTER_MANAGEMENT, "ManagerNodes");
	}
	
	/**
	 * Both node name and node type are sent as Strings, and the result is cast unchecked to a set
	 * of Longs.
	 */
	public Set<Long> getNodeJobsQueued(final String nodeName,final String nodeType) throws Exception {
		return invokeMethod(TIBCO_CONTEXT_SPLUSSERVER_NAME_CLUSTER_MANAGEMENT, "getNodeJobsQueued", nodeName,nodeType);
	}
	
	// PACKAGE REPOSITORY
	public Set<String> getRepositoryEntries() throws Exception {
		return getProperty(TIBCO_CONTEXT_SPLUSSERVER_NAME_PACKAGE_REPOSITORY, "PackageNames");
	}
	
	public void putNewVersionIntoRepository(final String protectionLevel,final String packageName,final String packageVersion,final String fileName,final byte[] content) {
		// The content array is sent whole in one call, typed as byte array in the signature.
		invokeMethod(TIBCO_CONTEXT_SPLUSSERVER_NAME_PACKAGE_REPOSITORY, "putNewVersionIntoRepository", protectionLevel,packageName,packageVersion,fileName,content);
	}
	
	public void deletePackage(final String packageName) {
		invokeMethod(TIBCO_CONTEXT_SPLUSSERVER_NAME_PACKAGE_REPOSITORY, "deletePackage", packageName);
	}
	
	public void deleteProtectedPackage(final String packageName) {
		// Same call shape as deletePackage, against a separate operation on the repository MBean.
		invokeMethod(TIBCO_CONTEXT_SPLUSSERVER_NAME_PACKAGE_REPOSITORY, "deleteProtectedPackage", packageName);
	}
}
