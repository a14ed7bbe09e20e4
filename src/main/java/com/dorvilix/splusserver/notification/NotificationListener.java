/*
 * Callback that receives each notification message the receiver dispatches.
 */
package com.dorvilix.splusserver.notification;

public interface NotificationListener {
	
	/**
	 * Handle notification
	 * @param notificationMessage
	 */
	public void handleNotification(NotificationMessage notificationMessage);
	
}
