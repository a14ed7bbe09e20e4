package com.dorvilix.splusserver.api.interfaces;

import com.dorvilix.splusserver.domain.SplusDataResult;
import com.dorvilix.splusserver.domain.binary.SerializationType;
import com.dorvilix.splusserver.domain.configuration.ConfigurationInfo;
import com.dorvilix.splusserver.exception.JobDoesNotExistException;
import com.dorvilix.splusserver.exception.NotAuthenticatedException;
import com.dorvilix.splusserver.exception.sessions.SessionDoesNotExistException;
import com.dorvilix.splusserver.exception.sessions.UnableToAllocateSessionException;
import com.dorvilix.splusserver.notification.NotificationListener;

import java.util.Properties;

/**
 * Operations common to the administration, expression and function clients: job output, binary
 * objects, notification listeners, server info and sessions. WebdavApiClient does not extend it.
 */
public interface BaseClient {

    /**
     * A field in an interface is implicitly public static final, so every implementing class sees
     * this key unqualified. Changing the string changes the key that every lookup using this
     * constant matches.
     */
    String TIBCO_STATSVCS_SSL_ALLOW_ANY_CERTIFICATE = "tibco.statsvcs.ssl.allow.any.certificate";

    /**
     * Get a representation of the job output which will be parsed depending on the response type.
     *
     * @param jobId The id of the job. This must include the schedule id part for example sch_l60yh11c1g
     * @return a {@link SplusDataResult} instance of a parsed JSON response contained in a {@link String}
     * @throws JobDoesNotExistException
     */
    SplusDataResult getJobDetails(String jobId) throws JobDoesNotExistException, NotAuthenticatedException;

    /**
     * Use the generic S+ server connector manager to receive binary objects from the server.
     * We only support bytes for now, all the other options will provide a textual representation.
     *
     * @param jobId           The job from which we request an object.
     * @param serializedType  Format in which the object will be returned.
     * @param objectName      The name of the object to be serialized and sent over to the client.
     * @return A byte array representing a serialized inflated object
     * @throws JobDoesNotExistException
     */
    byte[] receiveBinaryObject(String jobId, SerializationType serializedType, String objectName) throws JobDoesNotExistException, NotAuthenticatedException;

    /**
     * Registers (or reregisters) a callback listener for the current client.
     *
     * The registered callback will be used for all notification requests made by the client.
     *
     * @param notificationListener The callback to be registered.
     * */
    void setNotificationListener(NotificationListener notificationListener);

    /**
     * Get the currently registered notification callback for the client.
     * @return the currently registered notification callback.
     */
    NotificationListener getNotificationListener();

    /**
     * Registers (or reregisters) a callback listener for the given channel.
     *
     * The registered callback will be used for specific notification requests. All other notifications, including the
     * ones registered using {@link #setNotificationListener(com.dorvilix.splusserver.notification.NotificationListener)}}
     * will be discarded for the channel.
     */
    void setNotificationListener(NotificationListener notificationListener, String channel);

    /**
     * Get the currently registered notification callback for the given channel,
     * or null if no callback has been set.
     * @return the currently registered notification callback.
     */
    NotificationListener getNotificationListener(String channel);

    /**
     * Remove the callback registered for the current client using
     * {@link #setNotificationListener(com.dorvilix.splusserver.notification.NotificationListener)}
     */
    void removeNotificationListener();

    /**
     * Remove the callback registered for the given channel using
     * {@link #setNotificationListener(com.dorvilix.splusserver.notification.NotificationListener, String)}
     */
    void removeNotificationListener(String channel);

    /**
     * Return the password that a client was created with.
     */
    String getPassword();

    /**
     * Return the user name that a client was created with.
     */
    String getUserName();

    /**
     * Get extended server information for the service URL associated with the client.
     *
     * @return The extended server information for the service URL associated with the client.
     */
    Properties getExtendedServerInfo() throws NotAuthenticatedException;

    /**
     * Get a part of the current configuration information for the server.
     * This information is the same that you can get when you start the server
     * as a console application or as a service with the -version option.
     * The returned information contains the version, the server type, system information
     */
    ConfigurationInfo getConfigurationInfo() throws IllegalStateException;

    /**
     * Start a new session on the server.
     *
     * @return The id of the new session.
     * @throws IllegalStateException            The client mode that have been used on the beginning does not allow
     *                                          operations with sessions.
     * @throws NotAuthenticatedException        The client was not authenticated.
     * @throws IllegalArgumentException         Thrown if the session object is null or if it doesn't have an id.
     * @throws UnableToAllocateSessionException
     * @see Session
     */
    String startSession() throws IllegalStateException, NotAuthenticatedException, IllegalArgumentException, UnableToAllocateSessionException;

    /**
     * Get a new session with the specified name and closes it. The session have to exist,
     * otherwise a {@link SessionDoesNotExistException} will be thrown.
     *
     * @param sessionId The session to be closed
     * @throws IllegalStateException         The client mode that have been used on the beginning does not allow
     *                                       operations with sessions.
     * @throws NotAuthenticatedException     The client was not authenticated.
     * @throws IllegalArgumentException      Thrown if the session object is null or if it doesn't have an id.
     * @throws SessionDoesNotExistException
     * @see Session
     */
    void stopSession(String sessionId) throws IllegalStateException, NotAuthenticatedException,
            IllegalArgumentException, SessionDoesNotExistException;
}
