package com.dorvilix.splusserver.domain;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

/**
 * Annotation object type in S-PLUS. Holds string values in its text content.
 */
@XmlRootElement(name="Annotation")
@XmlAccessorType(XmlAccessType.NONE)
public class Annotation implements Serializable {
	
	private static final long serialVersionUID = 1105L;
	
	/**
	 * Bound to the element's text content, not to a child element.
	 */
	@XmlValue
	private String mValue = "";

	/**
	 * @return Annotation content.
	 */
	public String getValue() {
		// Never returns null. A null passed to setValue reads back as an empty string.
		return (mValue==null)?"":mValue;
	}

	/**
	 * Setter for annotation content.
	 * @param content Annotation content.
	 */
	public void setValue(String content) {
		mValue = content;
	}
	
}
