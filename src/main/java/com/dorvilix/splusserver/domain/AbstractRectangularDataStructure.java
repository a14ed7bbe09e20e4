package com.dorvilix.splusserver.domain;

import com.dorvilix.splusserver.xml.adapter.CustomAttrListAdapter;

import java.util.ArrayList;
import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Base class for rectangular data structure objects in S-PLUS. It provides functionality
 * common to both Matrix and DataFrame objects. In particular it takes care of the XML
 * column "hierarchy" in object definition:
 * <pre><code>
 * &lt;Attrs&gt;
 *      &lt;Attr name="..."&gt;
 *              &lt;Value/&gt;
 *      &lt;/Attr&gt;
 * &lt;/Attrs&gt;
 * &lt;RowNames&gt;
 *      &lt;Item&gt;Value&lt;/Item&gt;
 * &lt;/RowNames&gt;
 * &lt;Columns&gt;
 *      &lt;Column name=&quot;...&quot;&gt;
 *              &lt;Item&gt;Value&lt;/Item&gt;
 *      &lt;/Column&gt;
 * &lt;/Columns&gt;
 * </code></pre>
 */
@XmlSeeAlso(value={Matrix.class, DataFrame.class})
@XmlAccessorType(XmlAccessType.NONE)
public abstract class AbstractRectangularDataStructure implements RectangularDataStructure {
	
	private static final long serialVersionUID = 3850978631530530942L;

	@XmlAttribute(name="name")
	private String mName = null;

	@XmlJavaTypeAdapter(CustomAttrListAdapter.class)
	@XmlElement(name="Attrs")
	private final java.util.List<Attr> mAttrs = new ArrayList<Attr>();

	@XmlElement(name="RowNames")
	private RowNames mRowNames = null;

	@XmlElementWrapper(name="Columns")
	@XmlElement(name="Column")
	private final java.util.List<Column> mColumns = new ArrayList<Column>();
	
	// Attributes and columns are copied into this object's own lists, and a null collection leaves
	// the list empty. Row names are kept as given.
	public AbstractRectangularDataStructure(String name, 
											Collection<Attr> attrs, 
											Collection<Column> columns, 
											RowNames rowNames) {
		mName = name;
		setAttrs(attrs);		
		setColumns(columns);
		mRowNames = rowNames;
	}
	
	public AbstractRectangularDataStructure(String name) {
		mName = name;
	}
	
	public AbstractRectangularDataStructure() {}

	@Override
	public java.util.List<Attr> getAttrs() {
		return mAttrs;
	}

	@Override
	public java.util.List<Column> getColumns() {
		return mColumns;
	}

	@Override
	public Column getColumnAt(int index) {
		return getColumns().get(index);
	}

	@Override
	public Vector getDimAttribute() {
		return AttrFinder.findDimAttrVector(mAttrs);
	}
	
	@Override
	public List getDimnamesAttribute() {
		return AttrFinder.findDimnamesAttrList(mAttrs);
	}

	@Override
	public String getName() {
		return mName;
	}

	// Always derived from the column count. setNumCols ignores its argument, so a numCols value
	// read from XML is not stored.
	@XmlAttribute(name="numCols")
	public Integer getNumCols() {
		return mColumns != null ? mColumns.size() : 0;
	}

	/**
	 * Number of rows, taken from the length of the first column.
	 */
	@XmlAttribute(name="numRows")
	public Integer getNumRows() {
		// Only the first column is measured, and the others are not checked here. For example, a
		// first column of 3 items gives 3 rows, and no columns gives 0.
		int returns = 0;
		if(getColumns() != null && getColumns().size() > 0) {
			returns = getColumns().get(0).getLength();
		}
		return returns;
	}

	/**
	 * Returns row names, adding numeric row names when their count differs from the row count.
	 */
	@Override
	public RowNames getRowNames() {
		// An empty RowNames is created on first access, so this getter never returns null.
		if(mRowNames==null) {
			mRowNames = new RowNames();
			mRowNames.setItems(new ArrayList<Item>());
		}
		// On a length mismatch, the items are replaced by the numbers 0 to numRows-1. For example,
		// no names and 3 rows gives "0", "1", "2".
		if(!mRowNames.getLength().equals(getNumRows())) {
			mRowNames.setItems(new ArrayList<Item>());
			for(int i = 0; i<getNumRows(); i++){
				mRowNames.getItems().add(new Item(""+i));
			}
		}
		return mRowNames;
	}

	/**
	 * Adds row names and column names as the ".Dimnames" attribute.
	 * First argument of .Dimnames attribute is row names, and second are column names.
	 * @param rowNames Row name vector items.
	 * @param colNames Column name vector items.
	 */
	protected void addDimnamesAttribute(String[] rowNames, String[] colNames) {
		// The attribute is added only when at least one side is given. A missing side is stored as
		// Null, so row names always stay at position 0 and column names at position 1.
		if(rowNames!=null||colNames!=null) {
			getAttrs().add( 
				new Attr( AttrFinder.DIMNAMES_ATTRIBUTE, 
							new List(
									// a Null object stands in for missing names
									rowNames!=null?new Vector(rowNames):new Null(),
									colNames!=null?new Vector(colNames):new Null())));
		}
	}

	/**
	 * Adds ".Dim" attribute to attributes based on row count and column count.
	 * @param rowCount Number of rows.
	 * @param colCount Number of columns.
	 */
	protected void addDimAttribute(int rowCount, int colCount) {
		// Rows come first, then columns. For example, 5 rows and 2 columns gives {5, 2}.
		getAttrs().add(new Attr(AttrFinder.DIM_ATTRIBUTE, new Vector(new int[] {rowCount, colCount})));
	}

	@Override
	public void setAttrs( Collection<Attr> attrs ) {
		// The contents are replaced rather than the list instance, so a list obtained earlier from
		// getAttrs sees the change.
		mAttrs.clear();
		if(attrs!=null) {
			mAttrs.addAll(attrs);
		}
	}

	@Override
	public void setColumns(Collection<Column> columns) {
		mColumns.clear();
		if(columns!=null) {
			mColumns.addAll(columns);
		}
	}

	@Override
	public void setName(String name) {
		mName = name;
	}

	// The value is ignored, because the count always comes from the columns.
	@Override
	public void setNumCols(Integer count) {
		// Do nothing
	}

	@Override
	public void setNumRows(Integer count) {
		// Do nothing
	}
	
	@Override
	public void setRowNames(RowNames rowNames) {
		mRowNames = rowNames;
	}
	
}
