package com.dorvilix.splusserver.domain;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Class represents S-PLUS "DataFrame" element.
 * It has a number of children elements:
 * <ul>
 * <li>Attrs</li>
 * <li>RowNames</li>
 * <li>Columns</li>
 * </ul>
 * In addition, "DataFrame" itself will have XML attributes "name", "numRows" 
 * and "numCols" assosiated with it, that describe the data frame. 
 */
@XmlRootElement(name="DataFrame")
public class DataFrame extends AbstractRectangularDataStructure implements SplusObject, Serializable {

	private static final long serialVersionUID = 1008L;
	
	/**
	 * Class constructor.
	 * @param name Data Frame name.
	 * @param attrs Collection of Attr elements.
	 * @param columns Collection of column elements.
	 * @param rowNames RowName element.
	 */
	public DataFrame(String name, java.util.List<Attr> attrs, java.util.List<Column> columns, RowNames rowNames) {
		super(name, attrs, columns, rowNames);
	}
	
	/**
	 * Convenience class constructor creating data frame from
	 * an array of column value arrays, column names
	 * and row names.
	 * @param name Name of data frame.
	 * @param rowNames Row name ".Dimnames" attribute.
	 * @param colNames Column names.
	 * @param columnObjects Column values.
	 */
	public DataFrame(String name, String[] rowNames, String[] colNames, Object... columnObjects) {
		// Columns must be built before .Dim, because the row count is read from the first column.
		// For example, two arrays of 3 values give .Dim {3, 2}.
		super(name);
		constructColumns(columnObjects, colNames);
		addDimAttribute(getColumns().size()>0?getColumnAt(0).getItems().size():0,
						columnObjects.length);
		// Added after .Dim, so the attribute order is .Dim, then .Dimnames.
		addDimnamesAttribute( rowNames, colNames);
		// Without row names nothing is stored, and getRowNames later produces numeric names.
		if(rowNames!=null) {
			setRowNames(new RowNames(rowNames));
		}
	}

	/**
	 * Method to construct column elements of a data frame.
	 * Every object is treated as an array of column values.
	 * @param columnObjects Arrays from which data 
	 * will be analyzed and the whole column will be constructed.
	 * @param colNames Column names.
	 */
	protected void constructColumns(Object[] columnObjects, String[] colNames) {
		// colNames, when given, needs at least as many entries as columnObjects, or indexing
		// fails. Without names, columns are named "0", "1", and so on.
		int count = 0;
		for(int i = 0; i<columnObjects.length;i++) {
			Column column = new Column(columnObjects[i], colNames==null?(""+i):colNames[i]);
			// The first column sets the expected length, and every later column is compared with it.
			if(i==0) {
				count = column.getLength();
			} else {
				if(column.getLength().intValue() != count) {
					throw new IllegalArgumentException("Column lengths are different!");
				}
			}
			getColumns().add(column);
		}
	}
	/**
	 * Convenience class constructor creating data frame from
	 * an array of column value arrays, column names
	 * and row names, without a name.
	 * @param rowNames Row name ".Dimnames" attribute.
	 * @param colNames Column names.
	 * @param values Column values.
	 */
	public DataFrame(String[] rowNames, String[] colNames, Object... values) {
		// Same as the named constructor, with a null name.
		this(null, rowNames, colNames, values);
	}
	
	/**
	 * Convenience class constructor creating data frame from array
	 * of arrays with values.
	 * @param name Name of data frame.
	 * @param values Column values.
	 */
	public DataFrame(String name, Object... values) {
		// Unlike the constructor above, this adds no .Dim or .Dimnames attributes and no row
		// names.
		super(name);
		constructColumns(values, null);
	}
	
	/**
	 * Class constructor.
	 */
	public DataFrame () {}

}
