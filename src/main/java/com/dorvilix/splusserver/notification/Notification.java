package com.dorvilix.splusserver.notification;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * Base of requests and messages: a table of string attributes, written as "S+SN|name=value|..."
 * and parsed back by the subclasses.
 */
public abstract class Notification implements Serializable {

	private static final long serialVersionUID = 1L;
	
    /**
     * Several objects are joined with ';' and data items inside "da" with ':', e.g.
     * "S+SN|ip=h|t=JobStatus;S+SN|...".
     */
    public static final String NotificationPrefix = "S+SN";
    public static final char NotificationSeparator = '|';
    public static final char NotificationAttributeSeparator = '=';
    public static final char NotificationDataSeparator = ':';
    public static final char NotificationObjectSeparator = ';';
    
    public static final String ATTR_JOB_ID = "jid";
    public static final String ATTR_NOTIFICATION_ID = "nid";
    public static final String ATTR_CLIENT_IP = "ip";
    public static final String ATTR_PORT = "p";
    public static final String ATTR_SERVER_ID = "sid";
    public static final String ATTR_NOTIFICATION_MESSAGE_TYPE = "t";
    public static final String ATTR_NOTIFICATION_TYPE = "nt";
    public static final String ATTR_DATE = "d";
    public static final String ATTR_DATA = "da";
    
    public static final String ATTR_EMAIL = "ea";
    public static final String ATTR_EMAIL_ON_TYPE = "et";
    public static final String ATTR_VALUE_EMAIL_ON_ALL = "a";
    public static final String ATTR_VALUE_EMAIL_ON_DONE = "d";
    public static final String ATTR_VALUE_EMAIL_ON_FAILED = "f";
    public static final String ATTR_VALUE_EMAIL_ON_INTERRUPTED = "i";
    
    private Hashtable<String, String> properties = new Hashtable<String, String>();
    private Date time = null;
    private eNotificationMessageType type = eNotificationMessageType.eUnspecified;
    private int port;

    /**
     * Return the attribute value for the specified string
     * @param attr
     */
    public String getAttributeValue(String attr) {
    	return properties.get(attr);
    }
    
    /**
     * Return the name-value pair for the specified string
     * @param attr
     * @return
     */
    public String getAttributeValuePair(String attr) {
    	String value = getAttributeValue(attr);
    	if (value == null) return null;
    	return attr + NotificationAttributeSeparator + value;
    }

    /**
     * Set attribute value
     * @param attr
     */
    public void setAttributeValue(String attr, String value) {
    	// Values are trimmed. Null, empty or blank values remove the attribute instead, which also
    	// keeps nulls out of the Hashtable, since it rejects them.
    	if (value != null) {
    		value = value.trim();
    		if (value.length() > 0) {
    			properties.put(attr, value);
    			return;
    		}
    	}
    	properties.remove(attr);
    }

    /**
     * Return list of attributes in alphabetical order
     * @return
     */
    public List<String> getAttributeList() {
    	// Sorted so that the same attributes always give the same canonical string, whatever order
    	// they were set in.
    	ArrayList<String> list = new ArrayList<String>(properties.keySet());
    	Collections.sort(list);
    	return list;
    }

    /**
     * Return the attributes which must be present for notification
     * to be valid.
     * @return
     */
    protected String[] getRequiredAttributes() {
    	String[] attrs = {ATTR_NOTIFICATION_MESSAGE_TYPE, ATTR_CLIENT_IP};
    	return attrs;
    }

    /**
     * Return the attributes which must be included in generating the notification signature
     * @return
     */
    protected String[] getSignatureAttributes() {
    	String[] attrs = {ATTR_NOTIFICATION_MESSAGE_TYPE, ATTR_CLIENT_IP};
    	return attrs;
    }

    /**
     * True if the message has all required attributes specified
     * @return
     */
    public boolean hasAllRequiredAttributesSpecified() {
    	for (String attr : getRequiredAttributes()) {
    		if (getAttributeValue(attr) == null) return false;
    	}
    	return true;
    }

    /**
     * True if server prescribes that notification is for job status change
     * @return
     */
    public boolean isJobStatusNotification() {
    	return getType() == eNotificationMessageType.eJobStatusChanged;    	
    } 
    
    
    /**
     * Position i must match ordinal i of eNotificationMessageType and entry i of
     * NotificationTypes, because getNotificationMessageTypeValue indexes by ordinal.
     */
    private static String[] NotificationTypeConstants = {"NA", "Job", "JobStatus", "JobProgress", "JobLog", "MonitoringUpdated", "JobObjectSent"};
    
    /**
     * Array of notification message types
     */
    private static eNotificationMessageType[] NotificationTypes = {eNotificationMessageType.eUnspecified,
																eNotificationMessageType.eJobChanged,
																eNotificationMessageType.eJobStatusChanged,
																eNotificationMessageType.eJobProgressChanged,
																eNotificationMessageType.eJobLogChanged,
																eNotificationMessageType.eJobMonitoringUpdated,
																eNotificationMessageType.eJobObjectSent
    															};
    
    /**
     * Return the notification message type corresponding to the specified string
     */
    public static eNotificationMessageType getNotificationMessageType(String val) {
    	// Unknown or null strings map to eUnspecified.
    	int index=0;
    	for (String item : NotificationTypeConstants) {
    		if (item.equals(val)) return NotificationTypes[index];
    		index++;
    	}
    	return eNotificationMessageType.eUnspecified;
    }
    
