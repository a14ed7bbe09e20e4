/*
 * Admin client for an S+Server reached over HTTP. Each public method builds a request URL from the
 * service URL set at construction, a path constant and its own arguments, then passes it to an
 * inherited readUrlResult overload and returns the server's reply string unchanged. Some calls
 * also send a body: an XML-marshalled request object for interrupt and reschedule, or a file
 * stream for package upload. Replies to interrupt, deleteJob and getJobTextOutput are parsed so
 * that a not-found error code becomes JobDoesNotExistException. The constructors store the service
 * URL before pinging, and the second one stores and checks credentials only after a ping returns
 * true.
 */
package com.dorvilix.splusserver.api.bridge;

import com.dorvilix.splusserver.api.Constants;
import com.dorvilix.splusserver.domain.JobAdminRequest;
import com.dorvilix.splusserver.domain.ResponseCodes;
import com.dorvilix.splusserver.domain.SplusDataResult;
import com.dorvilix.splusserver.domain.cluster.ClusterNodeJobUpdateRequest;
import com.dorvilix.splusserver.domain.cluster.NodeType;
import com.dorvilix.splusserver.domain.packages.ProtectionLevel;
import com.dorvilix.splusserver.exception.JobDoesNotExistException;
import com.dorvilix.splusserver.exception.NotAuthenticatedException;
import com.dorvilix.splusserver.exception.ServerNotRespondingException;
import com.dorvilix.splusserver.exception.api.BridgeException;
import com.dorvilix.splusserver.util.UrlUtil;
import com.dorvilix.splusserver.xml.XmlUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * This is part of the bridge implementation.
 * 
 * The bridge encapsulates
 * the access to a remote.
 * 
 * This particular implementation 
 * of the bridge allows you to communicate with 
 * S+Server via URLs.  
 * 
 * </p>
 * <p>
 * The constructors characteristics are:
 * </p>
 * <ol>
 * 	<li>Enforces an URL to talk for constructors</li>
 *  <li>Only the second constructor does authentication, the first one doesn't.</li>
 *  <li>The second constructor fails if the credentials are not good</li>
 * </ol>
 *
 */
public class AdminServiceBridgeUrl extends CommonServerBridge implements IAdminServiceBridge {
	final private static long serialVersionUID = 1L;

	/**
	 * Your normal constructor provide you with a 
	 * URL value pointing to a server e.g http://localhost:8080
	 * This constructor will attempt to 'ping' the URL to see 
	 * if there is a S+Server on the other end. If there isn't
	 * it will a {@link ServerNotRespondingException} or a {@link BridgeException} if 
	 * the URL provided is bad.
	 * @param serverUrl The URL to the S+Server remote instance
	 * @throws ServerNotRespondingException
	 * @throws BridgeException
	 */
	public AdminServiceBridgeUrl(String serverUrl) throws BridgeException, ServerNotRespondingException {
		// The URL is stored before ping is called. This constructor sets no user name or password.
		this.setServiceUrl(serverUrl);
		this.ping();
	}
	
	/**
	 * Your normal constructor provide you with a 
	 * URL value pointing to a server.  
	 * This constructor will attempt to 'ping' the URL to see 
	 * if there is a S+Server on the other end. If there isn't
	 * it will a {@link ServerNotRespondingException} or a {@link BridgeException} if 
	 * the URL provided is bad. Once the 'ping' is successful, the 
	 * constructor will validate the credentials provided.
	 * @param serverUrl The URL to the SPlusServer remote instance
	 * @param userName The user name to use to authenticate the provided credential
	 * @param password The password to use to authenticate the provided credential
	 * @throws ServerNotRespondingException
	 * @throws NotAuthenticatedException
	 * @throws BridgeException 
	 */
	public AdminServiceBridgeUrl(String serverUrl, String userName, String password) throws BridgeException, NotAuthenticatedException,
	ServerNotRespondingException {
		this.setServiceUrl(serverUrl);
		// If ping returns false without throwing, no credentials are stored or validated, and the
		// object is still built.
		if(this.ping()){
			this.setUserName(userName);
			this.setPassword(password);
			// The user name and password are set on the bridge before validateUserCredentials
			// runs. A false result aborts construction.
			if(!this.validateUserCredentials()){
				throw new NotAuthenticatedException("Invalid credentials");
			}
		}
	}

