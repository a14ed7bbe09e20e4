package com.dorvilix.splusserver.domain;

import java.io.Serializable;
import java.lang.reflect.Array;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The Class Matrix used to represent a S-PLUS matrix.
 */
@XmlRootElement(name="Matrix")
@XmlAccessorType(XmlAccessType.NONE)
public class Matrix extends AbstractRectangularDataStructure implements SplusObject, Serializable{

	/**
	 * Represents an S-PLUS matrix stored as columns of equal length, all of one data type.
	 */
	private static final long serialVersionUID = 1016L;

	/** the data type. */
	@XmlAttribute(name="type")
	private String mType = null;

	/**
	 * Instantiates a Matrix. The items are filled in column by column.
	 *
	 * @param items the array of items of the specified type. Do not use a List
	 * 
	 * @param   rowCount
	 *            The number of rows
	 * @param colCount
	 *            the column count
	 * @param rowNames the row names or null if no names defined.
	 * @param colNames the column names or null if no names defined.
	 */
	public Matrix(Object items, int rowCount, int colCount, String[] rowNames,
			String[] colNames) throws IllegalArgumentException {
		if (!items.getClass().isArray()) {
			throw new IllegalArgumentException(
					"Items argument should contain an array");
		}
		int arraylength = Array.getLength(items);
		// For example, 2 rows by 3 columns needs exactly 6 elements.
		if (colCount * rowCount != arraylength) {
			throw new IllegalArgumentException(
					"Invalid matrix - number of elements is not equal that rows*columns.");
		}

		constructColumns(items, rowCount, colNames, arraylength);
		addDimAttribute(rowCount, colCount);
		addDimnamesAttribute(rowNames, colNames);
		
		if (rowNames != null) {
			setRowNames(new RowNames(rowNames));
		}
	}

	/**
	 * Sets the data type from the array and splits the items into columns.
	 *
	 * @param items
	 * @param rowCount
	 * @param colNames
	 * @param arraylength
	 */
	private void constructColumns(Object items, int rowCount, String[] colNames,
			int arraylength) {
		// The type must be set before any column is built, because each new column copies it.
		// Element types such as long throw IllegalArgumentException.
		mType = DataTypeConversion.determineDataType(items.getClass().getComponentType()).name();
		Column currentColumn = null;
		int columnIndex = 0;
		for (int i = 0; i < arraylength; i++) {
			// Items fill column by column: {1,2,3,4,5,6} with 2 rows gives [1,2], [3,4], [5,6].
			// With 0 rows the length check forces an empty array, so the modulo never runs.
			if (i % rowCount == 0) {
				// colNames needs an entry for every column, else ArrayIndexOutOfBoundsException. A
				// null entry leaves that column unnamed.
				currentColumn = constructNewColumn(rowCount, 
						(colNames == null || colNames[columnIndex]==null )? null : colNames[columnIndex]);
				columnIndex++;
			}
			// Each element is stored as its toString text, so a double 1 becomes "1.0". A null
			// element in a boxed array throws NullPointerException.
			currentColumn.getItems().add(new Item(Array.get(items, i).toString()));
		}
	}

	/**
	 * Construct a new column.
	 * @param rowCount The number of rows in the column.
	 * @param name The column name. May be null.
	 * @return The column added to the collection
	 */
	protected Column constructNewColumn(int rowCount, String name) {
		Column currentColumn;
		currentColumn = new Column();
		currentColumn.setType(mType);
		currentColumn.setLength(rowCount);
		currentColumn.setName(name);
		
		getColumns().add(currentColumn);
		return currentColumn;
	}
	
	/**
	 * Leaves the type null and the column list empty.
	 */
	public Matrix() {
		
	}
		
	/**
	 * The other common constructor.
	 * 
	 * @param items
	 * @param rowCount
	 * @param columnCount
	 */
	public Matrix(Object items, int rowCount, int columnCount) {	
		this(items, rowCount, columnCount, null, null);
	}
	/**
	 * Gets the data type of the items.
	 *
	 * @return the the data type of the items
	 */
	public String getType() {
		return mType;
	}

	/**
	 * Sets the type.
	 *
	 * @param type the new type
	 */
	public void setType(String type) {
		mType = type;
	}
}
