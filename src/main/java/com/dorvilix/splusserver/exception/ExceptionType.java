/*
 * The ordinal of each constant is the id the exceptions write into their XML, so reordering or
 * inserting constants changes those ids.
 */
package com.dorvilix.splusserver.exception;

public enum ExceptionType {
	JobDoesNotExist,
	NotAuthenticated,
	ServerNotResponding,
	Storage,
	Generic,
	Api,
	ServerCreation,
	ColumnDoesNotExists,
	NoMoreRows,
	NoRows,
	WrongNumber,
	SessionDoesNotExist,
	UnableToAllocateSession
}
