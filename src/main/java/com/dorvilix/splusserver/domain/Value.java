package com.dorvilix.splusserver.domain;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

/**
 *		Value of a Vector.
 */
@XmlRootElement(name = "value")
@XmlAccessorType(XmlAccessType.NONE)
public class Value implements Serializable {

	private static final long serialVersionUID = 7L;

	// Instance Variables
	@XmlValue
	private String mValue = "";


	public Value() {
	}

	/**
	 * @param v value
	 */
	public Value(String v) {
		mValue = v;
	}

	/**
	 * @return value
	 */
	public String getValue() {
		return mValue;
	}

	/**
	 * @param value value to set
	 */
	public void setValue(String value) {
		// Null is ignored, but the String constructor can still store null.
		if( value != null ) {
			mValue = value;
		}
	}
	
}
