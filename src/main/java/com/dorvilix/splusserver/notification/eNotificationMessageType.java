package com.dorvilix.splusserver.notification;

/**
 * Tells what type of notification message is being received in a status call-back.
 */
public enum eNotificationMessageType {

	/**
	 * Not Specified.
	 */
	eUnspecified,
	 
	/**
	 * Job Changed.
	 */
	eJobChanged, 
	
	/**
	 * Job Status Changed.
	 */
	eJobStatusChanged, 
	
	/**
	 * Job Progress Changed.
	 */
	eJobProgressChanged, 
	
	/**
	 * Job Log Changed.
	 */
	eJobLogChanged, 
	
	/**
	 * Job Monitoring Updated.
	 */
	eJobMonitoringUpdated,
	
	/**
	 * Job Object Sent.
	 */
	eJobObjectSent, 
	
	/**
	 * System disconnected from the server.
	 */
	eNotificationSystemDisconnect, 
	
	/**
	 * System connected to the server.
	 */
	eNotificationSystemConnect
	;
	
    
}
