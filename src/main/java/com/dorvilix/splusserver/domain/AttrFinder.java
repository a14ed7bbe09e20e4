/*
 * AttrFinder looks up S-PLUS attributes by name in an Attr list. Each typed finder calls the
 * private linear search with one of the name constants. The Vector and List variants cast the
 * found value, so a value of another type raises ClassCastException. A missing attribute, or a
 * null list, gives null.
 */
package com.dorvilix.splusserver.domain;

/**
 * Utility class for finding attributes in a list. Each method is tailored to
 * a different attribute.
 */
public final class AttrFinder {
	
	public static final String DIM_ATTRIBUTE = ".Dim";
	public static final String DIMNAMES_ATTRIBUTE = ".Dimnames";
	public static final String LABEL_ATTRIBUTE = ".Label";
	public static final String NAMES_ATTRIBUTE = ".Names";
	public static final String ROW_NAMES_ATTRIBUTE = "row.names";
	public static final String TSP_ATTRIBUTE = ".Tsp";
	
	/**
	 * Only the first Attr with this name is removed, so later duplicates stay. Returns false when
	 * none matches.
	 */
	public static boolean removeAttr( java.util.List<Attr> attrs, String attrName ) {
		boolean removed = false;
		Attr attr = findAttr( attrs, attrName );
		if( attr != null ) {
			removed = attrs.remove( attr );
		}
		return removed;
	}
	
	public static Attr findDimAttr( java.util.List<Attr> attrs ) {
		return findAttr( attrs, DIM_ATTRIBUTE );
	}
	
	public static Vector findDimAttrVector( java.util.List<Attr> attrs ) {
		Attr attr = findAttr( attrs, DIM_ATTRIBUTE );
		return attr == null ? null : (Vector)attr.getValue();
	}
	
	public static Attr findDimnamesAttr( java.util.List<Attr> attrs ) {
		return findAttr( attrs, DIMNAMES_ATTRIBUTE );
	}
	
	/**
	 * The return type is the domain List class, not java.util.List.
	 */
	public static List findDimnamesAttrList( java.util.List<Attr> attrs ) {
		Attr attr = findAttr( attrs, DIMNAMES_ATTRIBUTE );
		return attr == null ? null : (List)attr.getValue();
	}
	
	public static Attr findLabelAttr( java.util.List<Attr> attrs ) {
		return findAttr( attrs, LABEL_ATTRIBUTE );
	}
	
	public static Vector findLabelAttrVector( java.util.List<Attr> attrs ) {
		Attr attr = findAttr( attrs, LABEL_ATTRIBUTE );
		return attr == null ? null : (Vector)attr.getValue();
	}
	
	public static Attr findNamesAttr( java.util.List<Attr> attrs ) {
		return findAttr( attrs, NAMES_ATTRIBUTE );
	}
	
	public static Vector findNamesAttrVector( java.util.List<Attr> attrs ) {
		Attr attr = findAttr( attrs, NAMES_ATTRIBUTE );
		return attr == null ? null : (Vector)attr.getValue();
	}
	
	public static Attr findRowNamesAttr( java.util.List<Attr> attrs ) {
		return findAttr( attrs, ROW_NAMES_ATTRIBUTE );
	}

	public static Vector findRowNamesAttrVector( java.util.List<Attr> attrs ) {
		Attr attr = findAttr( attrs, ROW_NAMES_ATTRIBUTE );
		return attr == null ? null : (Vector)attr.getValue();
	}

	public static Attr findTspAttr( java.util.List<Attr> attrs ) {
		return findAttr( attrs, TSP_ATTRIBUTE );
	}
	
	public static Vector findTspAttrVector( java.util.List<Attr> attrs ) {
		Attr attr = findAttr( attrs, TSP_ATTRIBUTE );
		return attr == null ? null : (Vector)attr.getValue();
	}
	
	/**
	 * Searches for an attribute subelement inside a given element.
	 * @param attrs List of Attr elements.
	 * @param attrName Name of the attribute to find.
	 * @return Null if attribute not found, otherwise attribute element itself will be returned.
	 */
	private static Attr findAttr(java.util.List<Attr> attrs, String attrName) {
		// The scan stops at the first match, so when names are duplicated the earliest Attr wins.
		// A null attrName never matches because equals(null) is false.
		Attr returnAttr = null;
		if( attrs != null ) {		
			for( Attr attr : attrs ) {
				if( attr.getName().equals( attrName ) ) {
					returnAttr = attr;
					break;
				}
			}
		}
		return returnAttr;
	}
	
	/**
	 * The private constructor stops instantiation, so callers use only the static methods.
	 */
	private AttrFinder() {}
	
}
