package com.dorvilix.splusserver.domain;

import com.dorvilix.splusserver.domain.representation.BinaryValueRepresentation;
import com.dorvilix.splusserver.domain.representation.ValueRepresentation;
import com.dorvilix.splusserver.exception.JobDoesNotExistException;
import com.dorvilix.splusserver.exception.NotAuthenticatedException;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

/**
 *		Representation of a S+ job.
 */
@XmlRootElement(name = "SplusDataResult")
@XmlAccessorType(XmlAccessType.NONE)
public class SplusDataResult implements Serializable{
	/**
	 * JSON keys read by getWarningList; the warnings string is expected to look like
	 * {"count":2,"warnings":["a","b"]}.
	 */
	private static final String WARNINGS_PROPERTY_WARNINGS = "warnings";
	private static final String WARNINGS_PROPERTY_COUNT = "count";

	/**
	 * Changing this makes instances serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1100L;
	// Instance Variables
	@XmlElement(name = "SplusReturnValue")
	private SplusReturnValue mReturnValue = null;
	@XmlAttribute(name = "hasReturnValue")
	private Boolean mHasReturnValue = Boolean.FALSE;
	@XmlAttribute(name = "jobId")
	private String mJobId = null;
	/**
	 * Not an XML attribute, because the accessor type is NONE; getStatus derives it from
	 * mIntStatus the first time it is asked.
	 */
	private SplusStatus mStatus = null;
	@XmlAttribute(name = "status")
	private String mIntStatus = null;
	@XmlAttribute(name = "version")
	private String mVersion = null;
	@XmlAttribute(name = "createdBy")
	private String mCreatedBy = null;
	@XmlAttribute(name = "created")
	private String mCreated = null;
	@XmlAttribute(name = "scheduled")
	private String mScheduled = null;
	/**
	 * Neither millis field is marshalled to XML; only the created and scheduled strings are.
	 */
	private long mCreatedMillis = 0;
	private long mScheduledMillis = 0;
	@XmlElement(name = "SplusTextOutput")
	private String mTextOutput = null;
	@XmlAttribute(name = "hasTextOutput")
	private Boolean mHasTextOutput = Boolean.FALSE;
	@XmlElement(name = "SplusError")
	private String mError = null;
	@XmlAttribute(name = "hasError")
	private Boolean mHasError = Boolean.FALSE;
	@XmlElement(name = "SplusWarnings")
	private String mWarnings = null;
	@XmlAttribute(name = "hasWarnings")
	private Boolean mHasWarnings = Boolean.FALSE;
	@XmlElement(name = "Code")
	private String mCode = null;
	@XmlElement(name = "ResultsDir")
	private String mResultsDir = null;
	@XmlAttribute(name = "errorCode")
	private int errorCode = 0;
	@XmlAttribute(name = "serverInstance")
	private String serverInstance = null;
	@XmlAttribute(name = "engineTime")
	private long engineTime;
	@XmlAttribute(name = "serverTime")
	private long serverTime ;
	@XmlAttribute(name = "prepTime")
	private long prepTime;
	@XmlAttribute(name = "queuedTime")
	private long queuedTime;
	
	/**
	 * Not marshalled; getReturnValueAsByteArray reads it.
	 */
	private ValueRepresentation returnValueRepresentation;
	
	// Constructor - Default
	public SplusDataResult() {
		// Nothing
	}

	// Constructor - Error Case
	public SplusDataResult(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		// The error flag is set even when the message is empty or null, so hasError is true with
		// getError returning null.
		mHasError = true;
		if( StringUtils.isNotEmpty(errorMessage) ) {
			mError = errorMessage;
		}
	}


	// Getters & Setters
	
	/**
	 * Returns the <code>SplusReturnValue</code> for this result.
	 * 
	 * @return SplusReturnValue the <code>SplusReturnValue</code> from a S+ expression.
	 */
	public SplusReturnValue getReturnValue() {
		return mReturnValue;
	}
	
	/**
	 * Sets the <code>SplusReturnValue</code> for this result.
	 * 
	 * @param returnValue a <code>SplusReturnValue</code> from a S+ expression.
	 */
	public void setReturnValue(SplusReturnValue returnValue) {
		mReturnValue = returnValue;
		mHasReturnValue = Boolean.TRUE;
	}

