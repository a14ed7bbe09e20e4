/*
 * Wraps a set of package repository entries as an XML result, together with the response code and
 * error message inherited from AdminResult. Callers check the outcome with throwExceptionIfError
 * before reading the entries.
 */
package com.dorvilix.splusserver.domain.packages;

import com.dorvilix.splusserver.domain.AdminResult;
import com.dorvilix.splusserver.domain.ResponseCodes;
import com.dorvilix.splusserver.exception.NotAuthenticatedException;

import java.util.Arrays;
import java.util.HashSet;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "PackageRepositoryEntryList")
@XmlAccessorType(XmlAccessType.NONE)
public class PackageRepositoryEntryList extends AdminResult {
	private static final long serialVersionUID = 1L;

	/**
	 * Serialized as an <entries> wrapper holding one <entry> per element; with access type NONE,
	 * only annotated members like this one are bound.
	 */
	@XmlElementWrapper(name="entries")
	@XmlElement(name="entry")
	private HashSet<PackageRepositoryEntry> entries;
	
	public HashSet<PackageRepositoryEntry> getEntries() {
	    return this.entries;
	}
	public void setEntries(HashSet<PackageRepositoryEntry> entries) {
	    this.entries = entries;
	}

	public PackageRepositoryEntryList() {
	}
	/**
	 * Takes the code before the message, the reverse of the superclass constructor it forwards to.
	 */
	public PackageRepositoryEntryList(int responseCode, String errorMessage) {
		super(errorMessage, responseCode);
	}
    public PackageRepositoryEntryList(HashSet<PackageRepositoryEntry> entries) {
        this.entries = entries;
    }
    /**
     * Copies the arguments into a HashSet, so entries equal by equals/hashCode collapse and order
     * is lost; no arguments give an empty set.
     */
    public PackageRepositoryEntryList(PackageRepositoryEntry... entries) {
        this.entries = new HashSet<PackageRepositoryEntry>(Arrays.asList(entries));
    }

	/**
	 * Success returns; a missing, unknown or invalid ID throws IllegalArgumentException; forbidden
	 * throws NotAuthenticatedException; any other code throws IllegalStateException. Each
	 * exception carries the stored message.
	 */
	public void throwExceptionIfError() throws NotAuthenticatedException, IllegalArgumentException, IllegalStateException {
		switch (getResponseCode()) {
		case ResponseCodes.STATUS_SUCCESS:
			return;
		case ResponseCodes.STATUS_ID_NOT_SPECIFIED:
		case ResponseCodes.STATUS_ID_NOT_FOUND:
		case ResponseCodes.STATUS_ID_INVALID:
			throw new IllegalArgumentException(getErrorMessage());
		case ResponseCodes.STATUS_FORBIDDEN:
			throw new NotAuthenticatedException(getErrorMessage());
		default:
			throw new IllegalStateException(getErrorMessage());
		}
	}

    	
}
