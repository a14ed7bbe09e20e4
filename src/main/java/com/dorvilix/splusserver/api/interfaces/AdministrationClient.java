package com.dorvilix.splusserver.api.interfaces;

import com.dorvilix.splusserver.domain.JobAdminResult;
import com.dorvilix.splusserver.domain.SplusJobs;
import com.dorvilix.splusserver.domain.SplusStatus;
import com.dorvilix.splusserver.domain.cluster.ClusterNodeDetails;
import com.dorvilix.splusserver.domain.cluster.ClusterNodeList;
import com.dorvilix.splusserver.domain.cluster.NodeType;
import com.dorvilix.splusserver.domain.packages.PackageRepositoryEntryList;
import com.dorvilix.splusserver.domain.packages.ProtectionLevel;
import com.dorvilix.splusserver.exception.JobDoesNotExistException;
import com.dorvilix.splusserver.exception.NotAuthenticatedException;

import java.io.FileNotFoundException;
import java.util.Date;

/**
 * Supported operations by the admin service.
 */
public interface AdministrationClient extends BaseClient {

    /**
     * Get all of the jobs for the currently authenticated user
     *
     * @return A SplusJobs object containing the jobs information for the current user.
     * @throws NotAuthenticatedException The client was not authenticated.
     */
    SplusJobs getJobs() throws NotAuthenticatedException;

    /**
     * Get all of the jobs for the specified user.
     *
     * @param userid Specific user to list jobs for.
     * @return A SplusJobs object containing the jobs information for the request.
     * @throws NotAuthenticatedException The client was not authenticated.
     */
    SplusJobs getJobs(String userid) throws NotAuthenticatedException;

    /**
     * Get all the jobs for the specified user asociated with the provided status.
     *
     * @param userid Specific user to list jobs for.
     * @param status State to filter on.
     * @return A SplusJobs object containing the jobs information for the request.
     * @throws NotAuthenticatedException The client was not authenticated.
     */
    SplusJobs getJobs(String userid, String status) throws NotAuthenticatedException;

    /**
     * Get details for all the specified jobs. This method returns a full set of
     * information regarding the job.
     *
     * @param jobIds An array containing the job ids which to get the info on.
     * @return A SplusJobs object containing the jobs information for the request.
     * @throws NotAuthenticatedException The client was not authenticated.
     */
    SplusJobs getJobs(String[] jobIds) throws NotAuthenticatedException;

    /**
     * Get the contents of a text asynchronous job output.
     *
     * @param jobId  The job for which to get the text output.
     * @param offset The offset starting from which the text output is requested.
     * @return String containing the contents of the asynchronous text output.
     * @throws NotAuthenticatedException The client was not authenticated.
     * @throws JobDoesNotExistException  Thrown if there is no job with the given id, or S+ cannot find it on the server.
     */
    String getJobTextOutput(String jobId, long offset) throws NotAuthenticatedException, JobDoesNotExistException;

    /**
     * Return the computer name hosting the associated webserver
     *
     * @throws NotAuthenticatedException The client was not authenticated.
     */
    String getServerName() throws NotAuthenticatedException;

    /**
     * Get the current time as set on the server
     *
     * @return The server time specified in DateTime format
     * @throws NotAuthenticatedException The client was not authenticated.
     */
    Date getServerTime() throws NotAuthenticatedException;

    /**
     * Get the version of the S-PLUS server associated with the configured service URL
     *
     * @return The version of S-PLUS
     * @throws NotAuthenticatedException The client was not authenticated.
     */
    String getServerVersion() throws NotAuthenticatedException;

    /**
     * Stops the running job with the given id.
     *
     * @param jobId The id of the job to stop.
     * @return True if the job was stopped,false otherwise.
     * @throws NotAuthenticatedException       The client was not authenticated.
     * @throws JobDoesNotExistException        The job with the corresponding id could not be found on any of the configured slaves.
     * @throws IllegalArgumentException Thrown in there was a wrong combination. of the fields NodeType, nodeName, jobId or jobState.
     */
    boolean interrupt(String jobId) throws NotAuthenticatedException, JobDoesNotExistException, IllegalArgumentException;

    /**
     * Deletes the given job.
     *
     * @param jobId The id of the job to delete.
     * @return True if the job was deleted.
     * @throws JobDoesNotExistException The job with the corresponding id could not be found on any of the configured slaves.
     * @throws NotAuthenticatedException The client was not authenticated.
     * @throws IllegalArgumentException  Thrown in there was a wrong combination. of the fields NodeType, nodeName, jobId or jobState.
     * */
    boolean deleteJob(String jobId) throws NotAuthenticatedException, JobDoesNotExistException, IllegalArgumentException;

    /**
     * Delete the jobs with the specified status for the user.
     *
     * @param userid The userid who to clear jobs for
     * @param status State to filter on. If null, than delete all jobs made by the user
     * @return The information about the jobs deleted.
     * @throws NotAuthenticatedException The client was not authenticated.
     * */
    public JobAdminResult deleteJobs(String userid, SplusStatus status) throws NotAuthenticatedException;

