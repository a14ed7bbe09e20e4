package com.dorvilix.splusserver.domain;

import java.io.Serializable;
import java.util.EnumSet;

import org.apache.commons.lang.StringUtils;

/**
 *		SplusStatus for requesting the S+ job Status.
 *      False and True are not avalable in SplusStatus.
 */
public enum SplusStatus implements Serializable {
	
	// Attributes
	Interrupted(-2),
	/**
	 * The numbers are what toString returns and what getEnum and valueOf(int) match against; the
	 * *_VALUE constants repeat them.
	 */
	Failed(-1),
	Waiting(0),
	Running(1),
	Done(2),
	DoneWithError(3),
	Scheduled(100),
	SessionScheduled(101);
	private final int mValue;
	
	
	// Constructor
	SplusStatus(int status) {
		mValue = status;
	}

	/**
	 * Specification of UNSPECIFIED_VALUE
	 */
	public static final int UNSPECIFIED_VALUE = -9;

	/**
	 * Specification of INTERRUPTED_VALUE
	 */
	public static final int INTERRUPTED_VALUE = -2;

	/**
	 * Specification of FAILED_VALUE
	 */
	public static final int FAILED_VALUE = -1;
	
	/**
	 * Specification of WAITING_VALUE
	 */
	public static final int WAITING_VALUE = 0;
	
	/**
	 * Specification of RUNNING_VALUE
	 */
	public static final int RUNNING_VALUE = 1;
	
	/**
	 * Specification of DONE_VALUE
	 */
	public static final int DONE_VALUE = 2;

	/**
	 * Specification of DONE_WITH_ERROR_VALUE
	 */
	public static final int DONE_WITH_ERROR_VALUE = 3;
	
	/**
	 * Specification of SCHEDULED_VALUE
	 */
	public static final int SCHEDULED_VALUE = 100;

	/**
	 * Specification of SESSION_SCHEDULED_VALUE
	 */
	public static final int SESSION_SCHEDULED_VALUE = 101;

	
	@Override
	public String toString() {
		// Yields the numeric code, e.g. "2" for Done, not the constant's name.
		return mValue + "";
	}

	/**
	 * @param name name
	 * @return splus status
	 */
	public static SplusStatus getEnum(String name) {
		SplusStatus result = null;
		if ( !StringUtils.isEmpty(name) ) {
			// The range covers every constant only while Interrupted is declared first and
			// SessionScheduled last. "Done", "DONE" and "2" all give Done.
			for(SplusStatus s : EnumSet.range(SplusStatus.Interrupted, SplusStatus.SessionScheduled)) {
				if( s.name().equalsIgnoreCase(name) || s.toString().equals(name) ) {
		            result = s;
		            break;
		        }
		    }
		}
		return result;
	}

	/**
	 * @param value value
	 * @return splus status
	 */
	public static SplusStatus valueOf(int value) {
		// Returns null for codes with no constant, such as UNSPECIFIED_VALUE.
		SplusStatus result = null;
		for(SplusStatus s : EnumSet.range(SplusStatus.Interrupted, SplusStatus.SessionScheduled)) {
			if(s.mValue == value) {
	            result = s;
	            break;
	        }
	    }
		return result;
	}
	
	/**
	 * @param status status
	 * @return true if status is final
	 */
	public static boolean isFinalStatus(int status) {		
		// Waiting, Running, Scheduled and SessionScheduled are not final; neither is any unknown
		// code.
		return status == DONE_VALUE
				|| status == DONE_WITH_ERROR_VALUE
				|| status == INTERRUPTED_VALUE
				|| status == FAILED_VALUE;
	}

	/**
	 * @return return true if this status is final
	 */
	public boolean isFinal() {
		return isFinalStatus(mValue);
	}

}
