/*
 * Process-wide hub that receives job notifications and passes them on. At construction it picks
 * one delivery mode from ClientFactory: comet callbacks, a polling thread, or a UDP receiver
 * thread. Incoming messages reach notifyStatusChange, which finds the acknowledger for the
 * message's service. It then queues a task on a single worker thread that acknowledges the message
 * and hands it to every registered listener. Acknowledgers and listeners sit in weak maps guarded
 * by this object's lock. Comet handlers are started per service URL as acknowledgers are
 * registered.
 */
package com.dorvilix.splusserver.notification;

import com.dorvilix.splusserver.api.factory.ClientFactory;
import com.dorvilix.splusserver.notification.comet.NotificationCometHandler;
import com.dorvilix.splusserver.notification.polling.NotificationPollingHandler;
import com.dorvilix.splusserver.notification.udp.NotificationUdpHandler;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NotificationReceiver {

	private static final Log log = LogFactory.getLog(NotificationReceiver.class);

	/**
	 * Created when the class is initialised, so the delivery mode and any receiver thread are
	 * fixed from first use onward.
	 */
	public static final NotificationReceiver instance = new NotificationReceiver();
	
	private String clientIP;
	/**
	 * Stays -1 in polling mode, which makes createNotificationRequest return null.
	 */
	private int clientPort = -1;
	/**
	 * Keyed weakly by service URL. An entry can disappear once nothing else references that URL
	 * string.
	 */
	private WeakHashMap<String, NotificationAcknowledger> acknowledgerMap = new WeakHashMap<String, NotificationAcknowledger>();
	/**
	 * Used as a set. A listener that nothing else references can be dropped without any call to
	 * removeNotificationListener.
	 */
	private WeakHashMap<NotificationListener, Object> listeners = new WeakHashMap<NotificationListener, Object>();
	private NotificationPollingHandler pollingHandler;
	private NotificationUdpHandler udpHandler;
	
	private final NotificationType notificationType;
	private ConcurrentHashMap<String, NotificationCometHandler> cometEntries = new ConcurrentHashMap<String, NotificationCometHandler>();

	/**
	 * Constructor
	 */
	private NotificationReceiver() {
		notificationType = ClientFactory.getNotificationType();
		if (notificationType.equals(NotificationType.CometCallback)) {
			clientPort = NotificationCometHandler.generateClientPort();
		} else if (notificationType.equals(NotificationType.Polling)) {
			pollingHandler = new NotificationPollingHandler();
			pollingHandler.startPollingThread();
		} else {
			udpHandler = new NotificationUdpHandler();
			udpHandler.startReceiverThread();
			clientPort = udpHandler.getPort();
		}
	}

	/**
	 * Executor for notification messages
	 */
    ExecutorService threadPoolExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
			new LinkedBlockingQueue<Runnable>(),
			new NotificationMessageThreadFactory());
    
    /**
     * Names threads poolNotificationMessage-N-thread-M. The executor has one thread and an
     * unbounded queue, so tasks run one at a time in submission order.
     */
    static class NotificationMessageThreadFactory implements ThreadFactory {
        static final AtomicInteger poolNumber = new AtomicInteger(1);
        final ThreadGroup group;
        final AtomicInteger threadNumber = new AtomicInteger(1);
        final String namePrefix;

        NotificationMessageThreadFactory() {
            SecurityManager s = System.getSecurityManager();
            group = (s != null)? s.getThreadGroup() :
                                 Thread.currentThread().getThreadGroup();
            namePrefix = "poolNotificationMessage-" + poolNumber.getAndIncrement() + "-thread-";
        }

		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
			// A daemon thread, so pending notifications do not keep the JVM alive.
			t.setDaemon(true);
            if (t.getPriority() != Thread.NORM_PRIORITY)
                t.setPriority(Thread.NORM_PRIORITY);
            return t;
        }
    }

    /**
     * Notify receive handlers of status change
     */
	public synchronized void notifyStatusChange(final NotificationMessage notificationMessage) {
		// The first acknowledger whose service id equals the message's server id wins, and its map
		// key, the service URL, is passed on.
		for (Map.Entry<String, NotificationAcknowledger> entry : acknowledgerMap.entrySet()) {
			if (entry.getValue().getServiceId().equals(notificationMessage.getServerId())) {
				// The overload only queues a task, so the lock is held briefly.
				notifyStatusChange(entry.getKey(), notificationMessage);
				return;
			}
		}
		log.warn("Unable to locate the listener for message from service with ID: " + notificationMessage.getServerId());
	}

    /**
     * Notify receive handlers of status change
     */
	public void notifyStatusChange(final String serviceUrl, final NotificationMessage notificationMessage) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				try {	
					NotificationAcknowledger ack = getNotificationAcknowledger(serviceUrl);
					// Monitoring updates are not acknowledged. A failed acknowledgement is logged,
					// and the listeners still receive the message.
					if (ack != null && !eNotificationMessageType.eJobMonitoringUpdated.equals(notificationMessage.getType())) {
						ack.acknowledgeNotification(notificationMessage);
					}
				} catch (Exception ex) {
					// A failed acknowledgement still leaves the notification to the listeners
					log.warn("Unable to acknowledge notification " + notificationMessage, ex);
				}
				// Iterates a copy, so listeners may be added or removed meanwhile. Each listener's
				// failure is logged without stopping the others.
				for (NotificationListener listener : getNotificationListeners()) {
					try {
						listener.handleNotification(notificationMessage);
					} catch (Exception ex) {
						log.warn("A notification listener failed", ex);
					}
				}
			}
		};
		threadPoolExecutor.submit(task);
	}

	/**
	 * Register the job id for polling
	 * 
	 * @param serviceUrl
	 * @param jobId
	 */
	public void registerJobId(String serviceUrl, String jobId) {
		// pollingHandler exists only in polling mode. This check matches that mode only while
		// ClientFactory returns the same type it returned at construction.
		if (ClientFactory.getNotificationType() == NotificationType.Polling) {
			pollingHandler.registerJobId(serviceUrl, jobId);
		}
	}

	/**
	 * Set the notification acknowledger associated with a given service URL. 
	 * 
	 * @param serviceUrl
	 * @param acknowledger
	 */
	public synchronized void setNotificationAcknowledger(String serviceUrl, NotificationAcknowledger acknowledger) {
		// Only the first acknowledger for a URL starts a comet handler. Replacing an acknowledger
		// keeps the handler that is already running.
		if (acknowledgerMap.put(serviceUrl, acknowledger) == null) {
			if (notificationType.equals(NotificationType.CometCallback)) {
				NotificationCometHandler notificationCometHandler = new NotificationCometHandler(serviceUrl, getClientIP(), getClientPort());
				if (cometEntries.putIfAbsent(serviceUrl, notificationCometHandler) == null) {
					notificationCometHandler.startReceiving();
				} 
			}
		}
	}

	/**
	 * Return the notification acknowledger associated with the specified service URL
	 * @param serviceUrl
	 * @return
	 */
	protected synchronized NotificationAcknowledger getNotificationAcknowledger(String serviceUrl) {
		return acknowledgerMap.get(serviceUrl);
	}
	
	// dummy value purely to use WeakHashMap for implementing WeakHashSet
	private static final Object DUMMY_VALUE = new Object();

	/**
	 * Add notification listener
	 * @param listener
	 */
	public synchronized void addNotificationListener(NotificationListener listener) {
		listeners.put(listener, DUMMY_VALUE);
	}

	/**
	 * Remove notification listener
	 * @param listener
	 */
	public synchronized void removeNotificationListener(NotificationListener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * Return a copy of the notification listeners, which other threads may change meanwhile
	 * @return
	 */
	protected synchronized Set<NotificationListener> getNotificationListeners() {
		// Copy taken under the lock, so dispatch can iterate it without holding the lock.
		return new HashSet<NotificationListener>(listeners.keySet());
	}

	private String getClientIP() {
		// Resolved lazily to the local host name. On failure it stays null and is retried on the
		// next call.
		if (clientIP == null) {
			try {
				InetAddress localMachine = InetAddress.getLocalHost();
				clientIP = localMachine.getHostName();
			} catch (UnknownHostException uhe) {
			}
		}
		return clientIP;
	}
	
	/**
	 * Shutdown
	 */
	public void shutdown() {
		// Only comet handlers are destroyed here.
		for (NotificationCometHandler handler : cometEntries.values()) {
			handler.destroy();
		}
		cometEntries.clear();
	}	
	
	/**
	 * Return a request for notifications
	 * @return
	 */
	public NotificationRequest createNotificationRequest() {
		NotificationRequest req = null;
		// A non-positive port means there is no callback address, so no request is built.
		if (getClientPort() > 0) {
			req = new NotificationRequest(new Date(), getClientIP(), getClientPort(), eNotificationMessageType.eJobStatusChanged, notificationType);
		}
		return req;
	}

	/**
	 * @return the port for notification
	 */
	private int getClientPort() {
		return clientPort;
	}

}
