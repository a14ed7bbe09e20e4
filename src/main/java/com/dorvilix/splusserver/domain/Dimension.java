package com.dorvilix.splusserver.domain;

import com.dorvilix.splusserver.xml.adapter.CustomItemListAdapter;

import java.io.Serializable;
import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * The Class Dimension which holds a list of items.
 *
 */
@XmlRootElement(name="Dimension")
@XmlAccessorType(XmlAccessType.NONE)
public class Dimension implements Serializable {
	
	/**
	 * Holds the items of one dimension, serialized through CustomItemListAdapter.
	 */
	private static final long serialVersionUID = 1009L;
	
	/** the list of items. */
	@XmlJavaTypeAdapter(CustomItemListAdapter.class)
	@XmlElement(name="Items")
	private java.util.List<Item> mItems = new ArrayList<Item>();	

	/**
	 * Gets the items.
	 *
	 * @return the items
	 */
	public java.util.List<Item> getItems() {
		return mItems;
	}

	/**
	 * Sets the items.
	 *
	 * @param items the new items
	 */
	public void setItems(java.util.List<Item> items) {
		// Stores the given list itself, so later changes by the caller show up here. Null is
		// accepted.
		mItems = items;
	}
	
}
