package com.dorvilix.splusserver.api;

import com.dorvilix.splusserver.api.bridge.ICommonServerBridge;
import com.dorvilix.splusserver.api.interfaces.BaseClient;
import com.dorvilix.splusserver.binary.BinaryResultSerializer;
import com.dorvilix.splusserver.binary.BinarySerializationProtocol;
import com.dorvilix.splusserver.domain.Authentication;
import com.dorvilix.splusserver.domain.SplusDataResult;
import com.dorvilix.splusserver.domain.SplusStatus;
import com.dorvilix.splusserver.domain.binary.BinaryDataResult;
import com.dorvilix.splusserver.domain.binary.SerializationType;
import com.dorvilix.splusserver.domain.configuration.ConfigurationInfo;
import com.dorvilix.splusserver.domain.job.ImmediateJobStartup;
import com.dorvilix.splusserver.domain.job.JobStartup;
import com.dorvilix.splusserver.domain.job.SynchronousJobStartup;
import com.dorvilix.splusserver.domain.representation.BinaryValueRepresentation;
import com.dorvilix.splusserver.domain.representation.SpxmlValueRepresentation;
import com.dorvilix.splusserver.domain.session.SessionAdminResult;
import com.dorvilix.splusserver.exception.BaseException;
import com.dorvilix.splusserver.exception.GenericException;
import com.dorvilix.splusserver.exception.JobDoesNotExistException;
import com.dorvilix.splusserver.exception.NotAuthenticatedException;
import com.dorvilix.splusserver.exception.ServerTimeoutException;
import com.dorvilix.splusserver.exception.api.ApiException;
import com.dorvilix.splusserver.exception.api.BridgeException;
import com.dorvilix.splusserver.exception.api.ServerCreationException;
import com.dorvilix.splusserver.exception.sessions.SessionDoesNotExistException;
import com.dorvilix.splusserver.exception.sessions.UnableToAllocateSessionException;
import com.dorvilix.splusserver.notification.NotificationAcknowledger;
import com.dorvilix.splusserver.notification.NotificationListener;
import com.dorvilix.splusserver.notification.NotificationMessage;
import com.dorvilix.splusserver.notification.NotificationReceiver;
import com.dorvilix.splusserver.notification.NotificationRequest;
import com.dorvilix.splusserver.util.UrlUtil;
import com.dorvilix.splusserver.xml.XmlUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.logging.Log;

/**
 * @see BaseClient
 */
public abstract class CommonApi implements BaseClient {

    private ICommonServerBridge mServerBridge = null;

    // Notification
    private NotificationListener defaultNotificationListener = null;
    private HashMap<String, NotificationListener> jobIdListenerMap = new HashMap<>();
    private String clusterId;
    /**
     * Holds up to 300 terminal notifications for jobs that have no per-job listener yet, so a job
     * that finishes before its listener is attached is still reported.
     */
    private final EarlyNotificationCache earlyNotificationCache = new EarlyNotificationCache(300);
    /**
     * This lock is shared by handleNotification and setNotificationListener(listener, jobId). It
     * keeps a notification from arriving between the cache lookup and the map put, where it would
     * be lost.
     */
    private final Lock notificationCacheLock = new ReentrantLock();
    private NotificationListener notificationListener;
    private NotificationAcknowledger notificationAcknowledger;

