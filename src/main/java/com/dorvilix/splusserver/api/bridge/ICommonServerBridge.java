/*
 * Declares what every service bridge shares: connection settings held through getters and setters
 * (service URL, user name, password, session id), credential and role checks, job and binary
 * object retrieval, notification acknowledgement, server info and session start and stop. Results
 * come back as raw strings or byte arrays.
 */
package com.dorvilix.splusserver.api.bridge;

import com.dorvilix.splusserver.domain.binary.SerializationType;
import com.dorvilix.splusserver.exception.JobDoesNotExistException;
import com.dorvilix.splusserver.exception.NotAuthenticatedException;
import com.dorvilix.splusserver.exception.api.BridgeException;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Extending Serializable means every bridge implementation is serializable by type.
 */
public interface ICommonServerBridge extends Serializable {

    String getServiceUrl();
    void setServiceUrl(String serviceUrl);

    String getPassword();

    void setPassword(String password);

    String getUserName();

    void setUserName(String userName);

    String getSessionId();

    void setSessionId(String sessionId);

    Boolean validateUserCredentials()  throws BridgeException, NotAuthenticatedException;

    /**
     * Unlike the no-argument form, this overload does not declare NotAuthenticatedException.
     */
    Boolean validateUserCredentials(String userName, String password) throws BridgeException;

    String[] getUserRoles() throws BridgeException;

    /**
     * Byte results travel with an AtomicReference holder for the content type.
     */
    byte[] getJobDetails(String jobId, AtomicReference<String> contentType, boolean acceptsBinaryResult) throws BridgeException, JobDoesNotExistException, NotAuthenticatedException;

    byte[] receiveBinaryObject(String jobId, SerializationType splusSupportedBinaryType, String objectName, AtomicReference<String> mimeTypeReference) throws BridgeException, JobDoesNotExistException, NotAuthenticatedException;

    String acknowledgeNotification(String notificationId) throws BridgeException, NotAuthenticatedException;

    String getExtendedServerInfo() throws BridgeException, NotAuthenticatedException;

    String getConfigurationInfo() throws IllegalStateException;

    String startSession() throws NotAuthenticatedException;

    /**
     * Takes a session id, as startSession returns one.
     */
    String stopSession(String sId) throws NotAuthenticatedException;
}
