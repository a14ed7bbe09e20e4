package com.dorvilix.splusserver.domain;

import com.dorvilix.splusserver.xml.adapter.CustomItemListAdapter;

import java.io.Serializable;
import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name = "RowNames")
@XmlAccessorType(XmlAccessType.NONE)
public class RowNames implements Serializable {

	private static final long serialVersionUID = 1020L;

	@XmlAttribute(name = "type")
	private String mType = null;

	@XmlJavaTypeAdapter(value = CustomItemListAdapter.class)
	@XmlElement(name = "Items")
	private java.util.List<Item> mItems = new ArrayList<Item>();

	/**
	 * Constructor for building RowNames from a String array
	 *
	 * @param rowNames
	 *            the row names
	 */
	public RowNames(String[] rowNames) {
		// One Item per name, in array order. A null array throws NullPointerException.
		for (int i = 0; i < rowNames.length; i++) {
			mItems.add(new Item(rowNames[i]));
		}
	}

	public RowNames() {
		super();
	}

	public java.util.List<Item> getItems() {
		return mItems;
	}

	public void setItems(java.util.List<Item> items) {
		mItems = items;
	}

	public String getType() {
		return mType;
	}

	public void setType(String type) {
		mType = type;
	}

	/**
	 * The length is always recomputed from the items and is 0 when the list is null. A length read
	 * from XML is discarded by setLength.
	 */
	@XmlAttribute(name = "length")
	public Integer getLength() {
		return mItems != null ? mItems.size() : 0;
	}

	public void setLength(Integer val) {
		// We don't do anything here... setter exists because of the getter.
	}

	/**
	 * Get the row names list as a String array
	 *
	 * @return the row names
	 */
	public String[] getAsStringArray() {
		// Keeps item order. It throws NullPointerException if the items list was set to null.
		String[] res = new String[getItems().size()];
		int i = 0;
		for (Item item : getItems()) {
			res[i++] = item.getContent();
		}
		return res;
	}
}