	/**
	 * Returns True if this result has a return value, False otherwise.
	 * 
	 * @return boolean if this result has a return value.
	 */
	public Boolean hasReturnValue() {
		return this.getHasReturnValue();
	}

	public Boolean getHasReturnValue() {
		// True once a value is set, whatever the flag says; the flag alone can also report a value
		// that is absent.
		return mHasReturnValue || mReturnValue != null;
	}

	public void setHasReturnValue(Boolean hasReturnValue) {
		// Once a return value exists the flag can no longer be cleared; the same rule holds for
		// error, text output and warnings.
		if( this.getReturnValue() == null ) {
			mHasReturnValue = hasReturnValue;
		}
	}

	/**
	 * Returns the job ID.
	 * 
	 * @return String the job ID.
	 */
	public String getJobId() {
		return mJobId;
	}
	
	/**
	 * @param jobId job id
	 */
	public void setJobId(String jobId) {
		mJobId = jobId;
	}

	/**
	 * Returns the <code>SplusStatus</code> for this result.
	 * 
	 * @return SplusStatus status of this result.
	 */
	public SplusStatus getStatus() {
		// Cached after the first lookup, so a later setIntStatus is not seen here unless
		// setStatus(null) is called first. Stays null when mIntStatus is empty or matches no
		// status.
		if( mStatus == null ) {
			mStatus = SplusStatus.getEnum(mIntStatus);
		}
		return mStatus;
	}
	
	/**
	 * Sets the <code>SplusStatus</code> for this result.
	 * 
	 * @param status status of this result.
	 */
	public void setStatus(SplusStatus status) {
		mStatus = status;
	}
	
	/**
	 * Returns True if the job is in a final status, False otherwise.
	 * 
	 * @return boolean True if the job is in a final status, False otherwise.
	 */
	public boolean isFinished() {
		// A status that is unset or unknown, as in an error result, counts as finished.
		SplusStatus status = getStatus();
		return !(SplusStatus.Running.equals(status) 
				|| SplusStatus.Waiting.equals(status) 
				|| SplusStatus.Scheduled.equals(status) 
				|| SplusStatus.SessionScheduled.equals(status) 
				);
	}

	/**
	 * Returns the status as defined by the system (int representation).
	 *  
	 * @return String status.
	 */
	public String getIntStatus() {
		return mIntStatus;
	}

	/**
	 * Sets the status of this result using the integer representation.
	 * 
	 * @param intStatus status.
	 */
	public void setIntStatus(String intStatus) {
		mIntStatus = intStatus;
	}

	/**
	 * Returns the created date for the job as a <code>Date</code>.
	 * 
	 * @return Date created date of this result.
	 */
	public Date getCreatedTime() {
		Date returns = null;
		// Zero or negative millis give null rather than a date at or before the epoch.
		if( this.getCreatedMillis() > 0 ){
			returns = new Date(this.getCreatedMillis());
		}
		return returns;
	}

	/**
	 * Returns the scheduled date for the job as a <code>Date</code>.
	 * 
	 * @return Date scheduled date of this result.
	 */
	public Date getScheduledTime() {
		Date returns = null;
		if( this.getScheduledMillis() > 0 ){
			returns = new Date(this.getScheduledMillis());
		}
		return returns;
	}

	/**
	 * Returns the created date for the job as a <code>String</code>.
	 *
	 * @return String created date of this result.
	 */
	public String getCreated() {
		return mCreated;
	}

	/**
	 * Sets the created date String.
	 * 
	 * @param created created date.
	 */
	public void setCreated(String created) {
		mCreated = created;
	}

	/**
	 * Returns the created date for the job as a <code>long</code>.
	 *
	 * @return long created date of this result.
	 */
	public long getCreatedMillis() {
		return mCreatedMillis;
	}
	
	/**
	 * Sets the created date long.
	 * 
	 * @param created created date.
	 */
	public void setCreatedMillis(long created) {
		mCreatedMillis = created;
	}

	/**
	 * Returns the createdBy for the job.
	 * 
	 * @return String createdBy of this result.
	 */
	public String getCreatedBy() {
		return mCreatedBy;
	}

