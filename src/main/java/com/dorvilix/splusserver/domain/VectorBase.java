/*
 * Models a vector for JAXB binding: a type string, a name, a list of items and a list of
 * attributes, with a length that is always computed from the item count. The typed getAs* readers
 * check the type string where they do so and then hand the items to DataTypeConversion. The
 * setters refill the existing lists rather than swapping them. With XmlAccessType.NONE, only the
 * annotated fields and the length accessors reach the XML.
 */
package com.dorvilix.splusserver.domain;

import com.dorvilix.splusserver.xml.adapter.CustomAttrListAdapter;
import com.dorvilix.splusserver.xml.adapter.CustomItemListAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * This is a JAXB object for vectors.
 * <p>
 * The intended use of this object is used to hold information about subtypes of vectors (e.g n-d vector; factor)
 *
 */

@XmlAccessorType(XmlAccessType.NONE)
public class VectorBase implements SplusObject, Serializable {


	private static final long serialVersionUID = 1411119730794045046L;

	/**
	 * Final, so setAttrs refills this same list; the adapter converts it to and from its XML form.
	 */
	@XmlJavaTypeAdapter(value = CustomAttrListAdapter.class)
	@XmlElement(name = "Attrs")
	private final List<Attr> mAttrs = new ArrayList<Attr>();

	/**
	 * Not final, unlike mAttrs; setItems and getLength both allow for it being null.
	 */
	@XmlJavaTypeAdapter(value = CustomItemListAdapter.class)
	@XmlElement(name = "Items")
	private List<Item> mItems= new ArrayList<Item>();

	@XmlAttribute(name = "name")
	private String mName = null;
	
	@XmlAttribute(name = "type")
	private String mType = null;
	
	public final boolean[] getAsBooleanArray() throws IllegalArgumentException  {
		// Delegates with maskNA false; the overload throws IllegalArgumentException unless the
		// type is exactly the name of DataType.logical.
		return getAsBooleanArray(false);
	}
	
	public final boolean[] getAsBooleanArray(boolean maskNA) throws IllegalArgumentException  {
		if(!DataType.logical.name().equals(this.getType())) {
			throw new IllegalArgumentException("Not an character vector");
		}
		return DataTypeConversion.getAsBooleanArray(this.getItems(), maskNA);	
	 }

	public final Boolean[] getAsBooleanObjectArray() throws IllegalArgumentException  {
		if(!DataType.logical.name().equals(this.getType())) {
			throw new IllegalArgumentException("Not an character vector");
		}
		return DataTypeConversion.getAsBooleanObjectArray(this.getItems());	
	 }

	public double[] getAsDoubleArray() throws IllegalArgumentException  {
		// Passes Double.MIN_VALUE, the smallest positive double (about 4.9e-324), as maskNA; the
		// double readers do no type check of their own.
		return getAsDoubleArray(Double.MIN_VALUE);
	}

	public double[] getAsDoubleArray(double maskNA) throws IllegalArgumentException  {
		return DataTypeConversion.getAsDoubleArray(this.getItems(), maskNA);	
	 }

	public Double[] getAsDoubleObjectArray() throws IllegalArgumentException  {
		return DataTypeConversion.getAsDoubleObjectArray(this.getItems());	
	 }

	public final int[] getAsIntegerArray() throws IllegalArgumentException  {
		// Passes Integer.MAX_VALUE-1, that is 2147483646, as maskNA.
		return getAsIntegerArray(Integer.MAX_VALUE-1);
	}
	
	public int[] getAsIntegerArray(int maskNA) throws IllegalArgumentException  {		
		// The comparison is case-sensitive against the enum constant name, and a null type also
		// fails it.
		if(!DataType.integer.name().equals(this.getType())) {
			throw new IllegalArgumentException("Not an integer vector");
		}
		return DataTypeConversion.getAsIntegerArray(this.getItems(), maskNA);
	 }
	
	public final Integer[] getAsIntegerObjectArray() throws IllegalArgumentException  {		
		if(!DataType.integer.name().equals(this.getType())) {
			throw new IllegalArgumentException("Not an integer vector");
		}
		return DataTypeConversion.getAsIntegerObjectArray(this.getItems());
	 }
	
	public final String[] getAsStringArray() throws IllegalArgumentException  {
		if(!DataType.character.name().equals(this.getType())) {
			throw new IllegalArgumentException("Not an character vector");
		}
		return DataTypeConversion.getAsStringArray(this.getItems());	
	 }
	
	public List<Attr> getAttrs() {
		return mAttrs;
	}
	
	public List<Item> getItems() {
		return mItems;
	}
	
	@XmlAttribute(name = "length")
	public Integer getLength() {
		// Counts items live, so a null item list reports 0 and anything added through getItems
		// changes the length at once.
		return (getItems() != null)?getItems().size():0;
	}
	
	@Override
	public String getName() {
		return mName;
	}
	
	public String getType() {
		return mType;
	}
	
	/**
	 * Sets the attributes for this vector.
	 * @param attrs the attributes, replacing the current ones
	 */
	public void setAttrs(List<Attr> attrs) {
		// Because clearing runs first, passing the list from getAttrs leaves it empty, and a null
		// argument fails in addAll after the old entries are already gone.
		mAttrs.clear();
		mAttrs.addAll(attrs);
	}
	
	/**
	 * Sets the items for this vector.
	 * @param items the items, replacing the current ones
	 */
	public void setItems(List<Item> items) {
		// Recreates the list when it is null so the copy below has a target; items are copied, so
		// later changes to the caller's list do not show here.
		if (mItems == null) {
			mItems = new ArrayList<Item>();
		}
		mItems.clear();
		mItems.addAll(items);
	}
	
	// The length is derived from the items, so setting it has no effect
	@XmlAttribute(name = "length")
	public void setLength(int len) {
	}
	
	@Override
	public void setName(String name) {
		this.mName = name;
	}
	
	public void setType(String type) {
		this.mType = type;
	}
}
