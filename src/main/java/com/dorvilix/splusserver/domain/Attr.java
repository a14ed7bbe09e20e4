package com.dorvilix.splusserver.domain;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * Attr class represents attr-type item in S-PLUS hierarchy model. Attr type is used to 
 * define addditional attributes of the data structure.
 * 
 * It consists of two items: 
 * <ul>
 * <li> a name property 
 * <li> and inner s-plus object 
 * </ul>
 *  
 */
@XmlSeeAlso(value={List.class, Generic.class, SplusSimpleObject.class, Null.class, Vector.class, MultiDimensionalArray.class})
@XmlRootElement(name="Attr")
@XmlAccessorType(XmlAccessType.FIELD)
public class Attr implements Serializable {
	
	private static final long serialVersionUID = 1001L;
	
	@XmlAttribute(name="name")
	private String mName = null;
	
	// With lax=true, JAXB binds a child element to a class it knows by root name, such as those in
	// @XmlSeeAlso.
	@XmlAnyElement(lax=true)
	private SplusObject mValue = null;
	
	/**
	 * Class constructor.
	 * @param name Attr name.
	 * @param value Attr value.
	 */
	public Attr(String name, SplusObject value) {
		mName = name;
		mValue = value;
	}

	/**
	 * Class constructor.
	 */
	public Attr() {}

	/**
	 * Getter to the attr name.
	 * @return Attr name.
	 */
	public String getName() {
		return mName;
	}

	/**
	 * Setter for the attr name.
	 * @param name Attr name.
	 */
	public void setName(String name) {
		mName = name;
	}

	/**
	 * Getter for attr value.
	 * @return Attr value.
	 */
	public SplusObject getValue() {
		return mValue;
	}

	/**
	 * Setter for attr value.
	 * @param value Attr value.
	 */
	public void setValue(SplusObject value) {
		mValue = value;
	}

}