	/**
	 * Sets the createdBy name.
	 * 
	 * @param createdBy name of the job creator.
	 */
	public void setCreatedBy(String createdBy) {
		mCreatedBy = createdBy;
	}

	/**
	 * Returns the scheduled date for the job as a <code>String</code>.
	 *
	 * @return String scheduled date of this result.
	 */
	public String getScheduled() {
		return mScheduled;
	}

	/**
	 * Sets the scheduled date String.
	 * 
	 * @param scheduled scheduled date.
	 */
	public void setScheduled(String scheduled) {
		mScheduled = scheduled;
	}

	public void setScheduledMillis(long scheduled) {
		mScheduledMillis = scheduled;
	}
	
	public long getScheduledMillis() {
		return mScheduledMillis;
	}

	/**
	 * Returns the S+ server version.
	 * 
	 * @return String version.
	 */
	public String getVersion() {
		return mVersion;
	}

	/**
	 * Sets the S-PLUS servers version.
	 * 
	 * @param version version
	 */
	public void setVersion(String version) {
		mVersion = version;
	}

	/**
	 * Returns the S+ error, null if not set.
	 * 
	 * @return String error.
	 */
	public String getError() {
		return mError;
	}

	/**
	 * Sets the S+ error. Does not trigger any exceptions to be thrown.
	 * 
	 * @param error error
	 */
	public void setError(String error) {
		// Empty or null input is ignored, so an existing error can never be cleared through this
		// setter.
		if ( StringUtils.isNotEmpty(error) ) {
			mError = error;
			mHasError = Boolean.TRUE;
		}
	}

	public Boolean hasError() {
		return this.getHasError();
	}

	public Boolean getHasError() {
		// An empty error string does not count, but an explicitly set flag does.
		return mHasError || StringUtils.isNotEmpty(mError);
	}

	public void setHasError(Boolean hasError) {
		if( this.getError() == null ) {
			mHasError = hasError;
		}
	}

	/**
	 * Returns the text output produced during the call to S+.
	 * 
	 * @return String text output.
	 */
	public String getTextOutput() {
		return mTextOutput;
	}

	/**
	 * @param textOutput text output from S+.
	 */
	public void setTextOutput(String textOutput) {
		mTextOutput = textOutput;
		mHasTextOutput = Boolean.TRUE;
	}

	public Boolean hasTextOutput() {
		return this.getHasTextOutput();
	}

	public Boolean getHasTextOutput() {
		return mHasTextOutput || this.getTextOutput() != null;
	}

	public void setHasTextOutput(Boolean hasTextOutput) {
		if( this.getTextOutput() == null ) {
			mHasTextOutput = hasTextOutput;
		}
	}

	/**
	 * @return warnings in json format
	 * @see #getWarningList()
	 */
	@Deprecated
	public String getWarnings() {
		return mWarnings;
	}

	/**
	 * @param warnings warnings to set
	 */
	public void setWarnings(String warnings) {
		// Empty input is ignored, so warnings once set stay set.
		if( StringUtils.isNotEmpty(warnings) ) {
			mWarnings = warnings;
		}
	}

	/**
	 * @return list of warnings parsed from the json warnings, or null if there are none
	 */
	public java.util.List<String> getWarningList() {
		java.util.List<String> res;
		if ( StringUtils.isBlank(mWarnings) )
			return null;
		
		try{
			JSONObject object = JSONObject.fromObject(mWarnings);
			
			// A count of 1 means "warnings" holds a single string rather than an array. Any other
			// count, including a negative one, is read as an array.
			int count = object.getInt(WARNINGS_PROPERTY_COUNT);
			switch (count) {
				case 0:
					// Returns null rather than an empty list, matching the blank-input case.
					return null;
				case 1:
					// Arrays.asList returns a fixed-size list, so callers cannot add to it.
					return Arrays.asList(object.getString(WARNINGS_PROPERTY_WARNINGS));
	
				default:
					res = new LinkedList<String>();
					JSONArray array = object.getJSONArray(WARNINGS_PROPERTY_WARNINGS);
					for (int i = 0; i < array.size(); i++) {
						res.add(array.getString(i));
					}
					break;
			}			
			
		} catch(JSONException e){
			// warnings not in json format
			return null;
		}
		return res ;
	}

