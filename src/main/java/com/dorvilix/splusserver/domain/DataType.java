/*
 * Column stores these constant names as type strings, for example DataType.integer.name().
 */
package com.dorvilix.splusserver.domain;

import java.io.Serializable;

/**
 * Data types in S-PLUS.
 */

public enum DataType implements Serializable  {
	character,
	integer,
	numeric,
	single,
	logical,
	complex,
	factor,
	timeDate,
	ordered,
	CLASS,
	NULL,
	list_or_NULL
}
