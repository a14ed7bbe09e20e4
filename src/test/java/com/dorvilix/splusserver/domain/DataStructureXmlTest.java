/*
 * Round-trips S vectors, matrices, data frames and lists through XmlUtil.marshal and
 * XmlUtil.unmarshal, and checks what the receiving side reads back. Most tests go through
 * viaRequest, which makes the value the single argument of a SplusDataRequest, so type, name,
 * attributes and items must survive the request envelope. The result test instead puts several
 * values in a SplusReturnValue and compares each by marshalling it again. Missing and infinite
 * values are checked through the typed getters, which turn NA and Inf into fixed mask values, a
 * caller-given default or null.
 */
package com.dorvilix.splusserver.domain;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorvilix.splusserver.xml.XmlUtil;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * J19: S data structures written with XmlUtil.marshal and read back with XmlUtil.unmarshal, inside
 * the envelopes the library sends (SplusDataRequest / Argument / S-PLUS) and receives
 * (SplusDataResult / SplusReturnValue / S-PLUS), and as their own roots.
 */
public class DataStructureXmlTest {

	/**
	 * Sends the value the way a function call does and returns what the receiving side reads.
	 */
	private static <T extends SplusObject> T viaRequest(SplusObject value) {
		// The argument id is set here and checked after reading, so a lost Argument fails before
		// any value is compared.
		String xml = XmlUtil.marshal(new SplusDataRequest(new Argument("arg", value)));
		SplusDataRequest back = XmlUtil.unmarshal(SplusDataRequest.class, xml);
		assertEquals("arg", back.getArguments().get(0).getId());
		// The caller's variable fixes T, so each test names the structure type it expects without
		// a cast.
		return back.getArguments().get(0).getSplus().getFirstValue();
	}

	/**
	 * Gives a column's raw item text, for checks that should not depend on a typed getter.
	 */
	private static String[] contents(java.util.List<Item> items) {
		return DataTypeConversion.getAsStringArray(items);
	}

	@Test
	void vectorKeepsTypeNameAttrsAndItems() {
		// The names attribute is its own character Vector wrapped in an Attr, and the items
		// include the literal text NA.
		Vector sent = new Vector(Arrays.asList(new Attr(AttrFinder.NAMES_ATTRIBUTE, new Vector("a", "b", "c"))),
				Arrays.asList(new Item("x"), new Item("NA"), new Item("z")), "v", Vector.TYPE_CHARACTER);

		Vector back = viaRequest(sent);

		assertEquals("v", back.getName());
		assertEquals("character", back.getType());
		assertEquals(3, back.getLength());
		// character NA is plain text
		assertArrayEquals(new String[] { "x", "NA", "z" }, back.getAsStringArray());
		// AttrFinder must find the names entry among the returned attributes, so a dropped
		// attribute fails here.
		assertArrayEquals(new String[] { "a", "b", "c" },
				AttrFinder.findNamesAttrVector(back.getAttrs()).getAsStringArray());
	}

	@Test
	void integerVectorReadsNaAndInfAsMasks() {
		Vector back = viaRequest(new Vector(DataType.integer,
				new Item("7"), new Item("NA"), new Item("Inf"), new Item("-Inf")));

		// Without a default, NA reads as Integer.MAX_VALUE - 1, Inf as Integer.MAX_VALUE and -Inf
		// as Integer.MIN_VALUE, which keeps NA apart from Inf.
		assertArrayEquals(new int[] { 7, Integer.MAX_VALUE - 1, Integer.MAX_VALUE, Integer.MIN_VALUE },
				back.getAsIntegerArray());
		// The int overload replaces only NA, so -1 lands at index 1 and the infinities keep their
		// masks.
		assertArrayEquals(new int[] { 7, -1, Integer.MAX_VALUE, Integer.MIN_VALUE }, back.getAsIntegerArray(-1));
		// The object getter gives null for NA but still masks the infinities.
		assertArrayEquals(new Integer[] { 7, null, Integer.MAX_VALUE, Integer.MIN_VALUE },
				back.getAsIntegerObjectArray());
		// the integer getters check the type that came back in the XML
		Vector numeric = viaRequest(new Vector(new double[] { 1 }));
		// new Vector(double[]) builds a numeric vector, so the integer getter must reject it after
		// the round trip.
		assertThrows(IllegalArgumentException.class, numeric::getAsIntegerArray);
	}