	public Boolean hasWarnings() {
		return this.getHasWarnings();
	}

	public Boolean getHasWarnings() {
		return mHasWarnings || this.getWarnings() != null;
	}

	public void setHasWarnings(Boolean hasWarnings) {
		if( this.getWarnings() == null ) {
			mHasWarnings = hasWarnings;
		}
	}

	/**
	 * @return code
	 */
	public String getCode() {
		return mCode;
	}

	/**
	 * @param code code to set
	 */
	public void setCode(String code) {
		mCode = code;
	}

	/**
	 * @return resultsdir
	 */
	public String getResultsDir() {
		return mResultsDir;
	}

	/**
	 * @param resultsDir resultsdir to set
	 */
	public void setResultsDir(String resultsDir) {
		mResultsDir = resultsDir;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getServerInstance() {
		return serverInstance;
	}

	public void setServerInstance(String serverInstance) {
		this.serverInstance = serverInstance;
	}

	public long getEngineTime() {
		return engineTime;
	}

	public void setEngineTime(long engineTime) {
		this.engineTime = engineTime;
	}

	public long getServerTime() {
		return serverTime;
	}

	public void setServerTime(long serverTime) {
		this.serverTime = serverTime;
	}

	public long getPrepTime() {
		return prepTime;
	}

	public void setPrepTime(long prepTime) {
		this.prepTime = prepTime;
	}

	public long getQueuedTime() {
		return queuedTime;
	}

	public void setQueuedTime(long queuedTime) {
		this.queuedTime = queuedTime;
	}
	
	public ValueRepresentation getReturnValueRepresentation() {
		return returnValueRepresentation;
	}
	
	public void setReturnValueRepresentation(
			ValueRepresentation returnValueRepresentation) {
		this.returnValueRepresentation = returnValueRepresentation;
	}
	
	/**
	 * Gets return value representation as a byte array.
	 * 
	 * @return byte array with the return value, if present or null otherwise
	 */
	public byte[] getReturnValueAsByteArray() throws JobDoesNotExistException, NotAuthenticatedException {

		// Throws ClassCastException if the representation is set to anything other than a binary
		// one.
		BinaryValueRepresentation binaryValueRepresentation = (BinaryValueRepresentation) getReturnValueRepresentation();
		
		return binaryValueRepresentation != null ? binaryValueRepresentation.getAsByteArray() : null;
	}

	/**
	 * Throws exception in case SplusDataResult has an error.
	 * 
	 * @throws NotAuthenticatedException
	 * @throws JobDoesNotExistException
	 * @throws IllegalArgumentException
	 */
	public void throwExceptionIfError() throws JobDoesNotExistException, NotAuthenticatedException, IllegalArgumentException {
		// Code 0 means no error; any code not listed throws IllegalStateException and drops the
		// server's message.
		switch (getErrorCode()) {
		case ResponseCodes.STATUS_FORBIDDEN:
			throw new NotAuthenticatedException(getError());
		case ResponseCodes.STATUS_ID_NOT_FOUND:
			throw new JobDoesNotExistException(getError());
		case ResponseCodes.STATUS_ID_NOT_SPECIFIED:
		case ResponseCodes.STATUS_ID_INVALID:
		case ResponseCodes.STATUS_WRONG_VERSION:
			throw new IllegalArgumentException(getError());
		case ResponseCodes.STATUS_SUCCESS:
			return;
		default:
			throw new IllegalStateException("Internal server failure occurred");
		}
	}
	
	@Override
	public String toString() {
		return MessageFormat.format(
				"'{'SplusDataResult jobId={0}, status={1}, resultsDirectory=\"{2}\"'}'", 
				getJobId(), getStatus(), getResultsDir());
	}


	/**
	 * The cast is unchecked, so a wrong T fails with ClassCastException at the caller's
	 * assignment. The index must be within the return value's list.
	 */
	public <T extends SplusObject> T extractReturnValue(int index) {
		return (T) this.getReturnValue().getSplusValue().getValue().get(index);
	}
	
}
