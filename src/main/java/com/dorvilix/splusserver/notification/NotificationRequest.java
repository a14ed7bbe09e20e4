package com.dorvilix.splusserver.notification;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A client's request to receive notifications: where to send them, plus optional email settings.
 */
public class NotificationRequest extends Notification {

	private static final long serialVersionUID = 1L;
	
    private static String defaultEmail = null;
    private static int defaultPort = 9909;
	
	public static String getDefaultEmail() {
		return defaultEmail;
	}
	
	public void setDefaultEmail(String value) {
	}
	
	public static int getDefaultPort() {
		return defaultPort;
	}
	
	public void setDefaultPort(int value) {
	}

    /**
     * Constructor
     */
    public NotificationRequest() {

    }

    /**
     * Constructor
     * @param time
     * @param clientIP
     * @param port
     */
    public NotificationRequest(Date time, String clientIP, int port, eNotificationMessageType type, NotificationType notificationType) {
        // A null time means now. A null client takes the local host's address, whereas
        // NotificationReceiver passes the host name.
        if (time == null) time = new Date(System.currentTimeMillis());
        if (clientIP == null) {
        	try {
				clientIP = InetAddress.getLocalHost().getHostAddress();
			} catch (UnknownHostException e) {
				// Failing to resolve the local address is rethrown unchecked from the constructor.
				throw new RuntimeException(e);
			}
        }
        this.setTime(time);
        this.setClientIP(clientIP); 
        this.setPort(port);
        this.setType(type);
        this.setNotificationType(notificationType);
        // With no default email, no email attributes are added.
        this.setEmail(getDefaultEmail());
    }

    /**
     * Return the attributes which must be present for notification
     * to be valid.
     * @return
     */
    @Override
    protected String[] getRequiredAttributes() {
    	// Requests also need the port. Parsing drops requests missing "t", "ip" or "p".
    	String[] attrs = {Notification.ATTR_NOTIFICATION_MESSAGE_TYPE, Notification.ATTR_CLIENT_IP, Notification.ATTR_PORT};
    	return attrs;
    }

    /**
     * Return the attributes which must be included in generating the notification signature
     * @return
     */
    @Override
    protected String[] getSignatureAttributes() {
    	String[] attrs = {Notification.ATTR_NOTIFICATION_MESSAGE_TYPE, Notification.ATTR_CLIENT_IP, Notification.ATTR_PORT, Notification.ATTR_NOTIFICATION_TYPE};
    	return attrs;
    }

    /**
     * Create notification request from string
     * @param str
     * @return
     */
    public static NotificationRequest createFromString(String str) {
        if (str != null && str.startsWith(NotificationPrefix)) {
        	String separators = "\\" + NotificationSeparator;
        	String[] values = str.split(separators);
        	NotificationRequest req = new NotificationRequest();
        	separators = "[" + NotificationAttributeSeparator + "]";
        	// Starts at 1 to skip the prefix. Parts that are not exactly one name=value pair are
        	// ignored.
        	for (int i=1; i < values.length; i++) {
        		String[] pair = values[i].split(separators);
        		if (pair.length == 2) {
        			req.setAttributeValue(pair[0].trim(), pair[1].trim());
        		}
        	}
            if (!req.hasAllRequiredAttributesSpecified()) return null;
        	return req;
        }
        return null;
    }

    /**
     * Parse notification requests
     * @param str
     * @return
     */
    public static List<NotificationRequest> parseNotificationRequests(String str) {
    	List<NotificationRequest> list = new ArrayList<NotificationRequest>();
    	String separators = "[" + NotificationObjectSeparator + "]";
    	// str must not be null. Only parts that parse into a complete request are returned.
    	String[] values = str.split(separators);
    	for (String val : values) {
    		NotificationRequest req = createFromString(val);
    		if (req != null) {
    			list.add(req);
    		}
    	}
    	return list;
    }
    
    /**
     * Set email address to receive notification
     * @param email
     */
    public void setEmail(String email) {
    	setAttributeValue(ATTR_EMAIL, email);
    	// A non-null address resets the email type to all events, so call setEmailOnDone and the
    	// like after setEmail. A null address removes "ea" but keeps "et".
    	if (email != null) setEmailOnAll();
    }

    /**
     * Return the email address to receive notification
     * @return
     */
    public String getEmail() {
    	return getAttributeValue(ATTR_EMAIL); 
    }

    /**
     * True if notification has email address
     * @return
     */
    public boolean hasEmail() {
    	return this.getEmail() != null;
    }

    /**
     * Return type of email which should be sent
     * @return
     */
    private String getEmailType() {
    	return getAttributeValue(ATTR_EMAIL_ON_TYPE); 
    }

    /**
     * Set type of email which should be sent
     * @param type
     */
    private void setEmailType(String type) {
    	setAttributeValue(ATTR_EMAIL_ON_TYPE, type);
    }

    /**
     * Set email notification on all events
     */
    public void setEmailOnAll() {
    	setEmailType(ATTR_VALUE_EMAIL_ON_ALL);
    }

    /**
     * Set email notification when job is done
     */
    public void setEmailOnDone() {
    	setEmailType(ATTR_VALUE_EMAIL_ON_DONE);
    }

    /**
     * Set email notification when job fails
     */
    public void setEmailOnFailed() {
    	setEmailType(ATTR_VALUE_EMAIL_ON_FAILED);
    }

    /**
     * Set email notification when job is interrupted
     */
    public void setEmailOnInterrupted() {
    	setEmailType(ATTR_VALUE_EMAIL_ON_INTERRUPTED);
    }

    /**
     * @return true if email should be send for all Splus events.
     */
    public boolean emailOnAll() {
    	// Without an address no email flag is true, whatever "et" holds.
    	if (hasEmail()) {
    		String val = this.getEmailType();
    		if (val != null) return val.equals(ATTR_VALUE_EMAIL_ON_ALL); 
    	}
    	return false;
    }

    /**
     * @return true if email should be sent when job is done.
     */
    public boolean emailOnDone() {
    	if (hasEmail()) {
    		String val = this.getEmailType();
    		// The "all" value implies every specific event.
    		if (val != null) return val.equals(ATTR_VALUE_EMAIL_ON_ALL) || val.equals(ATTR_VALUE_EMAIL_ON_DONE); 
    	}
    	return false;
    }

    /**
     * @return true if email should be sent when job fails.
     */
    public boolean emailOnFailed() {
    	if (hasEmail()) {
    		String val = this.getEmailType();
    		if (val != null) return val.equals(ATTR_VALUE_EMAIL_ON_ALL) || val.equals(ATTR_VALUE_EMAIL_ON_FAILED); 
    	}
    	return false;
    	}

    /**
     * @return true if email should be sent when job is interrupted.
     */
    public boolean emailOnInterrupted() {
    	if (hasEmail()) {
    		String val = this.getEmailType();
    		if (val != null) return val.equals(ATTR_VALUE_EMAIL_ON_ALL) || val.equals(ATTR_VALUE_EMAIL_ON_INTERRUPTED); 
    	}
    	return false;
    }

}