    // Notification
    protected void registerForNotifications() {
        notificationAcknowledger = new NotificationAcknowledger() {

            @Override
            public void acknowledgeNotification(NotificationMessage notification) throws Exception {
                try {
                    getServerBridge().acknowledgeNotification(notification.getCanonicalString());
                } catch (BaseException x) {
                    // do not wrap server exceptions
                    throw x;
                } catch (Exception x) {
                    // Wrap all others
                    throw new ApiException(x);
                }
            }

            @Override
            public String getServiceId() {
                // This returns the cluster id current at call time, which setClusterId can change.
                return clusterId;
            }

        };

        // The acknowledger is keyed by the bridge's service URL.
        getNotificationReceiver().setNotificationAcknowledger(getServerBridge().getServiceUrl(), notificationAcknowledger);

        notificationListener = new NotificationListener() {
            @Override
            public void handleNotification(NotificationMessage notification) {
                notificationCacheLock.lock();
                try {
                    // Only notifications with a job id from this service's cluster id are handled.
                    // clusterId must be non-null here, which setServerBridge checks before
                    // registering.
                    if (notification.getJobId() != null && clusterId.equals(notification.getServerId())) {
                        // check whether the jobID was previously registered.
                        if (jobIdListenerMap.containsKey(notification.getJobId())) {
                            // The per-job listener runs while the lock is held, so it must not
                            // block on another thread that needs this lock.
                            jobIdListenerMap.get(notification.getJobId()).handleNotification(notification);
                        } else {
                            // in case we receive messages really fast before the listener registration + subsequently an async execution
                            // occurs for actual job execution
                            earlyNotificationCache.addIfTerminated(notification.getJobId(), notification);
                            if (defaultNotificationListener != null) {
                                defaultNotificationListener.handleNotification(notification);
                            }
                        }
                    }
                } finally {
                    notificationCacheLock.unlock();
                }

            }
        };

        // The receiver is a single shared instance, so every CommonApi adds a listener and filters
        // by its own cluster id.
        getNotificationReceiver().addNotificationListener(notificationListener);
    }

    @Override
    public SplusDataResult getJobDetails(String jobId) throws JobDoesNotExistException, NotAuthenticatedException {
        AtomicReference<String> contentTypeRef = new AtomicReference<String>();
        byte[] res = getServerBridge().getJobDetails(jobId, contentTypeRef, true);
        return convertToResult(contentTypeRef, res);
    }

    @Override
    public byte[] receiveBinaryObject(String jobId, SerializationType serializationType, String objectId) throws JobDoesNotExistException, NotAuthenticatedException {
        AtomicReference<String> contentTypeRef = new AtomicReference<String>();
        byte[] res = getServerBridge().receiveBinaryObject(jobId, serializationType, objectId, contentTypeRef);
        String contentType = contentTypeRef.get();
        // Only the serialized content type is returned as raw bytes. An XML reply is expected to
        // carry an error, which the check throws. If it does not throw, the reply is treated as
        // invalid.
        if (BinarySerializationProtocol.CONTENT_TYPE.equals(contentType)) {
            return res;
        } else if (contentType != null && contentType.startsWith("text/xml")) {
            checkErrorAndReturnResultObject(UrlUtil.toStringInUtf8(res));
            throw new IllegalStateException("Invalid response type received");
        } else {
            throw new IllegalStateException("Unknown response content type: " + contentType);
        }
    }

    /**
     * <p>Converts a raw server response into a {@link SplusDataResult}, either from the binary
     * serialized form or from the XML form, depending on the content type.</p>
     *
     * @param contentTypeRef the content type
     * @param res            the result
     * @return the SplusDataResult representation of the result
     * @throws NotAuthenticatedException indicates that the user is not authenticated
     */
    protected SplusDataResult convertToResult(AtomicReference<String> contentTypeRef, byte[] res) throws JobDoesNotExistException, NotAuthenticatedException {
        String contentType = contentTypeRef.get();
        if (BinarySerializationProtocol.CONTENT_TYPE.equals(contentType)) {
            BinaryDataResult binaryDataResult = BinaryResultSerializer.deserialize(res);
            SplusDataResult splusDataResult = binaryDataResult.getSplusDataResult();
            // Errors are thrown before any representation is attached.
            splusDataResult.throwExceptionIfError();

            // An XML return value takes precedence over the serialized payload. The payload is
            // used only when no return value is present, and it is then marked as the return
            // value.
            if (splusDataResult.hasReturnValue()) {
                splusDataResult.setReturnValueRepresentation(new SpxmlValueRepresentation(splusDataResult.getReturnValue()));
            } else if (binaryDataResult.getSerializedData() != null) {
                splusDataResult.setReturnValueRepresentation(new BinaryValueRepresentation(binaryDataResult.getSerializationType(), binaryDataResult.getSerializedData()));
                splusDataResult.setHasReturnValue(true);
            }

            return splusDataResult;
        } else if (contentType != null && contentType.startsWith("text/xml")) {
            return checkErrorAndReturnResultObject(UrlUtil.toStringInUtf8(res));
        } else {
            throw new IllegalStateException("Unknown response content type: " + contentType);
        }
    }

