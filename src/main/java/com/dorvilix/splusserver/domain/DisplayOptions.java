package com.dorvilix.splusserver.domain;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The Class DisplayOptions stores the scientific and decimal
 * patterns to be used when formatting numerical values. These patterns
 * are as defined in the {@link java.text.DecimalFormat}.
 * 
 */
@XmlRootElement(name="DisplayOptions")
@XmlAccessorType(XmlAccessType.NONE)
public class DisplayOptions implements Serializable {

	/**
	 * Both patterns use DecimalFormat syntax and are written as XML attributes.
	 */
	private static final long serialVersionUID = 1102L;
	/** default decimal format */ 
	public static final String DEFAULT_DECIMAL_PATTERN = "#,##0.00";
	/** default scientific format */ 
	public static final String DEFAULT_SCIENTIFIC_PATTERN = "0.00E0";

	/** The decimal pattern. */
	@XmlAttribute(name="decimalPattern")
	private String mDecimalPattern = null;
	
	/** The scientific pattern. */
	@XmlAttribute(name="scientificPattern")
	private String mScientificPattern = null;
	
	/**
	 * Instantiates new DisplayOptions setting the default patterns
	 * to the decimal and scientific patterns.
	 */
	public DisplayOptions() {
		// With these defaults, 1234.5 formats as "1,234.50" in decimal form and "1.23E3" in
		// scientific form. Unmarshalling starts from these values and overwrites only the
		// attributes present.
		mDecimalPattern = DEFAULT_DECIMAL_PATTERN;
		mScientificPattern = DEFAULT_SCIENTIFIC_PATTERN;
	}
	
	/**
	 * Instantiates a new display options.
	 *
	 * @param decimalPattern numeric pattern with decimal formatting
	 * @param scientificPattern numeric pattern with scientific formatting
	 */
	public DisplayOptions(String decimalPattern, String scientificPattern) {
		// Values are stored without validation, and null is accepted.
		mDecimalPattern = decimalPattern;
		mScientificPattern = scientificPattern;
	}

	
	/**
	 * Gets the decimal pattern.
	 *
	 * @return the decimal pattern
	 */
	public String getDecimalPattern() {
		return mDecimalPattern;
	}

	/**
	 * Sets the decimal pattern.
	 *
	 * @param decimalPattern the new decimal pattern
	 */
	public void setDecimalPattern(String decimalPattern) {
		mDecimalPattern = decimalPattern;
	}

	/**
	 * Gets the scientific pattern.
	 *
	 * @return the scientific pattern
	 */
	public String getScientificPattern() {
		return mScientificPattern;
	}

	/**
	 * Sets the scientific pattern.
	 *
	 * @param scientificPattern the new scientific pattern
	 */
	public void setScientificPattern(String scientificPattern) {
		mScientificPattern = scientificPattern;
	}

}
