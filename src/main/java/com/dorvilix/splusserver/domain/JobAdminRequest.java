package com.dorvilix.splusserver.domain;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The body of a job administration request: the action to take on the job named by the URL.
 */
@XmlRootElement(name = "JobAdminRequest")
@XmlAccessorType(XmlAccessType.NONE)
public class JobAdminRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum JobAdminAction {
		Interrupt
	}

	@XmlAttribute(name = "action")
	private JobAdminAction action;

	public JobAdminRequest() {
	}

	public JobAdminRequest(JobAdminAction action) {
		this.action = action;
	}

	public JobAdminAction getAction() {
		return action;
	}
}
