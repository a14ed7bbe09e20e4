/*
 * Argument pairs an id, written as the "id" XML attribute, with one Splus object, written as an
 * "S-PLUS" child element. Its convenience constructors wrap int, double or String values in a
 * single Vector, or pass SplusObject values straight to Splus.
 */
package com.dorvilix.splusserver.domain;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

@XmlRootElement(name="Argument")
@XmlAccessorType(XmlAccessType.NONE)
@XmlSeeAlso(value={DataFrame.class})
public class Argument implements Serializable, DataRequestArgument {

	private static final long serialVersionUID = 1L;
	
	@XmlAttribute(name="id")
	private String mId;
	
    // With XmlAccessType.NONE, only this field and mId are mapped to XML.
    @XmlElement(name="S-PLUS")
	private Splus mSplus;
	
    public Argument(String id, Splus splus) {
    	mId = id;
    	mSplus = splus;
    }
    
    // A call with one int picks this overload over the int varargs one, and both give a
    // one-element Vector. For example, Argument("n", 5) stores Vector {5}.
    public Argument(String id, int value) {
    	mId = id;
    	mSplus = new Splus(new Vector( new int[] {value} ));
    }	

    public Argument(String id, int... values) {
    	mId = id;
    	mSplus = new Splus(new Vector(values));
    }

    public Argument(String id, double... values) {
    	mId = id;
    	mSplus = new Splus(new Vector(values));
    }
    
    public Argument(String id, String... values) {
    	mId = id;
    	mSplus = new Splus(new Vector(values));
    }
    
    public Argument(String id, SplusObject... values) {
    	mId = id;
    	mSplus = new Splus(values);
    }

	// JAXB needs a no-argument constructor when unmarshalling.
	public Argument() {}

	/**
	 * Getter for argument id.
	 * @return Argument id.
	 */
	@Override
	public String getId() {
		return mId;
	}

	/**
	 * Setter for argument id.
	 * @param id Argument id.
	 */
	public void setId(String id) {
		mId = id;
	}

	/**
	 * Getter for argument S-Plus object.
	 * @return Splus object.
	 */
	public Splus getSplus() {
		return mSplus;
	}

	/**
	 * Setter for argument S-Plus object.
	 * @param splus Splus object.
	 */
	public void setSplus(Splus splus) {
		mSplus = splus;
	}
    
}
