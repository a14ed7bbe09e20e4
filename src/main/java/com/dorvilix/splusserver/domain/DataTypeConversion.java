package com.dorvilix.splusserver.domain;

/**
 * The Class DataTypeConversion contains utility methods
 * to convert data types.
 * 
 *
 */
public class DataTypeConversion {

	/**
	 * Gets the as string array.
	 *
	 * @param items the items
	 * @return the as string array
	 * @throws IllegalArgumentException the illegal argument exception
	 */
	public static String[] getAsStringArray(java.util.List<Item> items) throws IllegalArgumentException {
		// The result keeps the list's iteration order, and an empty list gives an empty array.
		// Content is copied as is, including null and "NA".
		int i = 0;
		String[] res = new String[items.size()];		
		for (Item item : items) {
			res[i++] = item.getContent();
		}
		return res;
	}
	
	/**
	 * Gets the as integer array.
	 *
	 * @param items the items
	 * @return the as integer array
	 * @throws NumberFormatException the number format exception
	 */
	public static int[] getAsIntegerArray(java.util.List<Item> items) throws NumberFormatException {
		// NA becomes 2147483646, one below Integer.MAX_VALUE, so it stays distinct from "Inf",
		// which maps to 2147483647.
		return getAsIntegerArray(items, Integer.MAX_VALUE - 1);		
	}

	/**
	 * Gets an array of integers and masks the values of 'NA'
	 * with the specified masking value.
	 * 
	 * @param items
	 * @param maskNA The value with which 'NA' is masked
	 * @return an array of integers
	 * @throws NumberFormatException the number format exception
	 */
	public static int[] getAsIntegerArray(java.util.List<Item> items, int maskNA) throws NumberFormatException {
		int i = 0;
		int[] res = new int[items.size()];		
		for (Item item : items) {
			// Markers match case-sensitively, so "na" or "inf" falls through to parsing and throws
			// NumberFormatException.
			if ("NA".equals(item.getContent())) {
				res[i++] = maskNA;
			} else if ("Inf".equals(item.getContent())) {
				res[i++] = Integer.MAX_VALUE;
			} else if ("-Inf".equals(item.getContent())) {
				res[i++] = Integer.MIN_VALUE;
			} else {
				// Decimal text such as "1.5" throws NumberFormatException here.
				res[i++] = Integer.parseInt(item.getContent());
			}
		}
		return res;		
	}
	
	/**
	 * Gets the as integer object array.
	 *
	 * @param items the items
	 * @return the as integer object array
	 * @throws NumberFormatException the number format exception
	 */
	public static Integer[] getAsIntegerObjectArray(java.util.List<Item> items) throws NumberFormatException {
		int i = 0;
		Integer[] res = new Integer[items.size()];		
		for (Item item : items) {
			// In the object variants NA becomes null, so callers must check before unboxing.
			if ("NA".equals(item.getContent())) {
				res[i++] = null;
			} else if ("Inf".equals(item.getContent())) {
				res[i++] = Integer.MAX_VALUE;
			} else if ("-Inf".equals(item.getContent())) {
				res[i++] = Integer.MIN_VALUE;
			} else {
				// Throws NumberFormatException on any text that is not a whole number in int
				// range.
				res[i++] = new Integer(item.getContent());
			}
		}
		return res;		
	}
	
	/**
	 * Gets the array of boolean.
	 *
	 * @param items the items
	 * @return the as boolean array
	 */
	public static boolean[] getAsBooleanArray(java.util.List<Item> items) {
		// NA maps to false and cannot be told apart from a real false.
		return getAsBooleanArray(items, false);
	}
	
	/**
	 * Gets the array of boolean and masks
	 * the value of 'NA' with the specified mask value.
	 * 
	 * @param items
	 * @param maskNA The value with which 'NA' is masked
	 * @return the as boolean array
	 */
	public static boolean[] getAsBooleanArray(java.util.List<Item> items, boolean maskNA) {
		int i = 0;
		boolean[] res = new boolean[items.size()];		
		for (Item item : items) {
			if ("NA".equals(item.getContent())) {
				res[i++] = maskNA;
			} else {
				// Any text other than "true" (ignoring case) gives false, so malformed values
				// never throw.
				res[i++] = Boolean.parseBoolean(item.getContent());
			}
		}
		return res;
	}
	
	/**
	 * Gets the as boolean object array.
	 * 
	 *
	 * @param items the items
	 * @return the as boolean object array
	 * @throws IllegalArgumentException
	 */	
	public static Boolean[] getAsBooleanObjectArray(java.util.List<Item> items) throws IllegalArgumentException {
		int i = 0;
		Boolean[] res = new Boolean[items.size()];		
		for (Item item : items) {
			if ("NA".equals(item.getContent())) {
				res[i++] = null;
			} else {
				// Parsing is as lenient as in the primitive variant: anything but "true" in any
				// case is false.
				res[i++] = Boolean.valueOf(item.getContent());
			}
		}
		return res;
	}	

