package com.dorvilix.splusserver.domain;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The Class Header for the request and response, which
 * may also contain a timestamp.
 */
@XmlRootElement(name="Header")
@XmlAccessorType(XmlAccessType.NONE)
public class Header implements Serializable {
	
	/**
	 * Every part is optional, and a null field is left out of the XML. The no-argument constructor
	 * lets JAXB create an empty header and then fill it from the document.
	 */
	private static final long serialVersionUID = 1103L;

	/** any message annotations. */
	@XmlElement(name="Annotation")
	private Annotation mAnnotation = null;
	
	/** the application source of this request/response. */
	@XmlElement(name="Application")
	private Application mApplication = null;
	
	/** any copyright information. */	
	@XmlAttribute(name="copyright")
	private String mCopyright = null;
	
	/** description of the request/response. */	
	@XmlAttribute(name="description")
	private String mDescription = null;

	/** the timestamp. */
	@XmlElement(name="Timestamp")
	private Timestamp mTimestamp = null;
	
	/**
	 * Instantiates a new header.
	 */
	public Header() {
		
	}
		
	/**
	 * Instantiates a new header.
	 *
	 * @param application the application
	 */
	public Header(Application application) {
		this.mApplication = application;
	}
	
	/**
	 * Instantiates a new header.
	 *
	 * @param application the application
	 * @param timestamp the timestamp
	 */
	public Header(Application application, Timestamp timestamp) {
		this.mApplication = application;
		this.mTimestamp = timestamp;
	}

	/**
	 * Instantiates a new header.
	 *
	 * @param annotation the annotation
	 * @param application the application
	 * @param copyright the copyright
	 * @param description the description
	 * @param timestamp the timestamp
	 */
	public Header(Annotation annotation, Application application, 
			String copyright, String description, Timestamp timestamp) {
		// Arguments are stored as given, null included, and none are validated.
		this.mAnnotation = annotation;
		this.mApplication = application;
		this.mCopyright = copyright;
		this.mDescription = description;
		this.mTimestamp = timestamp;
	}
	
	/**
	 * Gets the annotation.
	 *
	 * @return the annotation
	 */
	public Annotation getAnnotation() {
		return mAnnotation;
	}

	/**
	 * Sets the annotation.
	 *
	 * @param annotation the new annotation
	 */
	public void setAnnotation(Annotation annotation) {
		this.mAnnotation = annotation;
	}

	/**
	 * Gets the application.
	 *
	 * @return the application
	 */
	public Application getApplication() {
		return mApplication;
	}

	/**
	 * Sets the application.
	 *
	 * @param application the new application
	 */
	public void setApplication(Application application) {
		this.mApplication = application;
	}

	/**
	 * Gets the copyright.
	 *
	 * @return the copyright
	 */
	public String getCopyright() {
		return mCopyright;
	}

	/**
	 * Sets the copyright.
	 *
	 * @param copyright the new copyright
	 */
	public void setCopyright(String copyright) {
		this.mCopyright = copyright;
	}

	/**
	 * Gets the description.
	 *
	 * @return the description
	 */
	public String getDescription() {
		return mDescription;
	}

	/**
	 * Sets the description.
	 *
	 * @param description the new description
	 */
	public void setDescription(String description) {
		this.mDescription = description;
	}

	/**
	 * Gets the timestamp.
	 *
	 * @return the timestamp
	 */
	public Timestamp getTimestamp() {
		return mTimestamp;
	}

	/**
	 * Sets the timestamp.
	 *
	 * @param timestamp the new timestamp
	 */
	public void setTimestamp(Timestamp timestamp) {
		// Passing null leaves the timestamp out of the marshalled header.
		this.mTimestamp = timestamp;
	}

}
