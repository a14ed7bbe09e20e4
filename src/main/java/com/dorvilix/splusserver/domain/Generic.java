package com.dorvilix.splusserver.domain;

import com.dorvilix.splusserver.xml.adapter.CustomAttrListAdapter;

import java.io.Serializable;
import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * The Class Generic represents the S-PLUS generic object.
 */
@XmlRootElement(name="Generic")
@XmlAccessorType(XmlAccessType.NONE)
public class Generic implements SplusObject, Serializable {

	/**
	 * Represents an S-PLUS generic object: class and name attributes, an attribute list and one
	 * value element of any supported type.
	 */
	private static final long serialVersionUID = 1012L;

	/** the attribute list. */
	@XmlJavaTypeAdapter(CustomAttrListAdapter.class)
	@XmlElement(name="Attrs")
	private java.util.List<Attr> mAttrs = new ArrayList<Attr>();
	
	/** the S-PLUS class. */
	@XmlAttribute(name="class")
	private String mClazz = null;
	
	/** the generic name. */
	@XmlAttribute(name="name")
	private String mName = null;
	
	/** the value. */
	@XmlAnyElement(lax=true)
	private SplusObject mValue = null;

	/**
	 * Gets the attrs.
	 *
	 * @return the attrs
	 */
	public java.util.List<Attr> getAttrs() {
		// Returns the live list, so changes made through it are marshalled.
		return mAttrs;
	}

	/**
	 * Sets the attrs.
	 *
	 * @param attrs the new attrs
	 */
	public void setAttrs(java.util.List<Attr> attrs) {
		// Replaces the list outright, unlike List.setAttrs, which appends.
		this.mAttrs = attrs;
	}

	/**
	 * Gets the class.
	 *
	 * @return the class
	 */
	public String getClazz() {
		return mClazz;
	}

	/**
	 * Sets the class.
	 *
	 * @param splusClass the new class
	 */
	public void setClazz(String splusClass) {
		this.mClazz = splusClass;
	}

	/**
	 * Gets the name.
	 *
	 * @return the name
	 */
	@Override
	public String getName() {
		return mName;
	}

	/**
	 * Sets the name.
	 *
	 * @param name the new name
	 */
	@Override
	public void setName(String name) {
		this.mName = name;
	}

	/**
	 * Gets the value.
	 *
	 * @return the value
	 */
	public SplusObject getValue() {
		return mValue;
	}

	/**
	 * Sets the value.
	 *
	 * @param value the new value of splus object derived object.
	 */
	public void setValue(SplusObject value) {
		// The value is marshalled as an arbitrary child element. With lax handling, an element
		// matching a known root element is unmarshalled into that class.
		this.mValue = value;
	}

}
