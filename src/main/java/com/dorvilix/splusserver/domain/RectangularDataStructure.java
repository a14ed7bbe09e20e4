/*
 * Contract for serializable tabular structures that expose attributes, columns by list or by
 * index, row names, row and column counts, and the dim and dimnames attributes.
 */
package com.dorvilix.splusserver.domain;

import java.io.Serializable;
import java.util.Collection;

public interface RectangularDataStructure extends Serializable {

	java.util.List<Attr> getAttrs();

	void setAttrs(Collection<Attr> attrs);

	Column getColumnAt(int i);

	java.util.List<Column> getColumns();

	void setColumns(Collection<Column> columns);

	String getName();

	void setName(String name);

	RowNames getRowNames();

	void setRowNames(RowNames rowNames);

	Integer getNumCols();

	Integer getNumRows();

	void setNumCols(Integer numCols);

	void setNumRows(Integer numRows);

	Vector getDimAttribute();

	List getDimnamesAttribute();


}
