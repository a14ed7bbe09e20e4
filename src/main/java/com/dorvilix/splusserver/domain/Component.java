package com.dorvilix.splusserver.domain;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * Class represents component type item in S-PLUS hierarchy. It consist of two elements:
 * name property, and inner s-plus object.
 */
@XmlRootElement(name="Component")
@XmlAccessorType(XmlAccessType.NONE)
@XmlSeeAlso(value={List.class, DataFrame.class, Generic.class, SplusSimpleObject.class, Null.class, Vector.class, MultiDimensionalArray.class})
public class Component implements Serializable {
	
	private static final long serialVersionUID = 1006L;

	@XmlAttribute(name="name")
	private String mName = null;

	// With lax=true, JAXB binds a child element to a class it knows by root name, such as those in
	// @XmlSeeAlso.
	@XmlAnyElement(lax=true)
	private SplusObject mValue = null;
	
	// The component name stays null.
	public Component(SplusObject value) {
		mValue = value;
	}
	
	/**
	 * Class constructor.
	 * @param name Component name.
	 * @param value InnerSplus object.
	 */
	public Component(String name, SplusObject value) {
		mName = name;
		mValue = value;
	}

	/**
	 * Class constructor.
	 */
	public Component() {}

	/**
	 * Getter for the component name.
	 * @return Component name.
	 */
	public String getName() {
		return mName;
	}

	/**
	 * Setter for the component name.
	 * @param name Component name.
	 */
	public void setName(String name) {
		mName = name;
	}

	/**
	 * Getter for the wrapped S-PLUS object.
	 * @return S-PLUS object.
	 */
	public SplusObject getValue() {
		return mValue;
	}

	/**
	 * Setter for the inner S-PLUS object.
	 * @param value S-PLUS object.
	 */
	public void setValue(SplusObject value) {
		mValue = value;
	}
	
	/**
	 * Recursively unwarps inner value if its a Generic type.
	 * @return Inner value that is not wrapped by Generic.
	 */
	public SplusObject getInnerValue() {
		return peelOffGeneric(mValue);
	}
	
	// Nested Generic wrappers are unwrapped, so Generic(Generic(Vector)) yields the Vector. A null
	// or non-Generic value is returned as is.
	private SplusObject peelOffGeneric(SplusObject value) {
		SplusObject returns = value;
		if(value instanceof Generic) {
			returns = peelOffGeneric(((Generic)value).getValue());
		}
		return returns;
	}

}
