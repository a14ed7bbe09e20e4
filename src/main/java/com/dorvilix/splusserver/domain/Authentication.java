package com.dorvilix.splusserver.domain;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Authentication object in S-PLUS.
 */
@XmlRootElement(name="authentication")
public class Authentication implements Serializable {
	
	private static final long serialVersionUID = 1108L;

	/**
	 * Defaults to false, so an untouched object marshals as status="false".
	 */
	private Boolean mStatus = false;
	
	/**
	 * Getter for authentication status.
	 * @return Boolean authentication status.
	 */
	@XmlAttribute(name="status")
	public Boolean getStatus() {
		return mStatus;
	}

	/**
	 * Setter for authentication status.
	 * @param status Boolean authentication status.
	 */
	public void setStatus(Boolean status) {
		mStatus = status;
	}
	
}