    /**
     * Delete the jobs with the specified status for the user.
     *
     * @param userid The userid who to clear jobs for
     * @param status State to filter on. If null, than delete all jobs made by the user
     * @return The information about the jobs deleted.
     * @throws NotAuthenticatedException The client was not authenticated.
     * */
    JobAdminResult deleteJobs(String userid, String status) throws NotAuthenticatedException, JobDoesNotExistException;

    /**
     * Deletes exactly the listed jobs and reports them in a JobAdminResult, mirroring the bridge's
     * deleteJobs(String[]), which returns a list of the deleted jobs. Unlike deleteJobs(String,
     * String), this overload does not declare JobDoesNotExistException. An id the server does not
     * know therefore cannot reach callers as that checked exception; what happens to it is up to
     * the implementation. The user name and status filter play no part here: the ids alone choose
     * the jobs.
     */
    JobAdminResult deleteJobs(String[] jobIds) throws NotAuthenticatedException;

    /**
     * Check if the server is using authentication.
     *
     * @return true if the client uses authentication.
     */
    Boolean isAuthenticationEnabled();

    /**
     * Provides a list of all cluster nodes
     *
     * Similar to {@link #getClusterNodes(com.dorvilix.splusserver.domain.cluster.NodeType)}
     *
     * @throws NotAuthenticatedException The client was not authenticated.
     * @return The cluster nodes list.
     * */
    ClusterNodeList getClusterNodes() throws NotAuthenticatedException;

    /**
     * Provides a list of all cluster nodes, but filtered by a certain node-type
     *
     * Similar to {@link #getClusterNodes()}
     *
     * @throws NotAuthenticatedException The client was not authenticated.
     * @return The cluster nodes filtered by node type.
     * @see com.dorvilix.splusserver.domain.cluster.NodeType
     * */
    ClusterNodeList getClusterNodes(NodeType type) throws NotAuthenticatedException;

    /**
     * Provides details for a given cluster node
     *
     * @return The cluster node details.
     * @throws NotAuthenticatedException The client was not authenticated.
     * */
    ClusterNodeDetails getClusterNode(NodeType type, String nodeName) throws NotAuthenticatedException;

    /**
     * Tries to reschedules a job, i. e. move its from one node to another node. <br>
     * The job will be automatically terminated. <br>
     * If the job is in use, i.e. one or more clients are connected, the job won't be rescheduled.<br>
     * If the job is not/is already scheduled for the from node, the method will return a corresponding value.<br>
     *
     * @param jobId        The id of the job to move.
     * @param fromNodeType The type of the node the job is running/scheduled on.
     * @param fromUri      The name of the node the job is running/scheduled on. In case of a master client, an empty
     *                     string for the uri can be used.
     * @param toNodeType   The type of the node the job should be moved to.
     * @param toUri        The name of the node the job should be moved to. In case of a master client, an empty string
     *                     for the uri can be used.
     * @return True if the job was rescheduled successfully, false otherwise.
     * @see NodeType
     * @see AdministrationClient
     */
    boolean rescheduleJob(String jobId,
                          NodeType fromNodeType, String fromUri,
                          NodeType toNodeType, String toUri) throws NotAuthenticatedException, JobDoesNotExistException, IllegalArgumentException;

    //------------- Package Management -------------------------

    /**
     * Uploads a package to the package repository.
     *
     * @param packageName     Name of the package being uploaded.
     * @param version         Package version being uploaded (Only accepts numbers and dots).
     * @param protectionLevel Specifies the package protection level (Protection is applied
     *                        in REsponse).
     * @param filePath        The absolute path of the folder which contains all the package files.
     * @throws NotAuthenticatedException is thrown when the user is not authenticated.
     * @throws IllegalArgumentException  is thrown if the provided parameters do not meet the proper requirements.
     * @throws IllegalStateException     is thrown if an error occured while trying to upload the package.
     * @throws FileNotFoundException     is thrown if the specified filePath isn't found or is invalid.
     */

    void uploadPackageVersion(String packageName, String version, ProtectionLevel protectionLevel, String filePath) throws NotAuthenticatedException, IllegalArgumentException,
            IllegalStateException, FileNotFoundException;

    /**
     * Deletes a package from the repository
     *
     * @param packageName The name of package being deleted
     * @throws NotAuthenticatedException is thrown when the user is not authenticated.
     * @throws IllegalArgumentException  is thrown if the package name is null/empty.
     * @throws IllegalStateException     is thrown if an error occured while trying to delete the package.
     */

    void deletePackage(String packageName) throws NotAuthenticatedException, IllegalArgumentException,
            IllegalStateException;

    /**
     * Lists all packages being held in the repository
     *
     * @throws NotAuthenticatedException is thrown when the user is not authenticated.
     * @throws IllegalStateException     is thrown if an error occured while trying to retrieve the list of packages.
     */

    public PackageRepositoryEntryList getAllPackages() throws NotAuthenticatedException,
            IllegalStateException;

    //----------------------------------------------------------

}
