package com.dorvilix.splusserver.domain;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessOrder;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorOrder;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Class contains data about application.
 */
@XmlRootElement(name="Application")
@XmlAccessorType(XmlAccessType.NONE)
@XmlAccessorOrder(XmlAccessOrder.ALPHABETICAL)
public class Application implements Serializable {
	
	private static final long serialVersionUID = 1104L;
	
	public static final String DEFAULT_NAME = "Spotfire S+";
	
	public static final String DEFAULT_VERSION = "Version 8.1.1  for Microsoft Windows : 2008";
	
	@XmlAttribute(name="name")
	private String mName = null;
	@XmlAttribute(name="version")
	private String mVersion = null;
	
	/**
	 * JAXB unmarshalling starts from these defaults. An XML element that lacks the name or version
	 * attribute keeps the default value.
	 */
	public Application() {
		mName = DEFAULT_NAME;
		mVersion = DEFAULT_VERSION;
	}
	
	/**
	 * Both values are stored as given, and null is not replaced by a default here.
	 */
	public Application(String name, String version) {
		mName = name;
		mVersion = version;
	}

	/**
	 * Getter for application name.
	 * @return Application name.
	 */
	public String getName() {
		return mName;
	}

	/**
	 * Setter for application name.
	 * @param name Application name.
	 */
	public void setName(String name) {
		mName = name;
	}

	/**
	 * Getter for application version.
	 * @return Application version.
	 */
	public String getVersion() {
		return mVersion;
	}

	/**
	 * Setter for application version.
	 * @param version application version.
	 */
	public void setVersion(String version) {
		mVersion = version;
	}
	
}