	@Override
	public String getJobs(String owner, String statusCode)
			throws NotAuthenticatedException, BridgeException {
		// A null or empty owner or status is left out of the path. See constructJobsUrl(String,
		// String).
		return this.readUrlResult(this.constructJobsUrl(owner,statusCode));
	}

	@Override
	public String getJobs(String[] jobList)
			throws NotAuthenticatedException, BridgeException {
		return this.readUrlResult(this.constructJobsUrl(jobList));
	}
	
	/**
	 * Adds a comma after every ID, including the last, so {"7","9"} gives "7,9,". An empty array
	 * gives "", and a null array throws NullPointerException from the for-each loop.
	 */
	protected String constructJobListString(String[] jobList){
		StringBuilder result = new StringBuilder();
		for(String jobId : jobList){
			result.append(jobId).append(",");
		}
		return result.toString();
	}

	@Override
	public String interrupt(String jobId) throws BridgeException, NotAuthenticatedException, JobDoesNotExistException {
		// Same URL as deleteJob. The Interrupt action travels in the marshalled JobAdminRequest
		// body, not in the path.
		String url = new StringBuilder()
				.append(this.getServiceUrl())
				.append(Constants.RESTFUL_JOBS_SERVICE_PATH)
				.append("/")
				.append(jobId).toString();
		
		String returns = this.readUrlResult(url, XmlUtil.marshal(new JobAdminRequest(JobAdminRequest.JobAdminAction.Interrupt)), false);
		// Only a not-found code becomes an exception. Any other reply, including errors of other
		// kinds, is returned as is.
		throwExceptionIfJobNotFound(returns);
		return returns; 
	}
	
	@Override
	public String deleteJob(String jobId) throws BridgeException, NotAuthenticatedException, JobDoesNotExistException {
		String url = new StringBuilder()
				.append(this.getServiceUrl())
				.append(Constants.RESTFUL_JOBS_SERVICE_PATH)
				.append("/")
				.append(jobId).toString();
		
		// No body is sent here, unlike interrupt, which sends an Interrupt request to the same
		// URL.
		String returns = this.readUrlResult(url, false);
		throwExceptionIfJobNotFound(returns);
		return returns;
	}
	
	@Override
	public String deleteJobs(String userName, String jobStatuses)
			throws BridgeException, NotAuthenticatedException {
		// Uses the same owner/status URL as getJobs(String, String). With both arguments empty, it
		// targets the bare jobs path.
		return this.readUrlResult(
				this.constructJobsUrl(userName, jobStatuses),
				false);
	}
	
	/**
	 * Example: owner "u1" and statuses "RUNNING" give {serviceUrl}{jobs
	 * path}/users/u1/statuses/RUNNING. A null or empty part drops its segment, so statuses alone
	 * gives {jobs path}/statuses/RUNNING. StringUtils.isEmpty treats a blank string as non-empty.
	 */
	protected String constructJobsUrl(String owner, String otherParams){
		return this.getServiceUrl() + 
			Constants.RESTFUL_JOBS_SERVICE_PATH + 
			(StringUtils.isEmpty(owner)? "" : "/users/" + owner) + 
			(StringUtils.isEmpty(otherParams)? "" : "/statuses/" + otherParams);
	}
	
	/**
	 * The IDs go in one query parameter named by Constants.JOB_IDS. For example, {"7","9"} gives
	 * {jobs path}?{JOB_IDS}=7,9, including the trailing comma from constructJobListString.
	 */
	protected String constructJobsUrl(String[] jobIdList){
		String idsStr = this.constructJobListString(jobIdList);
		return new StringBuilder()
			.append(this.getServiceUrl())
			.append(Constants.RESTFUL_JOBS_SERVICE_PATH)
			.append("?")
			.append(Constants.JOB_IDS)
			.append("=")
			.append(idsStr).toString();
	}