	/**
	 * Gets the as double array.
	 *
	 * @param items the items
	 * @return the as double array
	 * @throws NumberFormatException the number format exception
	 */
	public static double[] getAsDoubleArray(java.util.List<Item> items) throws NumberFormatException {
		// Double.MIN_VALUE is the smallest positive double, about 4.9E-324, not a negative number.
		// A masked NA therefore compares greater than zero.
		return getAsDoubleArray(items, Double.MIN_VALUE);
	}

	
	/**
	 * Gets an array of doubles and masks the values of 'NA'
	 * with the specified masking value.
	 * 
	 * @param items
	 * @param maskNA
	 * @return an array of doubles
	 * @throws NumberFormatException the number format exception
	 */
	public static double[] getAsDoubleArray(java.util.List<Item> items,double maskNA) throws NumberFormatException {
		int i = 0;
		double[] res = new double[items.size()];		
		for (Item item : items) {
			if ("NA".equals(item.getContent())) {
				res[i++] = maskNA;
			} else if ("Inf".equals(item.getContent())) {
				res[i++] = Double.POSITIVE_INFINITY;
			} else if ("-Inf".equals(item.getContent())) {
				res[i++] = Double.NEGATIVE_INFINITY;
			} else {
				// Accepts Java double syntax, so "1e3" gives 1000.0, and "NaN" and "Infinity"
				// parse too.
				res[i++] = Double.parseDouble(item.getContent());
			}
		}
		return res;
	}

	
	/**
	 * Gets the as double array.
	 *
	 * @param items the items
	 * @return the as double array
	 * @throws NumberFormatException the number format exception
	 */
	public static Double[] getAsDoubleObjectArray(java.util.List<Item> items) throws NumberFormatException {
		int i = 0;
		Double[] res = new Double[items.size()];		
		for (Item item : items) {
			if ("NA".equals(item.getContent())) {
				res[i++] = null;
			} else if ("Inf".equals(item.getContent())) {
				res[i++] = Double.POSITIVE_INFINITY;
			} else if ("-Inf".equals(item.getContent())) {
				res[i++] = Double.NEGATIVE_INFINITY;
			} else {				
				res[i++] = new Double(item.getContent());
			}
		}
		return res;
	}
	
	/**
	 * Determine data type.
	 *
	 * @param type the type
	 * @return the data type
	 * @throws IllegalArgumentException the illegal argument exception
	 */
	public static DataType determineDataType(Class<?> type) {
		// Only String, int, double and boolean, primitive or boxed, are mapped. Long, float or
		// null throw IllegalArgumentException.
		if (String.class.equals(type)) {
			return DataType.character;			
		} else if (int.class.equals(type) || Integer.class.equals(type)) {
			return DataType.integer;
		} else if (double.class.equals(type) || Double.class.equals(type)) {
			return DataType.numeric;
		} else if (boolean.class.equals(type) || Boolean.class.equals(type)) {
			return DataType.logical;
		} else {
			throw new IllegalArgumentException("Unknown type: " + type);
		}
	}
	
	/**
	 * Determine data type.
	 *
	 * @param type the type
	 * @return the data type
	 * @throws IllegalArgumentException the illegal argument exception
	 */
	public static DataType determineDataType(String type) {
		// Matching is exact against the enum constant names. Null or any other spelling throws
		// IllegalArgumentException.
		if (DataType.character.name().equals(type)) {
			return DataType.character;			
		} else if (DataType.integer.name().equals(type)) {
			return DataType.integer;
		} else if (DataType.numeric.name().equals(type)) {
			return DataType.numeric;
		} else if (DataType.logical.name().equals(type)) {
			return DataType.logical;
		} else if (DataType.single.name().equals(type)) {
			return DataType.single;
		} else if (DataType.factor.name().equals(type)) {
			return DataType.factor;
		} else if (DataType.complex.name().equals(type)) {
			return DataType.complex;
		} else if (DataType.timeDate.name().equals(type)) {
			return DataType.timeDate;
		} else if (DataType.ordered.name().equals(type)) {
			return DataType.ordered;
		} else if (DataType.CLASS.name().equals(type)) {
			return DataType.CLASS;
		} else if (DataType.NULL.name().equals(type)) {
			return DataType.NULL;			
		} else if (DataType.list_or_NULL.name().equals(type)) {
			return DataType.list_or_NULL;			
		} else {
			throw new IllegalArgumentException("Unknown type: " + type);
		}
	}

}
