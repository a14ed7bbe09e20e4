package com.dorvilix.splusserver.domain;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 *		Representation of a S+ return value.
 */
@XmlRootElement(name = "SplusReturnValue")
@XmlAccessorType(XmlAccessType.NONE)
public class SplusReturnValue implements Serializable {
	private static final long serialVersionUID = 1101L;
	/**
	 * Marshalled as an element named S-PLUS; stays null until set.
	 */
	@XmlElement(name = "S-PLUS")
	private Splus mSplusValue = null;

	
	/**
	 * Returns the Splus object.
	 * 
	 * @return Splus Splus object of this return object.
	 */
	public Splus getSplusValue() {
		return mSplusValue;
	}

	/**
	 * Sets the Splus object.
	 * 
	 * @param splusValue Splus object for this return object.
	 */
	public void setSplusValue(Splus splusValue) {
		mSplusValue = splusValue;
	}
}
