/*
 * Keeps one long-lived HTTP response stream open to a notification server and turns each chunk
 * read from it into a NotificationMessage for NotificationReceiver.instance. The constructor
 * connects immediately, and startReceiving then runs a daemon loop that reads until the stream
 * ends or fails. After that the loop closes the stream, reports a disconnect, waits a growing
 * delay and reconnects. Each successful connect and each disconnect is also reported as a
 * synthetic message. notificationStream is shared between the constructor and the receiver thread,
 * and null means a reconnect is due.
 */
package com.dorvilix.splusserver.notification.comet;

import com.dorvilix.splusserver.api.bridge.CommonServerBridge;
import com.dorvilix.splusserver.notification.NotificationMessage;
import com.dorvilix.splusserver.notification.NotificationReceiver;
import com.dorvilix.splusserver.notification.NotificationType;
import com.dorvilix.splusserver.notification.eNotificationMessageType;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NotificationCometHandler{
    /**
     * Upper bound in milliseconds for the pause between reconnect attempts.
     */
    private static final int MAX_RETRY_DELAY = 2000;
    private final static Log log = LogFactory.getLog(NotificationCometHandler.class);
    /**
     * Job id and notification id prefix used only on the synthetic connect and disconnect messages
     * built by notifyServerState.
     */
    private static final String SERVER_JOB = "-1";
    private static final String SERVER_NOTICE = "ServerNotice_";
    private static ServerSocket serverSocket; // kept open so that the port stays reserved

    /**
     * Checked at the top of each receive pass; destroy clears it so the loop ends after its
     * current pass.
     */
    private final AtomicBoolean isRunning = new AtomicBoolean(true);
    private final HttpClient cometReceiverClient;
    private final String serviceUrl;
    private final String clientIP;
    private final int clientPort;
    /**
     * Numbers the synthetic messages; it is atomic because connect messages can come from the
     * constructing thread and later ones from the receiver thread.
     */
    private final AtomicInteger serverNotice = new AtomicInteger(0);
    private InputStream notificationStream;
	private Thread th;

    public NotificationCometHandler(String serviceUrl, String clientIP, int clientPort) {
        super();
        this.serviceUrl = serviceUrl;
        this.clientIP = clientIP;
        this.clientPort = clientPort;
        cometReceiverClient = new HttpClient();
        CommonServerBridge.setServerCertificateCheckPolicy(serviceUrl, cometReceiverClient);
        try {
            // The stream opened here is reused by the first receive pass, so a successful
            // construction has already sent one connect notification.
            notificationStream = getNotificationStream();
        } catch (Throwable e) {
            throw new IllegalStateException("Unable to register for notifications with the server", e);
        }
    }

    protected NotificationCometHandler(HttpClient client) {
        serviceUrl = "localhost";
        clientIP = "192.168.255.255";
        clientPort = -1;
        cometReceiverClient = client;
    }

	public void startReceiving() {
		Runnable loop = new Runnable() {
            @Override
            public void run() {
                int retryCount = 0;
                // One read fills at most 10000 bytes, and each chunk read is decoded and delivered
                // as a single message string.
                final byte[] readBuffer = new byte[10000];
                while (isRunning.get()) {
                    try {
                        if (notificationStream == null) {
                            // there is no stream
                            // this can happen when the client was not able to connect at the very beginning
                            // or when a previous exception caused the notificationStream to be nulled out and we need to reconnect
                            notificationStream = getNotificationStream();
                        }
                        int readBytes = -1;
                        // Ends when read returns -1 at end of stream (or 0); an exception skips to
                        // the catch and finally blocks instead.
                        while ((readBytes = notificationStream.read(readBuffer)) > 0) {
                            final String nextMessage = getStringFromBytes(readBuffer, readBytes);
                            
                        	  NotificationReceiver.instance.notifyStatusChange(serviceUrl, NotificationMessage.createFromString(nextMessage));
                        	  
                        }
                        log.info("Retry count is " + retryCount + " and " + notificationStream);
                    } catch (Throwable e) {
                        log.info("Error when reading from notification stream", e);
                    } finally {
                        try {
                            // The disconnect notification is sent only when a stream was actually
                            // open, so failed reconnect attempts with a null stream do not repeat
                            // it.
                            if (notificationStream != null) {
                            	notificationStream.close();
                                notificationStream = null;
                                notifyServerDisconnected();
                            }
                        } catch (Exception e) {
                            log.info("Unable to close notification stream", e);
                        }
                        // Cleared again here because a failed close skips the assignment inside
                        // the try, and the next pass must reconnect.
                        notificationStream = null;
                        retryCount = retryCount + 1;
                        try {
                            // Delay grows 20 ms per pass: pass 1 waits 20 ms, pass 50 waits 1000
                            // ms, and from pass 100 on it stays at 2000 ms.
                            int sleepDelay = Math.min(20 * retryCount, MAX_RETRY_DELAY);
                            Thread.sleep(sleepDelay);
                        } catch (InterruptedException e) {
                            // we should continue even if the sleep was interrupted
                        }
                    }
                }
            }
        };
        th = new Thread(null, loop, Thread.currentThread().getName()
        		+ "-receiver: " + serviceUrl);

		// Daemon, so this thread does not keep the JVM running by itself.
		th.setDaemon(true);
		th.start();
    }

    private InputStream getNotificationStream() throws HttpException, IOException {
        // Tells the server where this client is by sending clientIP and clientPort as hostname and
        // port query parameters.
        final GetMethod getMethod = new GetMethod(serviceUrl + "/notification?hostname=" + clientIP + "&port=" + clientPort);
        log.info("Connecting to notification server.");
        int res = cometReceiverClient.executeMethod(getMethod);
        if (res != 200) {
            log.warn("Could not connect to notification server.");
            throw new IllegalStateException("Unable to connect to server notification URL");
        }
        
        final InputStream inputStream = getMethod.getResponseBodyAsStream();
        byte[] readBuffer = new byte[10];
        // Handshake: the first read must return exactly the four bytes "Test", otherwise
        // connecting fails and the receive loop retries later.
        final int readCount = inputStream.read(readBuffer);
        final String stringFromBytes = getStringFromBytes(readBuffer, readCount);
        if (readCount == 4 && stringFromBytes.equals("Test")) {
            log.info("Connection to notification server: Successful");
            notifyServerConnected();
            return inputStream;
        } else {
            throw new IllegalStateException("Unexpected token from the server: " + stringFromBytes);
        }
    }


	protected void notifyServerConnected() {
		notifyServerState(eNotificationMessageType.eNotificationSystemConnect);
	}

	protected void notifyServerDisconnected() {
		notifyServerState(eNotificationMessageType.eNotificationSystemDisconnect);
	}

	private void notifyServerState(
			eNotificationMessageType eNotificationSystemState) {
		final NotificationMessage notificationMessage = new NotificationMessage();
		notificationMessage.setType(eNotificationSystemState);
		notificationMessage.setTime(new Date());
		notificationMessage.setNotificationType(NotificationType.CometCallback);
		notificationMessage.setJobId(SERVER_JOB);
		// Gives ids such as ServerNotice_0, ServerNotice_1 in the order the messages are built.
		notificationMessage.setNotificationId(SERVER_NOTICE + serverNotice.getAndIncrement());

		NotificationReceiver.instance.notifyStatusChange(serviceUrl,
				notificationMessage);
	}

    /**
     * th is assigned only by startReceiving, so this requires that call first; the interrupt cuts
     * short a pending retry sleep so the loop can see the cleared flag sooner.
     */
    public void destroy() {
        isRunning.set(false);
        th.interrupt();
    }

    protected String getStringFromBytes(byte[] readBuffer, int readBytes) throws UnsupportedEncodingException {
        // Decodes only the first readBytes bytes of the buffer as UTF-8, so bytes left over from
        // an earlier, longer read are ignored.
        return new String(readBuffer, 0, readBytes, "UTF-8");
    }

    public static int generateClientPort() {
        int localPort = -1;
        try {
            // Port 0 lets the operating system pick a free port; each call replaces the socket
            // held in the static field.
            serverSocket = new ServerSocket(0);
            localPort = serverSocket.getLocalPort();
        } catch (Throwable e) {
            throw new IllegalStateException("Unable to get an unused local port", e);
        }
        return localPort;
    }
}
