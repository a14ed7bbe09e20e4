/*
 * Notification message that carries engine monitoring numbers. The constructor turns the long
 * values into strings stored in the shared data attribute. getMonitoringInfo goes the other way,
 * parsing that attribute back into longs when the message was rebuilt from text. The kept long
 * array lets locally built messages skip that round trip.
 */
package com.dorvilix.splusserver.notification;

import com.dorvilix.splusserver.domain.monitor.EngineMonitoringInfo;

import java.util.Arrays;
import java.util.Date;

public class MonitoringNotificationMessage extends NotificationMessage {

	private static final long serialVersionUID = 1L;
	/**
	 * Null for messages built with the no-argument constructor until getMonitoringInfo fills it
	 * from the data attribute.
	 */
	private long[] longData;
	
	/**
	 * Constructor
	 */
	public MonitoringNotificationMessage() {
		super();
	}

	/**
	 * Constructor
	 * 
	 * @param time
	 * @param serverId
	 * @param notificationType
	 * @param jobId
	 * @param data
	 */
	public MonitoringNotificationMessage(Date time, String serverId, NotificationType notificationType, String jobId, long[] data) {
		super(time, serverId, eNotificationMessageType.eJobMonitoringUpdated, notificationType, jobId, convertToStringArray(data));
		// A copy, so later changes to the caller's array do not alter this message.
		if (data != null) longData = Arrays.copyOf(data, data.length);
	}

	protected static String[] convertToStringArray(long[] data) {
		String[] rc = new String[data.length];
		for (int i=0; i < data.length; i++) {
			rc[i] = String.valueOf(data[i]);
		}
		return rc;
	}
	
	/**
	 * Get monitor info
	 * @return
	 */
	public EngineMonitoringInfo getMonitoringInfo() {
		// For a parsed message, data "5:12" becomes [5, 12]. A non-numeric entry makes
		// Long.parseLong throw NumberFormatException.
		if (longData == null) longData = convertToLongArray(getData());
		return new EngineMonitoringInfo(longData);
	}
	
	protected static long[] convertToLongArray(String[] data) {
		long[] rc = new long[data.length];
		for (int i=0; i < data.length; i++) {
			rc[i] = Long.parseLong(data[i]);
		}
		return rc;
	}
	
	@Override
	public String toString() {
		return "MonitoringNotificationMessage [MonitoringInfo()=" + getMonitoringInfo() + "]";
	}

}