	@Override
	public String getClusterNodes() throws BridgeException,
			NotAuthenticatedException {
		String url = this.getServiceUrl() + Constants.RESTFUL_NODE_SERVICE_PATH; 
		return this.readUrlResult(url);
	}


	@Override
	public String getClusterNodes(NodeType nodeType) throws BridgeException,
			NotAuthenticatedException {
		// NodeType is appended through its toString, so the path segment is whatever that enum
		// renders.
		String url = new StringBuilder()
			.append(this.getServiceUrl())
			.append(Constants.RESTFUL_NODE_SERVICE_PATH)
			.append("/")
			.append(nodeType).toString();
		return this.readUrlResult(url);
	}


	@Override
	public String getClusterNode(NodeType nodeType, String nodeName)
			throws BridgeException, NotAuthenticatedException {
		// Adds the node name as a further segment after the type. The name is appended as given.
		String url = new StringBuilder()
			.append(this.getServiceUrl())
			.append(Constants.RESTFUL_NODE_SERVICE_PATH)
			.append("/")
			.append(nodeType)
			.append("/")
			.append(nodeName).toString();
		return this.readUrlResult(url);
	}

	/**
	 * The URL names the job under its current node. The target node type and name travel only in
	 * the marshalled ClusterNodeJobUpdateRequest body, along with the Reschedule action.
	 */
	@Override
	public String rescheduleJob(String jobId, NodeType fromNodeType,
			String fromNodeName, NodeType toNodeType, String toNodeName)
			throws BridgeException, NotAuthenticatedException {
		//{serviceUrl}/api/v8/nodes/{nodeType}/{nodeName}/jobs/{jobid}
		String url = new StringBuilder()
			.append(this.getServiceUrl())
			.append(Constants.RESTFUL_NODE_SERVICE_PATH)
			.append("/")
			.append(fromNodeType)
			.append("/")
			.append(fromNodeName)
			.append("/jobs/")
			.append(jobId).toString();

		//now this cluster node job update request
		return this.readUrlResult(url, 
				XmlUtil.marshal(
						new ClusterNodeJobUpdateRequest(
								ClusterNodeJobUpdateRequest.Action.Reschedule, 
								toNodeName,
								toNodeType)),
								false);
	}

	@Override
	public String deleteJobs(String[] jobList) throws BridgeException,
			NotAuthenticatedException {
		// Uses the same ID query URL as getJobs(String[]), with the same false flag passed by the
		// other delete calls.
		return this.readUrlResult(this.constructJobsUrl(jobList), false);
	}

	@Override
	public String getServerTime() throws BridgeException,
			NotAuthenticatedException {
		String url = new StringBuilder()
			.append(this.getServiceUrl())
			.append(Constants.ADMIN_SERVICE_PATH)
			.append(Constants.GET_SERVER_TIME).toString();
		return this.readUrlResult(url);
	}

	@Override
	public String getServerName() throws BridgeException,
			NotAuthenticatedException {
		String url = new StringBuilder()
			.append(this.getServiceUrl())
			.append(Constants.ADMIN_SERVICE_PATH)
			.append(Constants.GET_SERVER_NAME).toString();
		return this.readUrlResult(url);
	}

	@Override
	public String getServerVersion() throws BridgeException,
			NotAuthenticatedException {
		// Uses the public service path rather than the admin path, as isAuthenticationEnabled
		// does.
		String url = new StringBuilder()
			.append(this.getServiceUrl())
			.append(Constants.PUBLIC_SERVICE_PATH)
			.append(Constants.GET_SERVER_VERSION).toString();
		return this.readUrlResult(url);
	}

	@Override
	public String registerNotificationRequest(String notificationRequest)
			throws BridgeException, NotAuthenticatedException {
		// The notification request text is escaped with UrlUtil.escapeUrl before it goes into the
		// query string, as in deleteNotificationRequest.
		String url = new StringBuilder()
			.append(this.getServiceUrl())
			.append(Constants.ADMIN_SERVICE_PATH)
			.append(Constants.REGISTER_NOTIFICATION_REQUEST)
			.append("?")
			.append(Constants.NOTIFICATION_REQUEST)
			.append("=")
			.append(UrlUtil.escapeUrl(notificationRequest)).toString();
		return this.readUrlResult(url);
	}