    @Override
    public ConfigurationInfo getConfigurationInfo() throws IllegalStateException {

        String xml = getServerBridge().getConfigurationInfo();

        ConfigurationInfo info = XmlUtil.unmarshal(ConfigurationInfo.class, xml);
        info.throwExceptionIfError();
        return info;
    }

    @Override
    public String startSession() throws IllegalStateException, NotAuthenticatedException, IllegalArgumentException, UnableToAllocateSessionException {
        String xml = getServerBridge().startSession();
        SessionAdminResult info = XmlUtil.unmarshal(SessionAdminResult.class, xml);
        // A start cannot refer to an existing session, so this exception is ignored. Other errors
        // are still thrown.
        try {
            info.throwExceptionIfError();
        } catch (SessionDoesNotExistException x) {
            // Should not happen on 'start'
        }

        return info.getSessionToken();
    }

    @Override
    public void stopSession(String sessionToken) throws IllegalStateException, NotAuthenticatedException, IllegalArgumentException, SessionDoesNotExistException {
        String xml = getServerBridge().stopSession(sessionToken);
        SessionAdminResult info = XmlUtil.unmarshal(SessionAdminResult.class, xml);
        try {
            // Allocation errors do not apply to a stop and are ignored.
            info.throwExceptionIfError();
        } catch (UnableToAllocateSessionException x) {
            // Should not happen on 'close'
        }
    }

    protected SplusDataResult checkErrorAndReturnResultObject(String xml) throws JobDoesNotExistException, NotAuthenticatedException {

        SplusDataResult res = deserializeResponse(SplusDataResult.class, xml);
        res.throwExceptionIfError();
        return res;
    }

    protected static <T> T deserializeResponse(Class<T> clazz, String xml) {
        try {
            return XmlUtil.unmarshal(clazz, xml);
        } catch (Throwable e) {
            // Any Throwable, including Errors, is reported as IllegalStateException, with the full
            // XML text in the message.
            throw new IllegalStateException("Unable to deserialize response - invalid response from the server." + " Class is " + clazz.getName() + " and the xml String is " + xml, e);
        }
    }

    private NotificationReceiver getNotificationReceiver() {
        // This static instance is shared by all CommonApi objects.
        return NotificationReceiver.instance;
    }

    @Override
    public void setNotificationListener(NotificationListener listener) {
        this.defaultNotificationListener = listener;
    }

    @Override
    public NotificationListener getNotificationListener() {
        return this.defaultNotificationListener;
    }

    @Override
    public void setNotificationListener(NotificationListener listener, String jobId) {
        notificationCacheLock.lock();
        try {
            // A terminal notification that arrived before this registration is handed straight to
            // the listener and is not kept in the map. It is removed from the cache, so it is
            // delivered only once.
            NotificationMessage message = this.earlyNotificationCache.removeIfExist(jobId);
            if (message == null) {
                jobIdListenerMap.put(jobId, listener);
            } else {
                listener.handleNotification(message);
            }
        } finally {
            notificationCacheLock.unlock();
        }
    }

    @Override
    public NotificationListener getNotificationListener(String jobId) {
        return jobIdListenerMap.get(jobId);
    }

    @Override
    public void removeNotificationListener() {
        this.defaultNotificationListener = null;
    }

    @Override
    public void removeNotificationListener(String jobId) {
        notificationCacheLock.lock();
        try {
            jobIdListenerMap.remove(jobId);
        } finally {
            notificationCacheLock.unlock();
        }

    }

    /**
     * <p>Creates a notification request through the notification receiver.</p>
     *
     * @return The notification request String or an empty String if no request was made
     */
    protected String createNotificationRequest() {
        // An empty string tells callers that no notification request was made.
        String req = "";

        NotificationRequest notification = getNotificationReceiver().createNotificationRequest();
        // A null request means the notification system is down
        if (notification != null) {
            req = notification.getCanonicalString();
        }

        return req;
    }

    @Override
    public String getPassword() {
        return mServerBridge.getPassword();
    }

