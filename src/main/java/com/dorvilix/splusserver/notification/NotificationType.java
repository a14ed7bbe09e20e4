/*
 * Lists the ways a client can learn about server notifications.
 */
package com.dorvilix.splusserver.notification;

public enum NotificationType {
	UdpCallback, Polling, CometCallback
}
