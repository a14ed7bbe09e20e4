/*
 * Builds S+ vectors from item lists, varargs or Java arrays, setting the vector's type name and
 * giving each item a matching DataType; every constructor starts from an empty VectorBase and
 * fills its item list.
 */
package com.dorvilix.splusserver.domain;

import java.lang.reflect.Array;

import javax.xml.bind.annotation.XmlRootElement;

/**
 *		Representation of a S+ vector
 */
@XmlRootElement(name = "Vector")
public class Vector extends VectorBase {
	private static final long serialVersionUID = 1021L;
	
	public static final String TYPE_NUMERIC = "numeric";
	public static final String TYPE_CHARACTER = "character";

	public Vector() {
		super();
	}

	/**
	 * The items list must be non-null; each item's DataType comes from mapping the type string
	 * through DataTypeConversion.
	 */
	public Vector(String type, java.util.List<Item> items) {
		super();
		setType(type);
		setItems(items);
		for (Item item : items) {
			item.setType(DataTypeConversion.determineDataType(type));
		}
	}

	public Vector(java.util.List<Attr> attrs, java.util.List<Item> items, String name, String type) {
		super();
		setAttrs(attrs);
		setItems(items);
		for (Item item : items) {
			item.setType(DataTypeConversion.determineDataType(type));
		}
		setName(name);
		setType(type);
	}

	public Vector(String type, Item... items) {
		super();
		setType(type);
		for (Item item : items) {
			this.getItems().add(item);
			item.setType(DataTypeConversion.determineDataType(type));
		}
	}

	public Vector(DataType type, Item... items) {
		super();
		setType(type.name());
		for (Item item : items) {
			this.getItems().add(item);
			item.setType(type);
		}
	}

	/**
	 * Only arrays are accepted; the component class picks the vector type, and each element
	 * becomes an item from its toString, so a null element throws NullPointerException.
	 */
	public Vector(Object items) {
		super();
		if (!items.getClass().isArray())
			throw new IllegalArgumentException("Items argument should contain an array");

		setType(DataTypeConversion.determineDataType(items.getClass().getComponentType()).name());

		for (int i = 0; i < Array.getLength(items); i++) {
			this.getItems().add(new Item(Array.get(items, i).toString()));
		}
	}

	public Vector(int... items) {
		super();
		setType(DataType.integer.name());

		for (int item : items) {
			this.getItems().add(new Item(Integer.toString(item), DataType.integer));
		}
	}

	/**
	 * Values keep the Double.toString form, so 2 becomes the item text "2.0".
	 */
	public Vector(double[] items) {
		super();
		setType(DataType.numeric.name());
		for (double item : items) {
			this.getItems().add(new Item(Double.toString(item), DataType.numeric));
		}
	}


	/**
	 * A null array leaves an empty character vector; a single String argument binds to the
	 * one-String constructor below instead.
	 */
	public Vector(String... items) {
		super();
		setType(DataType.character.name());
		if(items != null){
			for (String item : items) {
				this.getItems().add(new Item(item, DataType.character));
			}
		}
	}

	public Vector(String item) {
		super();
		setType(DataType.character.name());
		this.getItems().add(new Item(item, DataType.character));
	}

	/**
	 * Each flag is stored as the text "true" or "false", typed logical.
	 */
	public Vector(boolean... items) {
		super();
		setType(DataType.logical.name());
		for (boolean item : items) {
			this.getItems().add(new Item(Boolean.toString(item), DataType.logical));
		}
	}
}