    @Override
    public String getUserName() {
        return mServerBridge.getUserName();
    }

    public Boolean validateUserCredentials() throws ApiException {
        try {
            return mServerBridge.validateUserCredentials();
        } catch (BridgeException x) {
            getLogger().error("validateUserCredentials threw an exception", x);
            throw new ApiException(x);
        } catch (NotAuthenticatedException e) {
            throw new ApiException(e);
        }
    }

    public Boolean validateUserCredentials(String userName, String password) throws ApiException {
        try {
            return mServerBridge.validateUserCredentials(userName, password);
        } catch (BridgeException x) {
            getLogger().error("validateUserCredentials threw an exception", x);
            throw new ApiException(x);
        }
    }

    /**
     * Indicates whether the user has authenticated successfully with the server or not
     *
     * @param xml the String representation of the authentication result
     * @throws NotAuthenticatedException indicates that the user is not authenticated
     */
    protected void checkAuthentication(String xml) throws NotAuthenticatedException, GenericException {
        try {
            Authentication auth = XmlUtil.unmarshal(Authentication.class, xml);
            if (!auth.getStatus()) {
                throw new NotAuthenticatedException("Not authenticated");
            }

        } catch (NotAuthenticatedException e) {
            throw e;
        } catch (Throwable e) {
            // The cause is dropped, and only the XML text is carried in the message.
            throw new GenericException("XML marshal error: " + xml);
        }
    }

    /**
     * Deserialize a server Exception
     *
     * @param xml xml representation of the server Exception
     * @throws BaseException the deserialized exception
     */
    protected void checkException(String xml)
            throws BaseException {
        // This method never returns when the XML parses as a server exception. Otherwise
        // checkAuthentication decides the outcome, and it returns normally only for an
        // authentication element with status true.
        try {
            com.dorvilix.splusserver.domain.Exception ex = XmlUtil.unmarshal(com.dorvilix.splusserver.domain.Exception.class, xml);
            throw ex.getException();
        } catch (BaseException e) {
            throw e;
        } catch (Throwable e) {
            checkAuthentication(xml);
        }
    }

    /**
     * <p>This implementation will return the same JobStartup instance if the user passed
     * a {@link ImmediateJobStartup} but return {@link ImmediateJobStartup#ASYNCHRONOUS} if the user
     * passed {@link SynchronousJobStartup}.  A subclass can override this and not call the default
     * implementation if desired</p>
     *
     * @param clientSpecifiedStartup the {@link JobStartup} the user passed to us
     * @return the {@link JobStartup} instance the we should send to the server
     */
    protected JobStartup getJobStartupToSendToServer(JobStartup clientSpecifiedStartup) {
        // A synchronous startup is sent as ASYNCHRONOUS so the server returns at once. The client
        // then waits for completion through notifications.
        if (clientSpecifiedStartup instanceof SynchronousJobStartup) {
            return ImmediateJobStartup.ASYNCHRONOUS;
        } else {
            return clientSpecifiedStartup;
        }
    }

    /**
     * Given a {@link JobStartup} and a raw XML string from a job start/execute request,
     * this will return the {@link SplusDataResult} object (the result is processed regardless of what
     * the {@link JobStartup} parameter is).  If the {@link JobStartup} is {@link SynchronousJobStartup},
     * then we will wait until the job is finishes.
     *
     * @param jobStartup the user's job startup specification
     * @param xml        the response String
     * @return the {@link SplusDataResult} object.
     * @throws NotAuthenticatedException if the XML indicates authentication is required
     * @see #waitUntilDone(String, long)
     * @see #deserializeResponseAndRegisterJob(String)
     */
    protected SplusDataResult deserializeAndMakeSureIsReady(JobStartup jobStartup, String xml) throws NotAuthenticatedException {
        // This registers the job with the notification receiver before a synchronous wait begins.
        SplusDataResult splusDataResult = deserializeResponseAndRegisterJob(xml);

        if (jobStartup instanceof SynchronousJobStartup) {
            SynchronousJobStartup synchronousJobStartup = (SynchronousJobStartup) jobStartup;
            return waitUntilDone(splusDataResult.getJobId(), synchronousJobStartup.timeoutMillis);
        } else {
            return splusDataResult;
        }
    }

