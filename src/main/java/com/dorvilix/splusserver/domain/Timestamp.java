package com.dorvilix.splusserver.domain;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

/**
 *		Representation of a S+ date and time.
 */
@XmlRootElement(name = "Timestamp")
@XmlAccessorType(XmlAccessType.NONE)
public class Timestamp implements Serializable {
	private static final long serialVersionUID = 1106L;
	/**
	 * Kept as the raw text of the element; no date parsing happens here.
	 */
	@XmlValue
	private String mValue = null;
	
	public Timestamp() {
		
	}
	
	public Timestamp(String value) {
		mValue = value;
	}
	
	/**
	 * Returns the value of this scalar object type.
	 * 
	 * @return String value of this scalar object type.
	 */
	public String getValue() {
		return mValue;
	}
	public void setValue(String content) {
		mValue = content;
	}
}
