/*
 * Admin result holding notification request strings, bound by field under a NotificationRequests
 * wrapper. Callers with a single request use the one-string constructor and read it back through
 * getNotificationRequest.
 */
package com.dorvilix.splusserver.domain;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "NotificationRequestAdminResult")
@XmlAccessorType(XmlAccessType.FIELD)
public class NotificationRequestAdminResult extends AdminResult {

	private static final long serialVersionUID = -7624181791449747561L;

	@XmlElementWrapper(name = "NotificationRequests")
	@XmlElement(name = "NotificationRequest")
	private java.util.List<String> notificationRequests = new ArrayList<String>();

	public NotificationRequestAdminResult() {
		super();
	}

	/**
	 * Adds to the list that starts out empty, so the result holds exactly one entry, which may be
	 * null.
	 */
	public NotificationRequestAdminResult(String notificationRequest) {
		super();
		notificationRequests.add(notificationRequest);
	}

	public NotificationRequestAdminResult(java.util.List<String> notificationRequests) {
		super();
		this.notificationRequests = notificationRequests;
	}

	public NotificationRequestAdminResult(String errorMessage, int responseCode) {
		super(errorMessage, responseCode);
	}

	public java.util.List<String> getNotificationRequests() {
		return notificationRequests;
	}

	public void setNotificationRequests(java.util.List<String> notificationRequests) {
		this.notificationRequests = notificationRequests;
	}

	/**
	 * Returns the first request, or null when the list is null or empty; with requests ["a", "b"]
	 * it yields "a".
	 */
	public String getNotificationRequest() {
		return notificationRequests != null && notificationRequests.size() > 0 ? notificationRequests.get(0) : null;
	}

}
