/*
 * Integer status codes for results: zero means success, the 100 range covers id and version
 * problems, and the 200 range covers general, permission and resource failures.
 */
package com.dorvilix.splusserver.domain;

import java.io.Serializable;

public class ResponseCodes implements Serializable {

	private static final long serialVersionUID = 8874576180104421751L;

	public static final int STATUS_SUCCESS = 0;
	public static final int STATUS_ID_NOT_SPECIFIED = 100;
	public static final int STATUS_ID_NOT_FOUND = 101;
	public static final int STATUS_ID_INVALID = 102;
	public static final int STATUS_WRONG_VERSION = 103;
	public static final int STATUS_GENERAL_ERROR = 200;
	public static final int STATUS_FORBIDDEN = 201;
	public static final int STATUS_NOT_ENOUGH_RESOURCES = 202;
}
