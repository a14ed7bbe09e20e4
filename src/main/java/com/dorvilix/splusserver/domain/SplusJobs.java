/*
 * Wraps a list of job results for XML binding as repeated SplusDataResult elements, and turns the
 * response code inherited from AdminResult into exceptions.
 */
package com.dorvilix.splusserver.domain;

import com.dorvilix.splusserver.exception.JobDoesNotExistException;
import com.dorvilix.splusserver.exception.NotAuthenticatedException;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 *		Representation of a batch of S+ jobs.
 */
@XmlRootElement(name = "SplusJobs")
public class SplusJobs extends AdminResult implements Serializable {
	private static final long serialVersionUID = 1L;
	
	@XmlElement(name = "SplusDataResult")
	private java.util.List<SplusDataResult> mJobs = new ArrayList<SplusDataResult>();

	public SplusJobs() {
	}

	public SplusJobs(SplusDataResult...jobs) {
		// Arrays.asList returns a fixed-size list backed by the array, so adding to it throws; a
		// null array leaves the list null instead of empty.
		mJobs = jobs != null ? Arrays.asList(jobs) : null;
	}

	/**
	 * Leaves the job list empty and records only the code and message.
	 */
	public SplusJobs(int responseCode, String errorMessage) {
		setResponseCode(responseCode);
		setErrorMessage(errorMessage);
	}

	/**
	 * @return jobs
	 */
	public java.util.List<SplusDataResult> getJobs() {
		return mJobs;
	}

	/**
	 * @param jobs job
	 */
	public void setJobs(java.util.List<SplusDataResult> jobs) {
		mJobs = jobs;
	}

	/**
	 * Throws exception in case SplusJobs has an error.
	 * 
	 * @throws NotAuthenticatedException
	 * @throws JobDoesNotExistException
	 * @throws IllegalArgumentException
	 */
	public void throwExceptionIfError() throws JobDoesNotExistException, NotAuthenticatedException, IllegalArgumentException {
		// Any code not listed here, including unknown ones, returns normally, unlike the
		// SplusDataResult version, which throws for them.
		switch (getResponseCode()) {
		case ResponseCodes.STATUS_FORBIDDEN:
			throw new NotAuthenticatedException(getErrorMessage());
		case ResponseCodes.STATUS_ID_NOT_FOUND:
			throw new JobDoesNotExistException(getErrorMessage());
		case ResponseCodes.STATUS_ID_NOT_SPECIFIED:
		case ResponseCodes.STATUS_ID_INVALID:
			throw new IllegalArgumentException(getErrorMessage());
		default:
			return;
		}	
	}

	@Override
	public String toString() {
		// The list prints through its own toString, which lists each job's toString.
		return MessageFormat.format("SplusJobs jobs={0}", this.getJobs());
	}
	
}
