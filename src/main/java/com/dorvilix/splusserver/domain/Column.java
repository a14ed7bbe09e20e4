package com.dorvilix.splusserver.domain;

import java.lang.reflect.Array;
import java.util.Arrays;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Class represents column type item defined in S-PLUS hierarchy.
 */
@XmlRootElement(name="Column")
public class Column extends VectorBase {
	
	private static final long serialVersionUID = 1004L;
	
	@XmlAttribute(name="subType")
	private String mSubType = null;

	/**
	 * Unlike the other constructors, this one sets no type.
	 */
	public Column(Item... items) {
		setItems(Arrays.asList(items));
	}
	
	/**
	 * Convenience class constructor.
	 * @param items Variable number of integer arguments, that will be
	 * converted to a list of column cells.
	 */
	public Column(int... items) {
		// Each value is stored as its decimal string, for example 7 becomes "7".
		setType(DataType.integer.name());
		for(int item:items) {
			getItems().add(new Item(Integer.toString(item)));
		}
	}
	
	/**
	 * Convenience class constructor.
	 * @param items Array of double values, that will be
	 * converted to a list of column cells.
	 */
	public Column(double[] items) {
		// Values go through Double.toString, so 2 is stored as "2.0".
		setType(DataType.numeric.name());
		for(double item:items) {
			getItems().add(new Item(Double.toString(item)));
		}
	}
	
	/**
	 * Convenience class constructor.
	 * @param items Variable number of String arguments, that will be
	 * converted to a list of column cells.
	 */
	public Column(String... items) {
		setType(DataType.character.name());
		for(String item:items) {
			getItems().add(new Item(item));
		}
	}
	
	
	
	public Column() {}
	
	/**
	 * A null items argument throws NullPointerException at getClass. Primitive arrays work because
	 * Array.get boxes each element.
	 */
	public Column(Object items, String name) throws IllegalArgumentException {
		if(!items.getClass().isArray()) {
			throw new IllegalArgumentException("Items argument should contain an array");
		} else {
			// The column type comes from the array's component type, not from the values.
			setType(DataTypeConversion.determineDataType(items.getClass().getComponentType()).name());
			int arraylength = Array.getLength(items);
			Object itemValue = null;
	        for (int i = 0; i < arraylength; i++) { 
	            itemValue = Array.get(items, i);
	            // Null elements become items with null text. For example, Integer[]{1, null} gives
	            // "1" and null.
	            getItems().add(new Item(itemValue==null?null:itemValue.toString()));
	        }
	        setName(name);
		}
	}

	/**
	 * Get column subtype.
	 * @return Column subtype.
	 */
	public String getSubType() {
		return mSubType;
	}

	/**
	 * Set column subtype.
	 * @param subType Subtype to set.
	 */
	public void setSubType(String subType) {
		mSubType = subType;
	}

}
