package com.dorvilix.splusserver.notification.udp;

import com.dorvilix.splusserver.api.factory.ClientFactory;
import com.dorvilix.splusserver.notification.NotificationMessage;
import com.dorvilix.splusserver.notification.NotificationReceiver;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/****
 * The class is responsible for receiving UDP notifications and passing them on to the notification receiver
 *
 */
public class NotificationUdpHandler {
	
	private static final Log log = LogFactory.getLog(NotificationUdpHandler.class);
	
	/**
	 * A datagram longer than this many bytes is cut off by the socket receive, so each
	 * notification must fit in 256 bytes.
	 */
	private static int MaxDataSize = 256;  // Assume any Notification message is less than this size
	
	private DatagramSocket socket = null;
	
	public NotificationUdpHandler() {
		
		try{
			// A positive configured port binds that port. Otherwise the system picks a free port,
			// which getPort then reports.
			socket = (ClientFactory.getNotificationReceiverPort() > 0) ?
					new DatagramSocket(ClientFactory.getNotificationReceiverPort()): new DatagramSocket();
		
		}catch(Throwable ex){
			// Without a socket no notification can arrive, so the failure is thrown to the creator.
			throw new IllegalStateException("Unable to start notification receiver", ex);
		}
	}
	
	public int getPort() {
		return this.socket.getLocalPort();
	}
	
	public void startReceiverThread() {
		Runnable receiverRunnable = new Runnable() {   //Create thread runnable for listening for udp notification
            public void run() {
            	// Nothing here sets the socket back to null, so the loop runs for the life of the
            	// process. A failure in one receive only logs and does not end the thread.
            	while (socket != null) {
                    try {
                        receive();
                    }catch(Exception ex) {
                    	log.error("Unable to start receiver thread", ex);
                    } 
                }
            }
		};
        Thread receiverThread = new Thread(null,
            receiverRunnable,
            Thread.currentThread().getName() + "-startReceiverThread");
        // As a daemon, this thread does not keep the JVM from exiting.
        receiverThread.setDaemon(true);
        receiverThread.start();
	}
	
	/**
	 * Receive a notification from the socket, and notify the registered listeners
	 */
	private void receive() {
		//Call receive on socket
		byte[] buf = new byte[MaxDataSize];
	    DatagramPacket packet = new DatagramPacket(buf, buf.length);
	    try{
	    	socket.receive(packet);
	    }catch(Exception ex) {
	    	//Ignored; no packet was received, so there is nothing to process
	    	return;
	    }
	   
		// Only the received length is decoded, not the whole buffer, using the platform default
		// charset.
		String received = new String(packet.getData(), 0, packet.getLength());
		NotificationMessage notificationMessage = NotificationMessage.createFromString(received);
		
		NotificationReceiver.instance.notifyStatusChange(notificationMessage);
        	
	}
	
}
