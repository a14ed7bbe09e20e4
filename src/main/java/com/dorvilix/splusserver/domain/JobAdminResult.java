package com.dorvilix.splusserver.domain;

import com.dorvilix.splusserver.exception.JobDoesNotExistException;
import com.dorvilix.splusserver.exception.NotAuthenticatedException;

import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The Class JobAdminResult. This class is used to return the job Ids affected
 * by an operation.
 * 
 */
@XmlRootElement(name = "JobAdminResult")
public class JobAdminResult extends AdminResult {
    /**
     * Reports the job ids an admin operation touched, plus the inherited response code and error
     * message.
     */
    private static final long serialVersionUID = 5384003886637168565L;

    @XmlElementWrapper(name = "JobIdsAffected")
    @XmlElement(name = "JobId")
    private java.util.List<Long> jobIdsAffected = new ArrayList<Long>();

    /**
     * Instantiates a new JobAdminResult with an empty list of JobIdsAffected.
     */
    public JobAdminResult() {
    }

    public JobAdminResult(java.util.List<Long> jobIdsAffected) {
	// Keeps the caller's list, so the result shares it with the caller.
	this.jobIdsAffected = jobIdsAffected;
    }

    public JobAdminResult(int responseCode, String errorMessage) {
	// The superclass takes the message first and the code second, the reverse of this
	// constructor's order.
	super(errorMessage, responseCode);

    }

    public JobAdminResult(String jobId) {
	// The id must be a decimal long, else NumberFormatException is thrown. Arrays.asList gives a
	// fixed-size list, so adding ids afterwards throws UnsupportedOperationException.
	this(Arrays.asList(Long.parseLong(jobId)));
    }

    /**
     * Gets the job ids affected.
     * 
     * @return the job ids affected
     */
    public java.util.List<Long> getJobIdsAffected() {
	return jobIdsAffected;
    }

    /**
     * Sets the job ids affected.
     * 
     * @param jobIdsAffected
     *            the new job ids affected
     */
    public void setJobIdsAffected(java.util.List<Long> jobIdsAffected) {
	this.jobIdsAffected = jobIdsAffected;
    }

    /**
     * Throws the exception matching the response code, if it is not 0.
     */
    public void throwExceptionIfError() throws JobDoesNotExistException,
	    NotAuthenticatedException, IllegalArgumentException {
	// Code 0 means success. Unknown codes throw IllegalStateException, which is unchecked and not
	// declared.
	switch (getResponseCode()) {
	case ResponseCodes.STATUS_SUCCESS:
	    break;
	case ResponseCodes.STATUS_ID_NOT_SPECIFIED:
	case ResponseCodes.STATUS_ID_INVALID:
	    throw new IllegalArgumentException(getErrorMessage());
	case ResponseCodes.STATUS_ID_NOT_FOUND:
	    throw new JobDoesNotExistException(getErrorMessage());
	case ResponseCodes.STATUS_FORBIDDEN:
	    throw new NotAuthenticatedException(getErrorMessage());
	default:
	    throw new IllegalStateException(getErrorMessage());
	}
    }
}