	@Override
	public String getJobTextOutput(String jobId, long startPosition)
			throws BridgeException, NotAuthenticatedException, JobDoesNotExistException {
		// jobId and startPosition both go in the query string, with startPosition written as a
		// decimal number. This is the only query-based admin call whose reply is checked for a
		// not-found code.
		String url = new StringBuilder()
			.append(this.getServiceUrl())
			.append(Constants.ADMIN_SERVICE_PATH)
			.append(Constants.GET_JOB_TEXT_OUTPUT)
			.append("?")
			.append(Constants.JOB_ID)
			.append("=")
			.append(jobId)
			.append("&")
			.append(Constants.START_POSITION)
			.append("=")
			.append(startPosition).toString();
		String returns = this.readUrlResult(url);
		throwExceptionIfJobNotFound(returns);
		return returns;
	}

	/**
	 * Parses the reply as a SplusDataResult and throws only when its error code equals
	 * STATUS_ID_NOT_FOUND. If the reply cannot be parsed, for example because it is not XML,
	 * nothing is thrown and the caller returns the raw reply.
	 */
	private void throwExceptionIfJobNotFound(String resultString)
			throws JobDoesNotExistException {
		try{
			SplusDataResult result = XmlUtil.unmarshalSplusDataResult(resultString);
			if(result.getErrorCode()==ResponseCodes.STATUS_ID_NOT_FOUND){
				//item not found exception
				throw new JobDoesNotExistException("The job id refered in the request does not exist!");
			}
		}catch (JobDoesNotExistException e){
			// Rethrown explicitly because the general Exception catch below would otherwise
			// swallow it.
			throw e;
		}catch (Exception e){
			//ignored
		}
	}

	@Override
	public String getUnacknowledgedNotifications(String clientIP)
			throws BridgeException, NotAuthenticatedException {
		// clientIP is appended as given. Unlike the notification request text, it is not passed
		// through UrlUtil.escapeUrl.
		String url = new StringBuilder()
			.append(this.getServiceUrl())
			.append(Constants.ADMIN_SERVICE_PATH)
			.append(Constants.GET_UNACKNOWLEDGED_NOTIFICATIONS)
			.append("?")
			.append(Constants.CLIENT_IP)
			.append("=")
			.append(clientIP).toString();
		return this.readUrlResult(url);
	}

	@Override
	public String getAllNotificationRequests(String clientIP)
			throws BridgeException, NotAuthenticatedException {
		String url = new StringBuilder()
			.append(this.getServiceUrl())
			.append(Constants.ADMIN_SERVICE_PATH)
			.append(Constants.GET_ALL_NOTIFICATION_REQUESTS)
			.append("?")
			.append(Constants.CLIENT_IP)
			.append("=")
			.append(clientIP).toString();
		return this.readUrlResult(url);
	}

	@Override
	public String deleteNotificationRequest(String notificationRequest)
			throws BridgeException, NotAuthenticatedException {
		String url = new StringBuilder()
			.append(this.getServiceUrl())
			.append(Constants.ADMIN_SERVICE_PATH)
			.append(Constants.DELETE_NOTIFICATION_REQUEST)
			.append("?")
			.append(Constants.NOTIFICATION_REQUEST)
			.append("=")
			.append(UrlUtil.escapeUrl(notificationRequest)).toString();
		return this.readUrlResult(url);
	}

	@Override
	public String isAuthenticationEnabled() throws NotAuthenticatedException {
		// Uses the public path, like getServerVersion. Its throws clause lists only
		// NotAuthenticatedException.
		String url = new StringBuilder()
			.append(this.getServiceUrl())
			.append(Constants.PUBLIC_SERVICE_PATH)
			.append(Constants.AUTHENTICATION_ENABLEMENT).toString();
		return this.readUrlResult(url);
	}

