package com.dorvilix.splusserver.notification;

/**
 * NotificationReceiver picks an acknowledger by matching getServiceId against a message's server
 * id.
 */
public interface NotificationAcknowledger {
	
	/**
	 * Send acknowledgment that notification was received
	 * @param message
	 * @throws Exception
	 */
	public void acknowledgeNotification(NotificationMessage message) throws Exception;
	
	/**
	 * Return the id of the service associated with the acknowledger
	 * @return
	 */
	public String getServiceId();
	
}
