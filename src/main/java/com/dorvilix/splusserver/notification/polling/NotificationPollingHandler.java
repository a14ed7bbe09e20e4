/*
 * Tracks the status of registered jobs per service URL by polling, for clients using the Polling
 * notification type. registerJobId records jobs as Waiting, and startPollingThread starts a daemon
 * thread that every 500 ms asks each service for each job's current status. A status that differs
 * from the stored one is sent to NotificationReceiver.instance as an eJobStatusChanged message and
 * then stored. Jobs whose status is final, or whose query fails, are dropped from tracking. Each
 * service's client and cluster id are created lazily on the polling thread.
 */
package com.dorvilix.splusserver.notification.polling;

import com.dorvilix.splusserver.api.bridge.CommonServerBridge;
import com.dorvilix.splusserver.api.factory.ClientFactory;
import com.dorvilix.splusserver.domain.SplusStatus;
import com.dorvilix.splusserver.domain.Value;
import com.dorvilix.splusserver.domain.configuration.ConfigurationInfo;
import com.dorvilix.splusserver.exception.NotAuthenticatedException;
import com.dorvilix.splusserver.exception.api.BridgeException;
import com.dorvilix.splusserver.notification.NotificationMessage;
import com.dorvilix.splusserver.notification.NotificationReceiver;
import com.dorvilix.splusserver.notification.NotificationType;
import com.dorvilix.splusserver.notification.eNotificationMessageType;
import com.dorvilix.splusserver.xml.XmlUtil;

