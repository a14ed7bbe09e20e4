package com.dorvilix.splusserver.domain;

import java.io.Serializable;
import java.util.EnumSet;

/**
 * Column subtypes in S-PLUS hierarchy.
 */
public enum ColumnType implements Serializable {
	
	Character("character"),
	Logical("logical"),
	Numeric("numeric"),
	Complex("complex"),
	Factor("factor"),
	/**
	 * The enum constant is TimeData, but its string form is "timeDate".
	 */
	TimeData("timeDate");	

	private String mName = null;
	
	private ColumnType(String name) {
		mName = name;
	}

	@Override
	public String toString() {
		return mName;
	}
	
	/**
	 * Get column subtype enum by subtype string name.
	 * @param name subtype name.
	 * @return Enum subtype.
	 */
	public static ColumnType getEnum(String name) {
		// An unknown or null name falls back to Character.
		ColumnType result = Character;
		// This range covers every constant only while Character is declared first and TimeData
		// last.
		for(ColumnType ct: EnumSet.range(Character, TimeData)) {
			if(ct.toString().equals(name)) {
				result = ct;
				break;
			}
		}
		return result;
	}
	
}
