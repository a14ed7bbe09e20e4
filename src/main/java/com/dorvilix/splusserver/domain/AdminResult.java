/*
 * Carries a response code and an error message that JAXB binds as attributes. With accessor type
 * NONE, only the two annotated fields are bound, and the no-argument constructor lets JAXB create
 * instances when it reads XML.
 */
package com.dorvilix.splusserver.domain;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * Base of the administration replies: a response code (0 is success) and an error message,
 * written as XML attributes.
 */
@XmlAccessorType(XmlAccessType.NONE)
public class AdminResult implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlAttribute(name = "responseCode")
	private int responseCode;

	@XmlAttribute(name = "errorMessage")
	private String errorMessage;

	public AdminResult() {
	}

	/**
	 * Takes the message first and the code second, which is the reverse of the field order.
	 */
	public AdminResult(String errorMessage, int responseCode) {
		this.errorMessage = errorMessage;
		this.responseCode = responseCode;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
