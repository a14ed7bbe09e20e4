/*
 * Client-side administration API that sends each request through an IAdminServiceBridge and turns
 * the XML reply into a domain object. Most calls follow the same path: bridge call, then
 * deserialize, then throwExceptionIfError to raise any error code carried in the reply. Both
 * constructors build a URL bridge, register it with the CommonApi base through setServerBridge,
 * and ask the server whether authentication is on. The anonymous constructor refuses to finish
 * when it is on. Single-job operations report success only when the reply code is success and the
 * job id is among the affected ids. The bridge field is the shared state, and the package-private
 * setter replaces it and registers the new one with the base class.
 */
package com.dorvilix.splusserver.api.java;

import com.dorvilix.splusserver.api.CommonApi;
import com.dorvilix.splusserver.api.bridge.AdminServiceBridgeUrl;
import com.dorvilix.splusserver.api.bridge.IAdminServiceBridge;
import com.dorvilix.splusserver.api.interfaces.AdministrationClient;
import com.dorvilix.splusserver.domain.JobAdminResult;
import com.dorvilix.splusserver.domain.ResponseCodes;
import com.dorvilix.splusserver.domain.SplusJobs;
import com.dorvilix.splusserver.domain.SplusStatus;
import com.dorvilix.splusserver.domain.cluster.ClusterNodeDetails;
import com.dorvilix.splusserver.domain.cluster.ClusterNodeList;
import com.dorvilix.splusserver.domain.cluster.NodeType;
import com.dorvilix.splusserver.domain.packages.PackageRepositoryEntryList;
import com.dorvilix.splusserver.domain.packages.ProtectionLevel;
import com.dorvilix.splusserver.exception.BaseException;
import com.dorvilix.splusserver.exception.JobDoesNotExistException;
import com.dorvilix.splusserver.exception.NotAuthenticatedException;
import com.dorvilix.splusserver.exception.api.ServerCreationException;
import com.dorvilix.splusserver.xml.XmlUtil;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AdministrationService extends CommonApi implements AdministrationClient {

  /**
   * Checks if authentication is enabled for <code>rootUrl</code>
   * @param rootUrl the URL that points to the SPlus service
   * @return true if username/password is required to obtain the service,
   *         false otherwise.
   * @throws BaseException thrown if the root URL does not represent
   *                       a valid SPlus service.
   */
  public static Boolean isAuthenticationEnabled(String rootUrl) throws BaseException {
    // Starts false, and only a NotAuthenticatedException from the anonymous constructor flips it
    // to true. A ServerCreationException for an unreachable or invalid URL propagates to the
    // caller and is not reported as false.
    Boolean returns = Boolean.FALSE;
    try {
      // The instance is discarded. Construction is used only as a probe, because this constructor
      // throws NotAuthenticatedException when the server reports that authentication is enabled.
      new AdministrationService(rootUrl);
    }
    catch (NotAuthenticatedException nae) {
      returns = Boolean.TRUE;
    }
    return returns;
  }

  /**
   * The bridge behind every server call in this class. The constructors or setAdminServiceBridge
   * set it, and each also registers it with the base class.
   */
  private IAdminServiceBridge mAdminServiceBridge = null;

  /**
   * FALSE from the anonymous constructor, which would have thrown otherwise; the server's answer
   * from the credentialed constructor.
   */
  private final Boolean isAuthenticationEnabled;

  /**
   *
   * @param serviceUrl the root URL of the server.
   *
   * @throws ServerCreationException if the connection to the server cannot be established
   * @throws NotAuthenticatedException thrown if authentication is enabled but no access is provided
   */
  public AdministrationService(String serviceUrl)
  throws ServerCreationException, NotAuthenticatedException {
    try {
      this.mAdminServiceBridge = new AdminServiceBridgeUrl(serviceUrl);
      // The helper also treats a NotAuthenticatedException from this query as enabled. Throwing
      // here stops construction before the bridge is registered with the base class.
      if (this.isAuthenticationEnabled(this.mAdminServiceBridge)) {
        throw new NotAuthenticatedException("Valid username/password combination is required");
      }
      super.setServerBridge(this.mAdminServiceBridge);
    }
    // avoid wrapping NotAuthenticatedException exception
    catch (NotAuthenticatedException e) {
      // isAuthenticationEnabled(String) depends on receiving this exact exception type. The
      // generic catch below would turn it into a ServerCreationException.
      throw e;
    }
    catch (Exception e) {
      throw new ServerCreationException(e);
    }
    // Reached only when nothing was thrown above, so the final field is assigned exactly once, and
    // always to FALSE.
    this.isAuthenticationEnabled = Boolean.FALSE;
  }

  /**
   *
   * @param serviceUrl the url of the SPlus service
   * @param userName the username for login
   * @param password the user password
   *
   * @throws ServerCreationException if the root URL is not valid or it could not be reached
   * @throws NotAuthenticatedException if the username/password combination is not valid
   */
  public AdministrationService(String serviceUrl, String userName, String password)
    throws ServerCreationException, NotAuthenticatedException {
    try {
      this.mAdminServiceBridge = new AdminServiceBridgeUrl(serviceUrl, userName, password);
      super.setServerBridge(this.mAdminServiceBridge);
      // With credentials, an enabled result does not stop construction. It is stored and later
      // returned by isAuthenticationEnabled().
      this.isAuthenticationEnabled = this.isAuthenticationEnabled(this.mAdminServiceBridge);
    }
    // avoid wrapping NotAuthenticatedException exception
    catch (NotAuthenticatedException e) {
      throw e;
    }
    catch (Exception e) {
      throw new ServerCreationException(e);
    }
  }

  /**
   * @return bridge that would be used to call the underlying server.
   */
  IAdminServiceBridge getAdminServiceBridge() {
    return this.mAdminServiceBridge;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public SplusJobs getJobs() throws NotAuthenticatedException, IllegalArgumentException {
    // The cast selects the single-user overload. A bare null would be ambiguous between
    // getJobs(String) and getJobs(String[]).
    return this.getJobs((String)null);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public SplusJobs getJobs(String userName) throws NotAuthenticatedException {
    return this.getJobs(userName, null);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public SplusJobs getJobs(String userName, String status) throws NotAuthenticatedException {

    IAdminServiceBridge bridge = this.getAdminServiceBridge();
    String xml = bridge.getJobs(userName, status);
    SplusJobs jobs = CommonApi.deserializeResponse(SplusJobs.class, xml);
    // JobDoesNotExistException is not declared by this listing method, so it is logged and
    // rethrown unchecked. NotAuthenticatedException passes through unchanged.
    try {
      jobs.throwExceptionIfError();
    }
    catch(com.dorvilix.splusserver.exception.JobDoesNotExistException jdnee) {
      this.getLogger().warn("Exception is thrown in the wrong context!", jdnee);
      throw new RuntimeException("Exception is thrown in the wrong context!", jdnee);
    }

    return jobs;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public SplusJobs getJobs(String[] jobIds) throws NotAuthenticatedException {
    IAdminServiceBridge bridge = this.getAdminServiceBridge();

    String xml = bridge.getJobs(jobIds);
    SplusJobs jobs = CommonApi.deserializeResponse(SplusJobs.class, xml);
    // Only a forbidden code becomes an exception here. Any other error code stays inside the
    // returned SplusJobs for the caller to inspect.
    if (jobs.getResponseCode() == ResponseCodes.STATUS_FORBIDDEN) {
      throw new NotAuthenticatedException(jobs.getErrorMessage());
    }
    return jobs;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ClusterNodeList getClusterNodes()
  throws NotAuthenticatedException {
    IAdminServiceBridge bridge = this.getAdminServiceBridge();
    String xml = bridge.getClusterNodes();
    return this.getClusterNodeListAndCheckExceptions(xml);
  }

  /**
   * Shared by both cluster-list queries. It deserializes the reply and raises any error it carries
   * before returning it.
   */
  protected ClusterNodeList getClusterNodeListAndCheckExceptions(String xml)
  throws NotAuthenticatedException {
    ClusterNodeList list = CommonApi.deserializeResponse(ClusterNodeList.class, xml);
    list.throwExceptionIfError();
    return list;
  }

  /**
   * Does the same for the single-node details reply used by getClusterNode.
   */
  protected ClusterNodeDetails getClusterNodeDetailsAndCheckExceptions(String xml)
  throws NotAuthenticatedException {
    ClusterNodeDetails details = CommonApi.deserializeResponse(ClusterNodeDetails.class, xml);
    details.throwExceptionIfError();
    return details;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ClusterNodeList getClusterNodes(NodeType nodeType)
  throws NotAuthenticatedException {
    IAdminServiceBridge bridge = this.getAdminServiceBridge();
    String xml = bridge.getClusterNodes(nodeType);
    return this.getClusterNodeListAndCheckExceptions(xml);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ClusterNodeDetails getClusterNode(NodeType nodeType, String nodeName)
  throws NotAuthenticatedException {
    IAdminServiceBridge bridge = this.getAdminServiceBridge();
    String xml = bridge.getClusterNode(nodeType, nodeName);
    return this.getClusterNodeDetailsAndCheckExceptions(xml);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean rescheduleJob(String jobId, NodeType fromNodeType, String fromNodeName,
      NodeType toNodeType, String toNodeName)
  throws NotAuthenticatedException, JobDoesNotExistException, IllegalArgumentException {
    IAdminServiceBridge bridge = this.getAdminServiceBridge();
    String xml = bridge.rescheduleJob(jobId, fromNodeType, fromNodeName, toNodeType, toNodeName);
    JobAdminResult result = this.constructJobAdminResult(xml);
    return this.checkIfSingleJobOperationSucceeded(jobId, result);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getJobTextOutput(String jobId, long startPosition)
  throws NotAuthenticatedException, JobDoesNotExistException {
    IAdminServiceBridge bridge = this.getAdminServiceBridge();
    // The raw text from the bridge is returned with no deserialization or error check.
    // startPosition is passed through unchanged.
    return bridge.getJobTextOutput(jobId, startPosition);
  }



  /**
   * {@inheritDoc}
   */
  @Override
  protected Log getLogger() {
    return LogFactory.getLog(AdministrationService.class);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getServerName() throws NotAuthenticatedException {
    IAdminServiceBridge bridge = this.getAdminServiceBridge();
    String xml = bridge.getServerName();
    // The reply is read through the Value wrapper and returned without an error check.
    // getServerVersion does the same.
    com.dorvilix.splusserver.domain.Value v = CommonApi.deserializeResponse(com.dorvilix.splusserver.domain.Value.class, xml);
    return v.getValue();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getServerVersion() throws NotAuthenticatedException {
    IAdminServiceBridge bridge = this.getAdminServiceBridge();
    String xml = bridge.getServerVersion();
    com.dorvilix.splusserver.domain.Value v = CommonApi.deserializeResponse(com.dorvilix.splusserver.domain.Value.class, xml);
    return v.getValue();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Date getServerTime() throws NotAuthenticatedException {
    IAdminServiceBridge bridge = this.getAdminServiceBridge();
    String xml = bridge.getServerTime();
    com.dorvilix.splusserver.domain.Value v = CommonApi.deserializeResponse(com.dorvilix.splusserver.domain.Value.class, xml);
    // The value is read as milliseconds since the epoch; for example, "1500" becomes a Date 1.5
    // seconds after the epoch. Non-numeric text throws NumberFormatException.
    long time = Long.parseLong(v.getValue());
    return new Date(time);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean interrupt(String jobId)
  throws NotAuthenticatedException, JobDoesNotExistException, IllegalArgumentException {
    IAdminServiceBridge bridge = this.getAdminServiceBridge();
    String xml = bridge.interrupt(jobId);
    JobAdminResult result = this.constructJobAdminResult(xml);
    return this.checkIfSingleJobOperationSucceeded(jobId, result);
  }

  protected boolean checkIfSingleJobOperationSucceeded(String jobId, JobAdminResult result) {
    // For jobId "42" and a success code with affected ids [41, 42], the result is true. With
    // affected ids [] or a non-success code, it is false. A non-numeric jobId throws
    // NumberFormatException from new Long.
    return (result.getResponseCode() == ResponseCodes.STATUS_SUCCESS) && (result.getJobIdsAffected().contains(new Long(jobId)));
  }

  public Boolean isDevMode()
  throws NotAuthenticatedException {
    IAdminServiceBridge bridge = this.getAdminServiceBridge();
    String xml = bridge.isDevMode();
    return this.deserializeValueFromXml(xml);
  }

  private Boolean deserializeValueFromXml(String xml) {
    com.dorvilix.splusserver.domain.Value v = CommonApi.deserializeResponse(com.dorvilix.splusserver.domain.Value.class, xml);
    // The comparison ignores case, so "TRUE" and "True" give true. A null value, "yes" or "1" give
    // false.
    return (v.getValue() != null && v.getValue().toLowerCase().equals("true"));
  }

  @Override
  public Boolean isAuthenticationEnabled() {
    return this.isAuthenticationEnabled;
  }

  private Boolean isAuthenticationEnabled(IAdminServiceBridge bridge) {
    // Checked only when assertions are enabled with -ea. A null bridge otherwise fails on the call
    // below.
    assert bridge != null;

    String xml = null;
    try {
      xml = bridge.isAuthenticationEnabled();
    }
    catch (NotAuthenticatedException e) {
      // A denied query is itself taken as proof that authentication is enabled, so no reply is
      // parsed.
      return true;
    }

    return deserializeValueFromXml(xml);
  }

  public Boolean changeEnvironment(String envKey, String envVal)
  throws NotAuthenticatedException {

    // Reads the field directly instead of using the getter; both return the same bridge. The
    // server's reply is parsed as a boolean by deserializeValueFromXml.
    String xml = this.mAdminServiceBridge.changeEnvironment(envKey, envVal);
    return this.deserializeValueFromXml(xml);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean deleteJob(String jobId)
    throws NotAuthenticatedException, JobDoesNotExistException, IllegalArgumentException {
    // Rejects null, empty and whitespace-only ids before any server call.
    if (jobId == null || jobId.trim().length() == 0) {
      throw new IllegalArgumentException("jobId is not given!");
    }
    IAdminServiceBridge bridge = this.getAdminServiceBridge();
    String xml = bridge.deleteJob(jobId);
    JobAdminResult result = this.constructJobAdminResult(xml);
    return this.checkIfSingleJobOperationSucceeded(jobId, result);
  }

  private JobAdminResult constructJobAdminResult(String xml)
  throws JobDoesNotExistException, NotAuthenticatedException, IllegalArgumentException {
    JobAdminResult res = deserializeResponse(JobAdminResult.class, xml);
    // Error codes become exceptions here, including JobDoesNotExistException for the single-job
    // callers.
    res.throwExceptionIfError();
    return res;
  }

  @Override
  public JobAdminResult deleteJobs(String userName, SplusStatus status) throws NotAuthenticatedException{
    // Sends the enum constant's name. A null status throws NullPointerException.
    return this.deleteJobs(userName, status.name());
  }

  @Override
  public JobAdminResult deleteJobs(String userName, String status) throws NotAuthenticatedException{
    IAdminServiceBridge bridge = this.getAdminServiceBridge();
    String xml = bridge.deleteJobs(userName, status);
    JobAdminResult result = null;
    try {
      // As in getJobs, a JobDoesNotExistException from a bulk delete is logged and rethrown
      // unchecked because this method does not declare it.
      result = this.constructJobAdminResult(xml);
    }
    catch(com.dorvilix.splusserver.exception.JobDoesNotExistException jdnee) {
      this.getLogger().warn("Exception is thrown in the wrong context!", jdnee);
      throw new RuntimeException("Exception is thrown in the wrong context!", jdnee);
    }

    return result;
  }

  @Override
  public JobAdminResult deleteJobs(String[] jobIds)
  throws NotAuthenticatedException {
    // Only null is rejected, so an empty array still goes to the server. The result is returned
    // without throwExceptionIfError, so any error code stays inside the JobAdminResult.
    if (jobIds == null) {
      throw new IllegalArgumentException("jobIds is not given!");
    }
    IAdminServiceBridge bridge = this.getAdminServiceBridge();
    String xml = bridge.deleteJobs(jobIds);
    return deserializeResponse(JobAdminResult.class, xml);
  }

  void setAdminServiceBridge(IAdminServiceBridge serviceBridge)
  throws ServerCreationException {
    // The field is set before the base class. If setServerBridge throws, the field already holds
    // the new bridge.
    this.mAdminServiceBridge = serviceBridge;
    super.setServerBridge(serviceBridge);
  }

  @Override
  public void uploadPackageVersion(String packageName, String version,
      ProtectionLevel protectionLevel, String fileName)
  throws NotAuthenticatedException, IllegalArgumentException, IllegalStateException,
  java.io.FileNotFoundException {
    String xml = this.getAdminServiceBridge().uploadPackageVersion(packageName, version,
        protectionLevel, fileName);
    // Parsed with XmlUtil.unmarshal rather than deserializeResponse. The list is used only to
    // raise errors and is then discarded.
    PackageRepositoryEntryList repositoryEntryList = XmlUtil.unmarshal(
        PackageRepositoryEntryList.class, xml);
    repositoryEntryList.throwExceptionIfError();
  }

  @Override
  public PackageRepositoryEntryList getAllPackages() throws NotAuthenticatedException,
      IllegalStateException {
    String xml = this.getAdminServiceBridge().getAllPackages();
    PackageRepositoryEntryList repositoryEntryList = XmlUtil.unmarshal(
        PackageRepositoryEntryList.class, xml);
    repositoryEntryList.throwExceptionIfError();
    return repositoryEntryList;
  }

  @Override
  public void deletePackage(String packageName) throws NotAuthenticatedException,
      IllegalArgumentException, IllegalStateException {
    // Follows the same pattern: the reply list is checked for errors and not returned.
    String xml = this.getAdminServiceBridge().deletePackage(packageName);
    PackageRepositoryEntryList repositoryEntryList = XmlUtil.unmarshal(
        PackageRepositoryEntryList.class, xml);
    repositoryEntryList.throwExceptionIfError();
  }
}