	@Override
	public String isDevMode() throws BridgeException,
			NotAuthenticatedException {
		String url = new StringBuilder()
			.append(this.getServiceUrl())
			.append(Constants.ADMIN_SERVICE_PATH)
			.append(Constants.DEV_MODED).toString();
		return this.readUrlResult(url);
	}

	@Override
	public String changeEnvironment(String param, String value)
			throws BridgeException, NotAuthenticatedException {
		// Example: param "p" and value "v" give {serviceUrl}{admin
		// path}{CONFIGURATION_PATH}p/{VALUE_PATH}v. Neither part is escaped, and the one slash
		// added here is the only separator this code supplies.
		String url = new StringBuilder()
			.append(this.getServiceUrl())
			.append(Constants.ADMIN_SERVICE_PATH)
			.append(Constants.CONFIGURATION_PATH)
			.append(param)
			.append('/')
			.append(Constants.VALUE_PATH)
			.append(value).toString();
		return this.readUrlResult(url);
	}


	@Override
	protected Log getLogger() {
		// The logger is looked up on each call rather than held in a field.
		return LogFactory.getLog(AdminServiceBridgeUrl.class);
	}


	@Override
	protected String getServiceSpecificPath() {
		// Gives the base class the admin path, the same prefix most URLs here are built on.
		return Constants.ADMIN_SERVICE_PATH;
	}

    @Override
    public String uploadPackageVersion(String packageName, String packageVersion, ProtectionLevel protectionLevel, String file)
            throws NotAuthenticatedException, IllegalArgumentException, IllegalStateException, FileNotFoundException {

        // The existence check runs before any URL is built or stream is opened. A missing file
        // gives IllegalArgumentException, but opening the stream can still throw
        // FileNotFoundException, for example for a directory.
        File f = new File(file);

        if (!f.exists())
            throw new IllegalArgumentException("File doesn't exist");

        FileInputStream inputStream = null;

        try {
            // Example: Unprotected, "pkg", "1.0" and "/tmp/a.zip" give {serviceUrl}{admin
            // path}{PACKAGES_PATH}/Unprotected/pkg/versions/1.0/a.zip. Only the file's last name
            // element is used, and ProtectionLevel is appended through toString.
            String url = new StringBuilder()
                    .append(this.getServiceUrl())
                    .append(Constants.ADMIN_SERVICE_PATH)
                    .append(Constants.PACKAGES_PATH)
                    .append("/")
                    .append(protectionLevel)
                    .append("/")
                    .append(packageName)
                    .append("/versions/")
                    .append(packageVersion)
                    .append("/")
                    .append(f.getName()).toString();



            inputStream = new FileInputStream(f);
            // The stream is still open when it is handed over. It is closed in the finally block
            // only after readUrlResult returns or throws.
            return this.readUrlResult(url, inputStream, false);
        } finally {
            if (inputStream != null) {
                try {
                    // A failure to close is ignored, so it cannot replace the upload's result or
                    // exception.
                    inputStream.close();
                } catch (IOException ioe) {
                }
            }
        }
    }

    @Override
    public String getAllPackages() throws NotAuthenticatedException, IllegalStateException {
        String url = new StringBuilder()
                .append(this.getServiceUrl())
                .append(Constants.ADMIN_SERVICE_PATH)
                .append(Constants.PACKAGES_PATH).toString();
        return this.readUrlResult(url);
    }


    @Override
    public String deletePackage(String packageName) throws NotAuthenticatedException, IllegalStateException {
        // Always targets the Unprotected level and writes it with name(), whereas
        // uploadPackageVersion uses the caller's level through toString.
        String url = new StringBuilder()
                .append(this.getServiceUrl())
                .append(Constants.ADMIN_SERVICE_PATH)
                .append(Constants.PACKAGES_PATH)
                .append("/")
                .append(ProtectionLevel.Unprotected.name())
                .append("/")
                .append(packageName).toString();
        return readUrlResult(url, false);
    }


}
