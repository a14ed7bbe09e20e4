/*
 * Holds an N-dimensional array for XML binding as a flat Vector of items plus a list of named
 * attributes. One attribute records the dimension sizes and another optionally records the
 * dimension names. The checking constructor builds both from a Java array, and getDimAttribute and
 * getDimnamesAttribute read them back by scanning the attribute list for the matching name. Access
 * type is NONE, so only the annotated fields are bound.
 */
package com.dorvilix.splusserver.domain;

import com.dorvilix.splusserver.xml.adapter.CustomAttrListAdapter;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name = "MultiDimensionalArray")
@XmlAccessorType(XmlAccessType.NONE)
public class MultiDimensionalArray implements SplusObject, Serializable {

	private static final long serialVersionUID = 1017L;

	@XmlAttribute(name = "name")
	private String mName = null;

	@XmlJavaTypeAdapter(value = CustomAttrListAdapter.class)
	@XmlElement(name = "Attrs")
	private java.util.List<Attr> mAttrs = new ArrayList<Attr>();

	@XmlElement(name = "Dimension")
	private Dimension mDimension = null;

	@XmlElement(name = "Vector")
	private Vector mVector = null;

	public MultiDimensionalArray() {
		super();
	}

	/**
	 * Rejects items that are not an array, and any array whose length differs from the product of
	 * the dimensions. For dimensions {2, 3} the product is 2*3 = 6, so exactly six items are
	 * required. An empty dimensions array gives a product of 1.
	 */
	public MultiDimensionalArray(Object items, int[] dimensions, String[][] dimNamesArray) {
		if ( ! items.getClass().isArray() ) {
			throw new IllegalArgumentException("Items argument should contain an array");
		}
		int arraylength = Array.getLength(items);
		int expectedLength= 1;
		for (int i = 0; i < dimensions.length; i++) {
			expectedLength *= dimensions[i];
		}
		if (expectedLength != arraylength) {
			throw new IllegalArgumentException("Invalid array - number of elements not as expected given the dimensions.");
		}

		mVector = new Vector(items);
		getAttrs().add(new Attr(AttrFinder.DIM_ATTRIBUTE, new Vector(dimensions)));
		if (dimNamesArray != null) {
			getAttrs().add(new Attr(AttrFinder.DIMNAMES_ATTRIBUTE, new List(dimNamesArray)));
		}
	}

	/**
	 * Returns the value of the first attribute named as the dim attribute, or null if there is
	 * none. The cast throws ClassCastException if that value is not a Vector.
	 */
	public Vector getDimAttribute() {
		for ( Attr attr : getAttrs() ) {
			if (AttrFinder.DIM_ATTRIBUTE.equals(attr.getName())) {
				return (Vector) attr.getValue();
			}
		}
		return null;
	}

	public List getDimnamesAttribute() {
		for ( Attr attr : getAttrs() ) {
			if (AttrFinder.DIMNAMES_ATTRIBUTE.equals(attr.getName())) {
				return (List) attr.getValue();
			}
		}
		return null;
	}

	public java.util.List<Attr> getAttrs() {
		return mAttrs;
	}

	public void setAttrs(java.util.List<Attr> attrs) {
		mAttrs = attrs;
	}

	public Dimension getDimension() {
		return mDimension;
	}

	public void setDimension(Dimension dimension) {
		mDimension = dimension;
	}

	@Override
	public String getName() {
		return mName;
	}

	@Override
	public void setName(String name) {
		mName = name;
	}

	public Vector getVector() {
		return mVector;
	}

	public void setVector(Vector vector) {
		mVector = vector;
	}

}