    protected SplusDataResult deserializeAndMakeSureIsReady(JobStartup jobStartup, AtomicReference<String> contentTypeRef, byte[] res) throws NotAuthenticatedException {
        try {
            SplusDataResult result = convertToResult(contentTypeRef, res);
            // The job id is registered with the receiver before any wait, so notifications for
            // this job reach the listener.
            getNotificationReceiver().registerJobId(getServerBridge().getServiceUrl(), result.getJobId());
            if (jobStartup instanceof SynchronousJobStartup) {
                SynchronousJobStartup synchronousJobStartup = (SynchronousJobStartup) jobStartup;
                return waitUntilDoneBinary(result.getJobId(), synchronousJobStartup.timeoutMillis);
            } else {
                return result;
            }
        } catch (JobDoesNotExistException e) {
            // A job deleted between start and result becomes an unchecked exception here.
            throw new IllegalStateException("Job got deleted", e);
        }
    }

    /**
     * Waits for the job's status to be done to get the job's information.
     *
     * @param jobId the job ID
     * @return the SplusDataResult object for the finished job
     * @throws NotAuthenticatedException if the request is not authenticated
     * @throws ServerTimeoutException    if the wait for the job timed out
     */
    protected SplusDataResult waitUntilDone(String jobId, long timeoutMillis) throws NotAuthenticatedException, ServerTimeoutException {
        waitForJobCompletion(jobId, timeoutMillis);

        try {
            return getJobDetails(jobId);
        } catch (JobDoesNotExistException e) {
            // The job existed when the wait started, so its absence now is reported as an
            // unchecked exception.
            throw new IllegalStateException("Job was deleted from the server before the end of the wait");
        }
    }

    protected SplusDataResult waitUntilDoneBinary(String jobId, long timeoutMillis) throws NotAuthenticatedException, ServerTimeoutException, JobDoesNotExistException {
        waitForJobCompletion(jobId, timeoutMillis);
        return getJobDetails(jobId);
    }

    /**
     * Place the thread into a waiting state until the job is complete.  If the job is not
     * finished within the given timeout (300000 ms when 0 is passed)
     * then a {@link ServerTimeoutException} is thrown.
     *
     * @param jobId the ID of the job
     */
    protected void waitForJobCompletion(String jobId, long timeoutMillis) {
        // Zero means the 300000 ms default (five minutes). A negative value reaches Object.wait,
        // which rejects it with IllegalArgumentException.
        timeoutMillis = timeoutMillis == 0 ? 300000L : timeoutMillis;

        // This one object serves as both the completion flag and the monitor that the listener
        // notifies.
        final AtomicReference<Boolean> doneLock = new AtomicReference<Boolean>(Boolean.FALSE);

        // Add a temporary listener
        setNotificationListener(new NotificationListener() {
            @Override
            public void handleNotification(NotificationMessage message) {
                // Any JobStatus message whose status is neither Waiting nor Running counts as
                // finished, including one with a null status.
                if ("JobStatus".equals(message.getNotificationMessageTypeValue()) && !(SplusStatus.Waiting.equals(message.getJobStatus()) || SplusStatus.Running.equals(message.getJobStatus()))) {
                    synchronized (doneLock) {
                        doneLock.set(Boolean.TRUE);
                        doneLock.notify();
                    }
                }
            }
        }, jobId);

        // Wait until the job is done
        synchronized (doneLock) {
            try {
                // There is a single timed wait and no loop. A wakeup or interrupt that leaves the
                // flag FALSE falls through to the timeout exception below.
                if (!doneLock.get().booleanValue()) {
                    doneLock.wait(timeoutMillis);
                }
            } catch (InterruptedException x) {
                // Keep the interrupt status for the caller
                Thread.currentThread().interrupt();
            }
        }
        removeNotificationListener(jobId);

        // If we timed out then just throw an exception
        if (!doneLock.get().booleanValue()) {
            throw new ServerTimeoutException("Timed out while wating for a job completion");
        }
    }

