/*
 * Admin result carrying a list of notification message strings, marshalled inside a
 * NotificationMessages wrapper element with one NotificationMessage element each. The error
 * constructor passes the message and code to AdminResult and leaves the list empty.
 */
package com.dorvilix.splusserver.domain;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "NotificationMessageAdminResult")
public class NotificationMessageAdminResult extends AdminResult {

	private static final long serialVersionUID = 6334627424206546258L;

	@XmlElementWrapper(name = "NotificationMessages")
	@XmlElement(name = "NotificationMessage")
	private java.util.List<String> notificationMessages = new ArrayList<String>();

	public NotificationMessageAdminResult() {
		super();
	}

	/**
	 * Stores the given list itself rather than a copy, so later changes made by the caller show up
	 * here.
	 */
	public NotificationMessageAdminResult(java.util.List<String> notificationMessages) {
		super();
		this.notificationMessages = notificationMessages;
	}

	public NotificationMessageAdminResult(String errorMessage, int responseCode) {
		super(errorMessage, responseCode);
	}

	public java.util.List<String> getNotificationMessages() {
		return this.notificationMessages;
	}

	public void setNotificationMessages(java.util.List<String> notificationMessages) {
		this.notificationMessages = notificationMessages;
	}
}