	@Test
	void numericVectorReadsNaAndInfAsMasks() {
		Vector back = viaRequest(new Vector(DataType.numeric,
				new Item("1.5"), new Item("NA"), new Item("Inf"), new Item("-Inf")));

		assertEquals("numeric", back.getType());
		// NA reads as Double.MIN_VALUE, the smallest positive double, while Inf and -Inf come back
		// as real infinities.
		assertArrayEquals(new double[] { 1.5, Double.MIN_VALUE, Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY },
				back.getAsDoubleArray());
		// Only the NA slot takes the default, so -99 appears at index 1.
		assertArrayEquals(new double[] { 1.5, -99, Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY },
				back.getAsDoubleArray(-99));
		assertArrayEquals(new Double[] { 1.5, null, Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY },
				back.getAsDoubleObjectArray());
	}

	@Test
	void logicalVectorReadsNaAsMask() {
		Vector back = viaRequest(new Vector(DataType.logical, new Item("true"), new Item("NA"), new Item("false")));

		// By default NA reads as false, so it cannot be told apart from a real false here.
		assertArrayEquals(new boolean[] { true, false, false }, back.getAsBooleanArray());
		// With true passed, only the NA slot changes, giving true, true, false.
		assertArrayEquals(new boolean[] { true, true, false }, back.getAsBooleanArray(true));
		assertArrayEquals(new Boolean[] { true, null, false }, back.getAsBooleanObjectArray());
	}

	@Test
	void matrixKeepsColumnsDimAndDimnames() {
		// The arguments are data, rows, columns, row names and column names; with 2 rows the six
		// values form three columns of two.
		Matrix back = viaRequest(new Matrix(new int[] { 1, 2, 3, 4, 5, 6 }, 2, 3,
				new String[] { "r1", "r2" }, new String[] { "a", "b", "c" }));

		assertEquals("integer", back.getType());
		assertEquals(2, back.getNumRows());
		assertEquals(3, back.getNumCols());
		// filled column by column
		assertArrayEquals(new String[] { "1", "2" }, contents(back.getColumnAt(0).getItems()));
		assertArrayEquals(new String[] { "3", "4" }, contents(back.getColumnAt(1).getItems()));
		assertArrayEquals(new String[] { "5", "6" }, contents(back.getColumnAt(2).getItems()));
		// Each column comes back as a Vector named after its column and typed like the matrix.
		assertEquals("c", back.getColumnAt(2).getName());
		assertEquals("integer", back.getColumnAt(2).getType());
		// The dim attribute holds the row count, then the column count.
		assertArrayEquals(new int[] { 2, 3 }, back.getDimAttribute().getAsIntegerArray());
		// Component 0 of dimnames holds the row names and component 1 the column names;
		// getRowNames returns the row names as well.
		List dimnames = back.getDimnamesAttribute();
		assertArrayEquals(new String[] { "r1", "r2" }, dimnames.<Vector>getComponentValue(0).getAsStringArray());
		assertArrayEquals(new String[] { "a", "b", "c" }, dimnames.<Vector>getComponentValue(1).getAsStringArray());
		assertArrayEquals(new String[] { "r1", "r2" }, back.getRowNames().getAsStringArray());
	}

	@Test
	void matrixWithoutRowNamesKeepsNullPlaceholderInDimnames() {
		// A null for row names keeps a Null object at dimnames index 0 instead of shortening the
		// list, so the column names stay at index 1.
		Matrix back = viaRequest(new Matrix(new double[] { 0.5, 1.5 }, 1, 2, null, new String[] { "a", "b" }));

		assertEquals("numeric", back.getType());
		assertArrayEquals(new double[] { 0.5 }, back.getColumnAt(0).getAsDoubleArray());
		List dimnames = back.getDimnamesAttribute();
		assertInstanceOf(Null.class, dimnames.getComponentValue(0));
		assertArrayEquals(new String[] { "a", "b" }, dimnames.<Vector>getComponentValue(1).getAsStringArray());
	}

	@Test
	void dataFrameKeepsTypedColumnsAndRowNames() {
		// The arguments are name, row names, column names, then one array per column, each read
		// back below with the getter of its element type.
		DataFrame back = viaRequest(new DataFrame("df", new String[] { "x", "y" }, new String[] { "n", "d", "s", "b" },
				new int[] { 1, 2 }, new double[] { 0.25, 2 }, new String[] { "p", "NA" }, new boolean[] { true, false }));

		assertEquals("df", back.getName());
		assertEquals(2, back.getNumRows());
		assertEquals(4, back.getNumCols());
		assertArrayEquals(new int[] { 1, 2 }, back.getColumnAt(0).getAsIntegerArray());
		assertArrayEquals(new double[] { 0.25, 2.0 }, back.getColumnAt(1).getAsDoubleArray());
		assertArrayEquals(new String[] { "p", "NA" }, back.getColumnAt(2).getAsStringArray());
		assertArrayEquals(new boolean[] { true, false }, back.getColumnAt(3).getAsBooleanArray());
		assertEquals("b", back.getColumnAt(3).getName());
		// Rows come before columns: 2 rows, 4 columns.
		assertArrayEquals(new int[] { 2, 4 }, back.getDimAttribute().getAsIntegerArray());
		assertArrayEquals(new String[] { "n", "d", "s", "b" },
				back.getDimnamesAttribute().<Vector>getComponentValue(1).getAsStringArray());
		assertArrayEquals(new String[] { "x", "y" }, back.getRowNames().getAsStringArray());

		// row names of another count become the row numbers, however often they are read
		DataFrame renamed = new DataFrame("df", new String[] { "only" }, null, new int[] { 1, 2 });
		renamed.getRowNames();
		assertArrayEquals(new String[] { "0", "1" }, renamed.getRowNames().getAsStringArray());
	}

