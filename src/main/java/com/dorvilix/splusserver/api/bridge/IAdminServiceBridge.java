package com.dorvilix.splusserver.api.bridge;

import com.dorvilix.splusserver.domain.cluster.NodeType;
import com.dorvilix.splusserver.domain.packages.ProtectionLevel;
import com.dorvilix.splusserver.exception.JobDoesNotExistException;
import com.dorvilix.splusserver.exception.NotAuthenticatedException;
import com.dorvilix.splusserver.exception.api.BridgeException;

import java.io.FileNotFoundException;

/**
 * Supported operations by the admin service.
 * */
public interface IAdminServiceBridge extends ICommonServerBridge {

    /**
     * Get all the jobs for the specified user.
     *
     * @param userName Specific user to list jobs for.
     * @param status   State to filter on.
     * @return An XML document containing a collection of jobs.
     */
    String getJobs(String userName, String status) throws BridgeException, NotAuthenticatedException;

    /**
     * Get details for all the specified jobs. This method returns a full set of
     * information regarding the job.
     *
     * @param jobIds An array containing the job ids which to get the info on.
     * @return An XML containing a collection of jobs.
     */
    String getJobs(String[] jobIds) throws BridgeException, NotAuthenticatedException;

    /**
     * Stops the running job with the given id.
     *
     * @param jobId The id of the job to stop.
     * @return XML document indicating the success status of the request.
     * */
    String interrupt(String jobId) throws  BridgeException, NotAuthenticatedException, JobDoesNotExistException;

    /**
     * Deletes the given job.
     *
     * @param jobId The job to delete.
     * @return XML document indicating the status of the request.
     * */
    String deleteJob(String jobId) throws BridgeException, NotAuthenticatedException, JobDoesNotExistException;

    /**
     * Delete the jobs with the specified status for the user
     * @param userName The userName who to clear jobs for
     * @param status State to filter on. If null, than delete all jobs made by the user
     * @return XML containing a list of jobs that were deleted
     * */
    String deleteJobs(String userName, String status) throws BridgeException, NotAuthenticatedException;

    /**
     * Delete the listed jobs
     * @param jobIds Jobs to be deleted
     * @return XML containing a list of jobs that were deleted
     * */
    String deleteJobs(String[] jobIds) throws BridgeException, NotAuthenticatedException;

    /**
     * Get the current time as set on the webserver
     *
     * @return The server time specified in XML format
     */
    String getServerTime() throws BridgeException, NotAuthenticatedException;

    /**
     * Return the computer name hosting the associated webserver
     *
     * @return The server name of the host of the associated service URL
     */
    String getServerName() throws BridgeException, NotAuthenticatedException;

    /**
     * Get the version of the S-PLUS server associated with the configured service URL
     *
     * @return The version of S-PLUS
     */
    String getServerVersion() throws BridgeException, NotAuthenticatedException;

    /**
     * Register a notification request.
     *
     * @param notificationRequest The notification payload to register.
     * @return An XML indicating the result of the registration request.
     */
    String registerNotificationRequest(String notificationRequest) throws BridgeException, NotAuthenticatedException;

    /**
     * Get the contents of a text asynchronous job output.
     *
     * @param jobId  The job for which to get the text output.
     * @param offset The offset starting from which the text output is requested.
     * @return String containing the contents of the asynchronous text output.
     */
    String getJobTextOutput(String jobId, long offset) throws BridgeException, NotAuthenticatedException, JobDoesNotExistException;

    /**
     * Get the unacknowledged notifications for the current user
     *
     * @param callbackAddress The address we use for the notifications.
     */
    String getUnacknowledgedNotifications(String callbackAddress) throws BridgeException, NotAuthenticatedException;

    /**
     * Get all notification requests made by the current user
     *
     * @param callbackAddress The address we use to compare with the notifications' addresses
     */
    String getAllNotificationRequests(String callbackAddress) throws BridgeException, NotAuthenticatedException;

    /**
     * Delete the notification request with the provided id.
     *
     * @param notificationId The id of the notification that has to be deleted
     */
    String deleteNotificationRequest(String notificationId) throws BridgeException, NotAuthenticatedException;

    /**
     * Check if the server is using authentication.
     */
    String isAuthenticationEnabled() throws BridgeException, NotAuthenticatedException;

    /**
     * Check if the server is in development mode
     */
    String isDevMode() throws BridgeException, NotAuthenticatedException;

    /**
     * Change the current environment variable. If an empty string is provided as value the environment variable is reset.
     *
     * @param variableName         The name of the environment variable.
     * @param variableValue        The value.
     */
    String changeEnvironment(String variableName, String variableValue) throws BridgeException, NotAuthenticatedException;

    /**
     * Provides a list of all cluster nodes
     *
     * Similar to {@link #getClusterNodes(NodeType)}
     *
     * @throws BridgeException
     * */
    String getClusterNodes() throws BridgeException, NotAuthenticatedException;

    /**
     * Provides a list of all cluster nodes, but filtered by a certain node-type
     *
     * Similar to {@link #getClusterNodes()}
     *
     * @throws BridgeException
     * */
    String getClusterNodes(NodeType type) throws BridgeException, NotAuthenticatedException;

    /**
     * Provides details for a given cluster node
     *
     * @throws BridgeException
     * */
    String getClusterNode(NodeType type, String nodeName) throws BridgeException, NotAuthenticatedException;

    /**
     * Tries to reschedules a job, i. e. move its from one node to another node.
     * The job will be automatically terminated.
     * If the job is in use, i.e. one or more clients are connected, the job won't be rescheduled.
     * If the job is not/is already scheduled for the from node, the method will return a corresponding value.
     *
     * @param jobId
     *        The id of the job to move.
     *
     * @param fromNodeType
     *        The type of the node the job is running/scheduled on.
     *
     * @param fromUri
     *        The name of the node the job is running/scheduled on.
     *        In case of a master client, an empty string for the uri can be used.
     *
     * @param toNodeType
     *        The type of the node the job should be moved to.
     *
     * @param toUri
     *        The name of the node the job should be moved to.
     *        In case of a master client, an empty string for the uri can be used.
     *
     * @return The result of the reschedule request.
     *
     * @see NodeType
     * @see AdministrationClient
     * */
    String rescheduleJob(String jobId,
                             NodeType fromNodeType, String fromUri,
                             NodeType toNodeType, String toUri) throws BridgeException, NotAuthenticatedException;

    /**
     * Uploads a file to the package repository
     */
    String uploadPackageVersion(String packageName, String packageVersion, ProtectionLevel protectionLevel, String file) throws NotAuthenticatedException, IllegalArgumentException, IllegalStateException,
            FileNotFoundException;

    /**
     * Lists every package in the repository and returns the server's answer as a raw String. The
     * matching AdministrationClient method returns a PackageRepositoryEntryList instead. Unlike
     * most methods in this bridge, it does not declare BridgeException. Failures are reported
     * through IllegalStateException, which is unchecked, so callers are not forced by the compiler
     * to handle them.
     */
    String getAllPackages () throws NotAuthenticatedException, IllegalStateException;

    /**
     * Removes a package by name only, with no version argument. It returns the server's answer as
     * a String, while the AdministrationClient counterpart is void. Only the client counterpart
     * documents IllegalArgumentException for a null or empty name, so this signature promises
     * nothing about argument checks. As with getAllPackages, errors surface as the unchecked
     * IllegalStateException, not BridgeException.
     */
    String deletePackage (String packageName) throws NotAuthenticatedException, IllegalStateException;
}