    /**
     * Make sure that the XML string represents a valid job result and then register this job ID
     * with the notification system (if any).
     *
     * @param xml the String representation of a SplusDataResult object
     * @return the processed SplusDataResult object
     * @throws NotAuthenticatedException
     */
    protected SplusDataResult deserializeResponseAndRegisterJob(String xml) throws NotAuthenticatedException, IllegalArgumentException {
        SplusDataResult splusDataResult = deserializeResponse(SplusDataResult.class, xml);
        try {
            // A missing job is expected this early and is ignored. Any other error in the result
            // is thrown.
            splusDataResult.throwExceptionIfError();
        } catch (JobDoesNotExistException e) {
            // This is too early and it not going to exist.
        }
        // If the notification system is active then register this job ID to listen on it
        getNotificationReceiver().registerJobId(getServerBridge().getServiceUrl(), splusDataResult.getJobId());

        return splusDataResult;
    }

    @Override
    public Properties getExtendedServerInfo() throws NotAuthenticatedException {
        String xml = mServerBridge.getExtendedServerInfo();
        StringReader sr = new StringReader(xml);
        Properties props = new Properties();
        try {
            // A StringReader does not fail on I/O, and whatever parsed before an error is
            // returned.
            props.load(sr);
        } catch (IOException ioe) {
            // do nothing
        }
        return props;
    }

    protected ICommonServerBridge getServerBridge() {
        return mServerBridge;
    }

    /**
     * The bridge must be set before getConfigurationInfo uses it, and clusterId must be non-null
     * before registering, because the handler calls clusterId.equals.
     */
    protected void setServerBridge(ICommonServerBridge client) throws ServerCreationException {
        mServerBridge = client;
        clusterId = getConfigurationInfo().getServiceId();
        if (clusterId == null) {
            throw new ServerCreationException("This service does not specify a valid service Id");
        }
        registerForNotifications();
    }

    /**
     * @return the logger of the subclass
     */
    protected abstract Log getLogger();

    public String getClusterId() {
        return clusterId;
    }

    public void setClusterId(String clusterId) {
        this.clusterId = clusterId;
    }

    /**
     * Done, DoneWithError, Failed and Interrupted are terminal, and a null status is not.
     */
    private static boolean isTerminalStatus(SplusStatus status) {
        return status != null && (status == SplusStatus.Done || status == SplusStatus.DoneWithError || status == SplusStatus.Failed || status == SplusStatus.Interrupted);
    }

    /**
     * This is a bounded FIFO of terminal notifications keyed by job id. Its own lock is taken
     * inside notificationCacheLock, so that is the lock order.
     */
    private static class EarlyNotificationCache {
        private final int size;
        private final List<String> jobIdCache;
        private final Map<String, NotificationMessage> messageMap;
        private final Lock cacheLock = new ReentrantLock();

        public EarlyNotificationCache(int aSize) {
            size = aSize;
            jobIdCache = new ArrayList<>(aSize);
            messageMap = new HashMap<>(aSize);
        }

        public NotificationMessage removeIfExist(String jobId) {
            cacheLock.lock();
            try {
                NotificationMessage message = null;
                // The id list and the map always hold the same keys. The message is looked up only
                // when the id was present.
                if (jobIdCache.remove(jobId)) {
                    message = messageMap.get(jobId);
                    messageMap.remove(jobId);
                }

                return message;
            } finally {
                cacheLock.unlock();
            }

        }

        public void addIfTerminated(String jobId, NotificationMessage message) {
            cacheLock.lock();
            try {
                // Duplicate job ids are ignored, so the first terminal message for a job is kept.
                if (isTerminalStatus(message.getJobStatus()) && !jobIdCache.contains(jobId)) {
                    // Drop the oldest entry once the cache is full
                    if (jobIdCache.size() >= size) {
                        // With size 300, a full list evicts index 0, the oldest entry, before the
                        // add, so at most 300 entries remain.
                        String removeJobId = jobIdCache.get(0);
                        jobIdCache.remove(0);
                        messageMap.remove(removeJobId);
                    }

                    jobIdCache.add(jobId);
                    messageMap.put(jobId, message);
                }
            } finally {
                cacheLock.unlock();
            }
        }
    }
}