	@Test
	void listKeepsComponentsInOrderWithTheirClasses() {
		// The Generic carries an S class name and a wrapped integer Vector.
		Generic generic = new Generic();
		generic.setClazz("factor");
		generic.setValue(new Vector(new int[] { 1, 2 }));
		// Four kinds of component in a fixed order, so both the order and each runtime class must
		// survive.
		List sent = new List(new Vector("a"), new List(new String[] { "in" }), new Null(), generic);
		// Only component 0 gets a name, which is checked after reading.
		sent.getComponents().get(0).setName("first");
		sent.setSplusClass("myClass");
		sent.setNamed("T");

		List back = viaRequest(sent);

		assertEquals(4, back.getLength());
		assertEquals("myClass", back.getSplusClass());
		assertEquals("T", back.getNamed());
		assertEquals("first", back.getComponents().get(0).getName());
		assertArrayEquals(new String[] { "a" }, back.<Vector>getComponentValue(0).getAsStringArray());
		List inner = back.getComponentValue(1);
		assertArrayEquals(new String[] { "in" }, inner.<Vector>getComponentValue(0).getAsStringArray());
		assertInstanceOf(Null.class, back.getComponentValue(2));
		Generic genericBack = back.getComponentValue(3);
		assertEquals("factor", genericBack.getClazz());
		// getInnerValue reaches the Vector wrapped by the Generic through the component itself.
		assertArrayEquals(new int[] { 1, 2 }, ((Vector) back.getComponents().get(3).getInnerValue()).getAsIntegerArray());
	}

	@Test
	void resultEnvelopeReturnsEveryStructureUnchanged() {
		// One of each structure, including numeric NA and Inf, so the masks must also survive the
		// result envelope.
		SplusObject[] sent = {
				new Vector(DataType.numeric, new Item("NA"), new Item("Inf")),
				new Matrix(new int[] { 1, 2 }, 1, 2),
				new DataFrame("df", new int[] { 3 }),
				new List(new Vector(true, false)) };
		SplusDataResult result = new SplusDataResult();
		result.setJobId("12");
		SplusReturnValue returnValue = new SplusReturnValue();
		returnValue.setSplusValue(new Splus(sent));
		result.setReturnValue(returnValue);

		// Results are read with unmarshalSplusDataResult, not the generic unmarshal used elsewhere
		// in this class.
		SplusDataResult back = XmlUtil.unmarshalSplusDataResult(XmlUtil.marshal(result));

		assertEquals("12", back.getJobId());
		assertTrue(back.hasReturnValue());
		assertFalse(back.hasError());
		for (int i = 0; i < sent.length; i++) {
			SplusObject value = back.extractReturnValue(i);
			assertEquals(sent[i].getClass(), value.getClass());
			// Comparing the marshalled XML checks all marshalled fields at once without a getter
			// per type.
			assertEquals(XmlUtil.marshal(sent[i]), XmlUtil.marshal(value));
		}
	}

	@Test
	void structuresReadBackAsTheirOwnRoots() {
		// Here each value is marshalled as the XML root, with no envelope around it.
		SplusObject[] sent = {
				new Vector(new int[] { 1 }),
				new Matrix(new String[] { "a", "b" }, 2, 1, new String[] { "r1", "r2" }, new String[] { "c" }),
				new DataFrame(new String[] { "r" }, new String[] { "c" }, new boolean[] { true }),
				new List(new String[] { "x" }, new String[] { "y", "z" }) };
		for (SplusObject value : sent) {
			String xml = XmlUtil.marshal(value);
			// value.getClass() is passed so each value is read back as its own runtime class.
			SplusObject back = XmlUtil.unmarshal(value.getClass(), xml);
			assertEquals(xml, XmlUtil.marshal(back));
		}
		// A typed read of the root Vector shows its integer data survives, not just its XML text.
		Vector vector = XmlUtil.unmarshal(Vector.class, XmlUtil.marshal(sent[0]));
		assertArrayEquals(new int[] { 1 }, vector.getAsIntegerArray());
	}
}