import java.util.Date;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NotificationPollingHandler {

    private final static Log log = LogFactory.getLog(NotificationPollingHandler.class);

    /**
     * Keyed by service URL; each entry holds that service's lazily built client, its cluster id
     * and the jobs being watched with their last known status.
     */
    private ConcurrentHashMap<String, PollingEntry> pollingEntries = new ConcurrentHashMap<String, PollingEntry>();

    public void startPollingThread() {
        Runnable loop = new Runnable() {
            @Override
            public void run() {
                runPollingThread();
            }
        };

        final Thread th = new Thread(null, loop, Thread.currentThread().getName()
                                                + "-startPollingThread");
        th.setDaemon(true);
        th.start();
    }

    /**
     * Never returns; a Throwable anywhere in a pass is swallowed, and the thread sleeps and starts
     * the next pass.
     */
    protected void runPollingThread() {
        while (true) {
            try {
                for (Map.Entry<String, PollingEntry> entry : pollingEntries.entrySet()) {
                    // Jobs to stop tracking are collected here and removed only after every job of
                    // this service has been checked.
                    final LinkedList<String> completedJobIds = new LinkedList<String>();
                    final String serviceUrl = entry.getKey();
                    final PollingEntry pollingEntry = entry.getValue();
                    if (pollingEntry.registeredJobIds.size() == 0) {
                        // there is nothing to report, no need to do anything
                        continue;
                    }
                    // If reading the configuration fails, clusterId stays null, this service is
                    // skipped and this is retried on the next pass.
                    try {
                        initPollingEntryIfNeeded(serviceUrl, pollingEntry);
                    } catch (Exception e) {
                        log.warn("Unable to read the configuration of " + serviceUrl, e);
                        continue;
                    }
                    final ConcurrentHashMap<String, SplusStatus> jobList = pollingEntry.registeredJobIds;
                    // Iteration over a ConcurrentHashMap key set is weakly consistent, so a job
                    // registered during the pass may be picked up now or on the next pass.
                    for (String jobId : jobList.keySet()) {
                        SplusStatus status = null;
                        try {
                            // A failed query is treated as Interrupted and the job is queued for
                            // removal, so one last change notification is still sent if the stored
                            // status differed.
                            status = pollingEntry.client.getCurrentJobStatus(jobId);
                        } catch (Exception e) {
                            log.warn("Unable to get the job status - assuming deleted", e);
                            completedJobIds.add(jobId);
                            status = SplusStatus.Interrupted;
                        }
                        // Registration stores Waiting, so a first poll returning for example
                        // Running is reported, while a job still Waiting produces no message.
                        final SplusStatus oldStatus = pollingEntry.registeredJobIds.get(jobId);
                        if (!status.equals(oldStatus)) {
                            // this is our notification
                            // we know that the status has changed
                            final NotificationMessage notificationMessage = new NotificationMessage(
                                    new Date(), pollingEntry.clusterId,
                                    eNotificationMessageType.eJobStatusChanged,
                                    NotificationType.Polling, jobId, new String[] { status.toString() });
                            NotificationReceiver.instance.notifyStatusChange(pollingEntry.client.bridge.getServiceUrl(),
                                    notificationMessage);
                            // Storing the reported status means the same status is not reported
                            // again on later passes.
                            pollingEntry.registeredJobIds.put(jobId, status);
                        }
                        if (status.isFinal()) {
                            completedJobIds.add(jobId);
                        }
                    }
                    for (String jobId : completedJobIds) {
                        jobList.remove(jobId);
                    }
                }
            } catch (Throwable e) {
                // catch all exceptions so that the thread never fails
            }
            // The 500 ms pause also follows a pass that ended in an exception, which keeps a
            // failing service from being queried in a tight loop.
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // ignore the interrupt
            }
        }
    }

    protected void initPollingEntryIfNeeded(final String serviceUrl, final PollingEntry pollingEntry) {
        // The client is kept even when the configuration read below throws, so a later pass
        // repeats only that read.
        if (pollingEntry.client == null) {
            pollingEntry.client = new NotificationPollingClient(serviceUrl);
        }
        if (pollingEntry.clusterId == null) {
            pollingEntry.clusterId = pollingEntry.client.getConfigurationInfo().getServiceId();
        }
    }

    /**
     * Its fields are written only by the polling thread through initPollingEntryIfNeeded;
     * registerJobId touches only the job map.
     */
    private static final class PollingEntry {
        NotificationPollingClient client;
        String clusterId;

        ConcurrentHashMap<String, SplusStatus> registeredJobIds = new ConcurrentHashMap<String, SplusStatus>();
    }

    private static class NotificationPollingClient {
        private NotificationCommonServerBridge bridge = new NotificationCommonServerBridge();

        /**
         * Supplies this handler's logger and an empty service-specific path to the bridge, and
         * adds the job status query.
         */
        private static class NotificationCommonServerBridge extends CommonServerBridge {

            @Override
            protected Log getLogger() {
                return NotificationPollingHandler.log;
            }

            @Override
            protected String getServiceSpecificPath() {
                return "";
            }

            public SplusStatus getCurrentJobStatus(String jobId) throws BridgeException, NotAuthenticatedException {
                // For job id 42 this requests serviceUrl followed by /api/public/JobStatus/42,
                // unmarshals the XML reply into a Value and maps its string with
                // SplusStatus.getEnum.
                final String url = getServiceUrl() + "/api/public/JobStatus/" + jobId;
                final String stringResult = readUrlResult(url);
                final Value v = XmlUtil.unmarshal(Value.class, stringResult);
                return SplusStatus.getEnum(v.getValue());
            }
        }

        public NotificationPollingClient(String serviceUrl) {
            this.bridge.setServiceUrl(serviceUrl);
        }

        public SplusStatus getCurrentJobStatus(String jobId) throws BridgeException, NotAuthenticatedException {
            return bridge.getCurrentJobStatus(jobId);
        }

        public ConfigurationInfo getConfigurationInfo() {
            final ConfigurationInfo info = XmlUtil.unmarshal(ConfigurationInfo.class, bridge.getConfigurationInfo());
            // Info is returned only after throwExceptionIfError has been called on it, so the
            // caller receives an exception instead of the info when that check throws.
            info.throwExceptionIfError();
            return info;
        }

    }

    public void registerJobId(String serviceUrl, String jobId) {
        // Registrations are ignored unless the client factory is set to polling notifications.
        if (ClientFactory.getNotificationType() == NotificationType.Polling) {
            if (!pollingEntries.containsKey(serviceUrl)) {
                // putIfAbsent keeps a single entry when two threads register jobs for a new
                // service URL at the same time.
                pollingEntries.putIfAbsent(serviceUrl, new PollingEntry());
            }
            // Registering a job that is already tracked resets its stored status to Waiting, so
            // its next polled status is reported again unless it is still Waiting.
            pollingEntries.get(serviceUrl).registeredJobIds.put(jobId, SplusStatus.Waiting);
        }
    }
}
