package com.dorvilix.splusserver.domain;

import java.io.Serializable;
import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * XmlSeeAlso registers these classes with the context, so the lax XmlAnyElement below can
 * unmarshal them as typed objects.
 */
@XmlRootElement(name = "S-PLUS")
@XmlAccessorType(XmlAccessType.NONE)
@XmlSeeAlso({ List.class, Generic.class, SplusSimpleObject.class, Null.class, Vector.class, MultiDimensionalArray.class, AdminResult.class, Argument.class,
		Authentication.class, CallObject.class, ExpressionObject.class, Function.class, JobAdminRequest.class, JobAdminResult.class, NameObject.class,
		NotificationMessageAdminResult.class, NotificationRequestAdminResult.class, SplusDataRequest.class, SplusDataResult.class, SplusJobs.class,
		SplusReturnValue.class, Value.class })
public class Splus implements SplusObject, Serializable {

	private static final long serialVersionUID = 1000L;

	public static final int MAX_SPXML_SIZE_DEFAULT = 512000;

	@XmlElement(name = "DisplayOptions")
	private DisplayOptions mDisplayOptions = null;

	@XmlElement(name = "Header")
	private Header mHeader = null;

	// Not bound to XML, so it keeps "SPLUS" unless set in code.
	private String name = "SPLUS";

	// With lax binding, elements that match a known root element become those objects. Other
	// elements stay as DOM elements, which makes the Vector casts below fail.
	@XmlAnyElement(lax = true)
	private java.util.List<SplusObject> mValue = new ArrayList<SplusObject>();

	public Splus() {
		super();
	}

	/**
	 * Simple constructor with default display options and header
	 *
	 * @param value
	 *            The Splus objects making up the value.
	 */
	public Splus(SplusObject... value) {
		this(new DisplayOptions(), new Header(), value);
	}

	public Splus(DisplayOptions displayOptions, Header header, SplusObject... value) {
		super();
		mDisplayOptions = displayOptions;
		mHeader = header;
		// The varargs are copied into the default list; passing a null array throws
		// NullPointerException.
		for( SplusObject splusObject : value) {
			mValue.add(splusObject);
		}
	}

	public Splus(DisplayOptions displayOptions, Header header, java.util.List<SplusObject> value) {
		super();
		mDisplayOptions = displayOptions;
		mHeader = header;
		// Keeps the caller's list itself, so later changes to it show up here.
		mValue = value;
	}

	public DisplayOptions getDisplayOptions() {
		return mDisplayOptions;
	}

	public void setDisplayOptions(DisplayOptions displayOptions) {
		mDisplayOptions = displayOptions;
	}

	public Header getHeader() {
		return mHeader;
	}

	public void setHeader(Header header) {
		mHeader = header;
	}

	public java.util.List<SplusObject> getValue() {
		return mValue;
	}

	public void setValue(java.util.List<SplusObject> value) {
		mValue = value;
	}

	/**
	 * Get the value as String
	 *
	 * @return the single string value contained in the Vector
	 */
	public String getAsString() {
		// Content value is always under first entry of list
        return ((Vector) getValue().get(0)).getItems().get(0).getContent();
	}

	/**
	 * Get the value as String array
	 *
	 * @return the string values contained in the Vector
	 */
	public String[] getAsStringArray() {
		// Internal value is always under first entry of list
        java.util.List<Item> items = ((Vector) getValue().get(0)).getItems();
		String[] res = new String[items.size()];
		int i = 0;
		for ( Item item : items ) {
			res[i++] = item.getContent();
		}

		return res;
	}

	/**
	 * Get the value as an integer array
	 *
	 * @return The integer array
	 */
	public int[] getAsIntArray() {
		// Internal value is always under first entry of list
        java.util.List<Item> items = ((Vector) getValue().get(0)).getItems();
		// Integer.parseInt throws NumberFormatException for content such as "1.5" or for null
		// content.
		int[] res = new int[items.size()];
		int i = 0;
		for ( Item item : items ) {
			res[i++] = Integer.parseInt(item.getContent());
		}

		return res;
	}

	public Vector getAsVector() {
		return getFirstValue();
	}

	public Matrix getAsMatrix() {
		return getFirstValue();
	}

	public MultiDimensionalArray getAsMultiDimensionalArray() {
		return getFirstValue();
	}

	public DataFrame getAsDataFrame() {
		return getFirstValue();
	}

	/**
	 * Get the value as an boolean array
	 *
	 * @return The boolean array
	 */
	public boolean[] getAsBooleanArray() {
		java.util.List<Item> items = getAsVector().getItems();
		boolean[] res = new boolean[items.size()];
		int i = 0;
		for ( Item item : items ) {
			// Only "true", ignoring case, yields true. Any other text, including null, yields
			// false rather than failing.
			res[i++] = Boolean.parseBoolean(item.getContent());
		}

		return res;
	}

	/**
	 * Get the value as an double array
	 *
	 * @return The double array
	 */
	public double[] getAsDoubleArray() {
		java.util.List<Item> items = getAsVector().getItems();
		double[] res = new double[items.size()];
		int i = 0;
		for ( Item item : items ) {
			// Null content throws NullPointerException, and non-numeric text throws
			// NumberFormatException.
			res[i++] = Double.parseDouble(item.getContent());
		}

		return res;
	}

	// The cast is unchecked, so a wrong type surfaces as ClassCastException at the caller's
	// assignment. An empty value list throws IndexOutOfBoundsException here.
	@SuppressWarnings("unchecked")
	public <T extends SplusObject> T getFirstValue() {
		return (T) mValue.get(0);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

}
