/*
 * Job notification sent from a server, stored as string attributes inherited from Notification,
 * with its data items joined by colons into one attribute. Messages are built either through the
 * constructor or by parsing text. parseNotificationMessages splits on semicolons, and
 * createFromString splits each part on bars and equals signs. createFromString then picks the
 * monitoring subclass when the type attribute calls for it, copies the attributes in, and rejects
 * messages lacking the type or date.
 */
package com.dorvilix.splusserver.notification;

import com.dorvilix.splusserver.domain.SplusStatus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationMessage extends Notification implements Serializable {

    private static final long serialVersionUID = 1L;

	/**
	 * Cache of the split data attribute. It stays null until setData runs or until the first
	 * getData call that finds data.
	 */
	private String[] data = null;
    /**
     * Changed only by incNTimesNotified. It is not an attribute, so it never appears in the string
     * forms.
     */
    private int nTimesNotified = 0;
    
    public NotificationMessage() {

    }

    /**
     * @param time
     * @param serverId
     * @param type
     * @param notificationType
     * @param jobId
     * @param data
     */
    public NotificationMessage(Date time, String serverId, eNotificationMessageType type, NotificationType notificationType, String jobId, String[] data) {
        // setTime dereferences time, so a null time fails here with a NullPointerException.
        this.setTime(time);
        this.setServerId(serverId); 
        this.setType(type);
        this.setJobId(jobId); 
        this.setNotificationType(notificationType);
        this.setData(data);
    }

    /**
     * Return the attributes which must be present for notification
     * to be valid.
     * @return
     */
    @Override
    protected String[] getRequiredAttributes() {
    	// createFromString returns null when either of these is absent.
    	String[] attrs = {Notification.ATTR_NOTIFICATION_MESSAGE_TYPE, Notification.ATTR_DATE};
    	return attrs;
    }

    /**
     * Return the attributes which must be included in generating the notification signature
     * @return
     */
    @Override
    protected String[] getSignatureAttributes() {
    	// toString emits these in this order, skipping absent ones.
    	String[] attrs = {Notification.ATTR_NOTIFICATION_MESSAGE_TYPE, Notification.ATTR_DATE, Notification.ATTR_SERVER_ID, Notification.ATTR_CLIENT_IP, Notification.ATTR_NOTIFICATION_TYPE, Notification.ATTR_JOB_ID, Notification.ATTR_DATA};
    	return attrs;
    }

    /**
     * Set server id
     * @param serverId
     */
    public void setServerId(String serverId) {
    	setAttributeValue(ATTR_SERVER_ID, serverId);
    }

    /**
     * Return server id
     * @return
     */
    public String getServerId() {
    	return getAttributeValue(ATTR_SERVER_ID); 
    }

    
    /**
     * Set data
     * @param data
     */
    public void setData(String[] data) {
    	// A null array leaves any existing data attribute in place. An empty array yields an empty
    	// string, which setAttributeValue treats as removal. Example: {"a","b"} is stored as
    	// "a:b".
    	if (data != null) {
	        StringBuilder buf = new StringBuilder();
	    	int count = data.length;
	    	if (count > 0) {
	    		buf.append(data[0]);
	    		for (int i=1;i < count; i++) {
	    			buf.append(NotificationDataSeparator);
	    			buf.append(data[i]);
	    		}
	    	}
	    	setAttributeValue(ATTR_DATA, buf.toString());
    	}
    	this.data = data;
    }

    /**
     * Return data associated with notification
     * @return
     */
    public String[] getData() {
    	if (data == null) {
        	String val = this.getAttributeValue(ATTR_DATA);
        	// Not cached, so a data attribute set later is still picked up.
        	if (val == null) return new String[0];
        	String separators = "[" + NotificationDataSeparator + "]";
        	// String.split drops trailing empty items, so "a::" yields just ["a"].
        	data = val.split(separators);
    	}
    	return data; 
    }

    /**
     * Return job status represented by notification message
     * @return
     */
    public SplusStatus getJobStatus() {
		if (this.getType() == eNotificationMessageType.eJobStatusChanged) {
			return SplusStatus.getEnum(getData()[0]);
		}
    	return null;
    }
    
    /**
     * Create notification message from string
     * @param str
     * @return
     */
    public static NotificationMessage createFromString(String str) {
        if (str != null && str.startsWith(NotificationPrefix)) {
        	// The bar is the regex alternation character, so it is escaped to be matched
        	// literally.
        	String separators = "\\" + NotificationSeparator;
        	String[] values = str.split(separators);
        	HashMap<String, String> attibutes = getAttributeMap(values);
        	String typeString = attibutes.get(ATTR_NOTIFICATION_MESSAGE_TYPE);
        	eNotificationMessageType notificationMessageType = getNotificationMessageType(typeString);
        	NotificationMessage msg;
        	// Only the monitoring type gets the subclass, which is what makes getMonitoringInfo
        	// usable on those messages.
        	if (eNotificationMessageType.eJobMonitoringUpdated.equals(notificationMessageType)) {
        		msg = new MonitoringNotificationMessage();
        	} else {
        		msg = new NotificationMessage();
        	}
        	for (Map.Entry<String, String> entry : attibutes.entrySet()) {
        		msg.setAttributeValue(entry.getKey(), entry.getValue());
        	}
            // Checked after copying, because setAttributeValue drops blank values.
            if (!msg.hasAllRequiredAttributesSpecified()) return null;
        	return msg;
        }
        return null;
    }

	/**
	 * Build the attribute map from the name=value parts, skipping the prefix
	 * @param values
	 * @return
	 */
	protected static HashMap<String, String> getAttributeMap(String[] values) {
    	String separators = "[" + NotificationAttributeSeparator + "]";
    	HashMap<String, String> attributes = new HashMap<String, String>();
    	// Index 0 is the prefix segment. Example: "S+SN|t=JobStatus|d=123" maps t to JobStatus and
    	// d to 123. A segment with no equals sign, an empty value, or a second equals sign does
    	// not split into two parts and is skipped.
    	for (int i=1; i < values.length; i++) {
    		String[] pair = values[i].split(separators);
    		if (pair.length == 2) {
    			attributes.put(pair[0].trim(), pair[1].trim());
    		}
    	}
		return attributes;
	}
    
    public void incNTimesNotified() {
    	this.nTimesNotified ++;
    }
    
    public int getNTimesNotified() {
    	return this.nTimesNotified;
    }

    /**
     * Parse notifications
     * @param str
     * @return
     */
    public static List<NotificationMessage> parseNotificationMessages(String str) {
    	List<NotificationMessage> list = new ArrayList<NotificationMessage>();
    	String separators = "[" + NotificationObjectSeparator + "]";
    	// Parts rejected by createFromString, including empty ones, are left out rather than
    	// stopping the parse.
    	String[] values = str.split(separators);
    	for (String val : values) {
    		NotificationMessage msg = createFromString(val);
    		if (msg != null) {
    			list.add(msg);
    		}
    	}
    	return list;
    }
    
}