    /**
     * Return the string for the specified notification message type
     */
    public static String getNotificationMessageTypeValue(eNotificationMessageType type) {
    	// An ordinal past the end of the table is written as "NA".
    	int index = type.ordinal();
    	if (index < NotificationTypeConstants.length) {
    		return NotificationTypeConstants[index];
    	}
    	return NotificationTypeConstants[0];
    }

    /**
     * Return the string for this notification message type
     */
    public String getNotificationMessageTypeValue() {
    	return getNotificationMessageTypeValue(getType());
    }
    
    /**
     * Set the detection time
     * @param time
     */
    public void setTime(Date time) {
    	// time must not be null. It is stored as milliseconds since the epoch, e.g. 1000 for one
    	// second after it.
    	setAttributeValue(ATTR_DATE, String.valueOf(time.getTime()));
    	this.time = time;    	
    }

    /**
     * Return the detection time
     * @return
     */
    public Date getTime() {
    	// Parsed lazily from the attribute. An unparsable value leaves the result null.
    	if (this.time == null) {
    		String val = this.getAttributeValue(ATTR_DATE);
    		if (val != null) {
    			try {
    				this.time = new Date(Long.parseLong(val));
    			} catch (Exception ex) {
    				// ignore
    			}
    		}
    	}
    	return time;
    }

    /**
     * Set notification message type
     * @param type
     */
    public void setType(eNotificationMessageType type) {
    	setAttributeValue(ATTR_NOTIFICATION_MESSAGE_TYPE, getNotificationMessageTypeValue(type));
    	this.type = type;    	
    }

    /**
     * Return notification message type
     * @return
     */
    public eNotificationMessageType getType() {
    	// eUnspecified also means "not yet read", so the attribute is consulted again until a
    	// known type is found.
    	if (type == eNotificationMessageType.eUnspecified) {
    		String val = this.getAttributeValue(ATTR_NOTIFICATION_MESSAGE_TYPE); 
    		if (val != null) {
    			type = getNotificationMessageType(val);
    		}
    	}
    	return type;
    }


    /**
     * Set notification type
     * @param notificationType
     */
    public void setNotificationType(NotificationType notificationType) {
    	// Stored as the enum ordinal, so reordering NotificationType changes the meaning of values
    	// already sent.
    	setAttributeValue(ATTR_NOTIFICATION_TYPE, String.valueOf(notificationType.ordinal()));
    }

    /**
     * Return notification type
     * @return
     */
    public NotificationType getNotificationType() {
    	String val = this.getAttributeValue(ATTR_NOTIFICATION_TYPE); 
    	if (val != null) {
    		// Absent means UdpCallback. Non-numeric text throws NumberFormatException, and an
    		// out-of-range ordinal throws ArrayIndexOutOfBoundsException.
    		return NotificationType.values()[Integer.parseInt(val)];
    	}
    	return NotificationType.UdpCallback;
    }

    /**
     * Set job id
     * @param jobId
     */
    public void setJobId(String jobId) {
    	setAttributeValue(ATTR_JOB_ID, jobId);
    }

    /**
     * Return job id
     * @return
     */
    public String getJobId() {
    	return getAttributeValue(ATTR_JOB_ID); 
    }

    /**
     * Set client IP address or name
     * @param clientIP
     */
    public void setClientIP(String clientIP) {
    	setAttributeValue(ATTR_CLIENT_IP, clientIP);
    }

    /**
     * Return client IP address or name
     * @return
     */
    public String getClientIP() {
    	return getAttributeValue(ATTR_CLIENT_IP); 
    }

    /**
     * Set port for notifications
     * @param port
     */
    public void setPort(int port) {
    	setAttributeValue(ATTR_PORT, String.valueOf(port));
    	this.port = port;
    }

    /**
     * Return port for notifications
     * @return
     */
    public int getPort() {
    	// 0 means unknown, so the attribute is re-read on each call while the port is 0. An
    	// unparsable value keeps 0.
    	if (port == 0) {
    		String val = this.getAttributeValue(ATTR_PORT);
	    	if (val != null) {
	    		try {
	    			port = Integer.parseInt(val);
	    		} catch (Exception ex) {
	    			// ignore
	    		}
	    	} 
    	}
    	return port; 
    }

    /**
     * Set notification id
     * @param notificationId
     */
    public void setNotificationId(String notificationId) {
    	setAttributeValue(ATTR_NOTIFICATION_ID, notificationId);
    }

    /**
     * Return notification id
     * @return
     */
    public String getNotificationId() {
    	return getAttributeValue(ATTR_NOTIFICATION_ID); 
    }

    /**
     * Return canonical string for notification.
     * This is all defined attributes sorted in alphabetical order.
     * 
     * @return
     */
    public String getCanonicalString() {
        // Attributes t=Job and ip=h give "S+SN|ip=h|t=Job".
        StringBuilder buf = new StringBuilder();
        buf.append(NotificationPrefix);
		for (String attr : getAttributeList()) {
			String pair = getAttributeValuePair(attr);
			if (pair != null) {
		        buf.append(NotificationSeparator).append(pair);
			}
		}
    	return buf.toString();
    }
    
    @Override
    public String toString() {
        // Only the signature attributes, in the order the subclass lists them. Absent ones are
        // skipped.
        StringBuilder buf = new StringBuilder();
        buf.append(NotificationPrefix);
		for (String attr : getSignatureAttributes()) {
			String pair = getAttributeValuePair(attr);
			if (pair != null) {
		        buf.append(NotificationSeparator).append(pair);
			}
		}
    	return buf.toString();
    }

}
