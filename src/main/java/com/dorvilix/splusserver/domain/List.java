package com.dorvilix.splusserver.domain;

import com.dorvilix.splusserver.xml.adapter.CustomAttrListAdapter;

import java.io.Serializable;
import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * The Class List represents the S-PLUS list object.
 * 
 *
 */
@XmlRootElement(name="List")
@XmlAccessorType(XmlAccessType.NONE)
public class List implements SplusObject, Serializable {

	/**
	 * Represents an S-PLUS list: ordered components, attributes, and class, name and named
	 * attributes. The length attribute is derived from the components.
	 */
	private static final long serialVersionUID = 1015L;

	/** the attribute list. */
	@XmlJavaTypeAdapter(CustomAttrListAdapter.class)
	@XmlElement(name="Attrs")
	private final java.util.List<Attr> mAttrs = new ArrayList<Attr>();
	
	/** the component objects */
	@XmlElementWrapper(name="Components")
	@XmlElement(name="Component")
	private java.util.List<Component> mComponents = new ArrayList<Component>();
	
	/** the S-PLUS class. */
	@XmlAttribute(name="class")
	private String splusClass;
	
	/** the list name. */
	@XmlAttribute(name="name")
	private String mName = null;

	/** the named. */
	@XmlAttribute(name="named")
	private String mNamed = null;
	
	/**
	 * Gets the class.
	 *
	 * @return the class
	 */
	public String getSplusClass() {
		return splusClass;
	}

	/**
	 * Sets the class.
	 *
	 * @param splusClass the new class
	 */
	public void setSplusClass(String splusClass) {
		this.splusClass = splusClass;
	}

	/**
	 * Instantiates a new List.
	 */
	public List() {
	}
	
	/**
	 * Instantiates a new List with 
	 * string array elements, each wrapped in a Vector.
	 *
	 * @param values the values
	 */
	public List(String[]... values) {
		// Passing null for the whole argument array adds nothing. Otherwise each array becomes a
		// Vector component, in argument order.
		if (values != null) {
			for (String[] value : values) {
				getComponents().add(new Component(new Vector(value)));
			}
		}
	}
	
	/**
	 * Instantiates a new List.
	 *
	 * @param values the values
	 */
	public List(SplusObject... values) {
		if (values != null) {
			for (SplusObject splusObject : values) {
				// Components keep argument order, and each value is wrapped as given.
				getComponents().add(new Component(splusObject));
			}
		}
	}
	
	/**
	 * Gets the attrs.
	 *
	 * @return the attrs
	 */
	public java.util.List<Attr> getAttrs() {
		// The attribute list is final and created once, so callers and setAttrs all add to this
		// same instance.
		return mAttrs;
	}

	/**
	 * Adds the given attrs to the attribute list.
	 *
	 * @param attrs the new attrs
	 */
	public void setAttrs(java.util.List<Attr> attrs) {
		// Appends rather than replaces, so calling twice duplicates attributes. A null list throws
		// NullPointerException.
		for (Attr attr : attrs) {
			mAttrs.add(attr);
		}
	}

	/**
	 * Gets the components.
	 *
	 * @return the components
	 */
	public java.util.List<Component> getComponents() {
		return mComponents;
	}

	/**
	 * Sets the components.
	 *
	 * @param components the new components
	 */
	public void setComponents(java.util.List<Component> components) {
		this.mComponents = components;
	}
	
	/**
	 * Gets the length.
	 *
	 * @return the length
	 */
	@XmlAttribute(name="length")
	public Integer getLength() {
		// A component list set to null reports length 0 instead of failing.
		return mComponents != null ? mComponents.size() : 0;
	}
	
	/**
	 * Does nothing; the length is derived from the components.
	 */
	public void setLength() {
		
	}

	/**
	 * Gets the list name.
	 *
	 * @return the name
	 */
	@Override
	public String getName() {
		return mName;
	}

	/**
	 * Sets the list name.
	 *
	 * @param name the new name
	 */
	@Override
	public void setName(String name) {
		this.mName = name;
	}

	/**
	 * Gets the named.
	 *
	 * @return the named
	 */
	public String getNamed() {
		return mNamed;
	}

	/**
	 * Sets the named.
	 *
	 * @param named the new named
	 */
	public void setNamed(String named) {
		this.mNamed = named;
	}	 
	
	/**
	 * Gets the value of the component at the given index.
	 *
	 * @param index the component index
	 * @return the component value
	 */
	@SuppressWarnings("unchecked")
	public <T extends SplusObject> T getComponentValue(int index) {
		// The cast is unchecked, so a wrong T surfaces as a ClassCastException in the caller. An
		// index outside 0 to size-1 throws IndexOutOfBoundsException.
		return (T) getComponents().get(index).getValue();
	}
	
}
