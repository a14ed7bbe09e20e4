/*
 * Extends a cluster node with its engine count, a list of Long values for queued jobs, and a
 * response code and error message for the call that produced it. One constructor builds an error
 * reply, another a populated node. throwExceptionIfError turns a non-success code into an
 * exception. Equality and hash code come from ClusterNode alone, so the fields added here take no
 * part in them.
 */
package com.dorvilix.splusserver.domain.cluster;

import com.dorvilix.splusserver.domain.ResponseCodes;
import com.dorvilix.splusserver.exception.NotAuthenticatedException;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 
 * This JAXB object corresponds to the information captured for cluster nodes such as the number of engines running
 * and the queued jobs
 *
 */
@XmlRootElement(name = "ClusterNodeDetails")
@XmlAccessorType(XmlAccessType.NONE)
public class ClusterNodeDetails extends ClusterNode {

    public int getEngineCount() {
        return engineCount;
    }

    public void setEngineCount(int engineCount) {
        this.engineCount = engineCount;
    }

    public ArrayList<Long> getJobsQueued() {
        return jobsQueued;
    }

    public void setJobsQueued(ArrayList<Long> jobsQueued) {
        this.jobsQueued = jobsQueued;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @XmlAttribute(name = "engineCount")
    private int engineCount;

    /**
     * Bound as a jobsQueued wrapper element holding one jobQueued element per value.
     */
    @XmlElementWrapper(name = "jobsQueued")
    @XmlElement(name = "jobQueued")
    private ArrayList<Long> jobsQueued;

    @XmlAttribute(name = "responseCode")
    private int responseCode;

    @XmlAttribute(name = "errorMessage")
    private String errorMessage;

    /**
     * Node name, type and state are left to whatever ClusterNode's no-argument constructor sets.
     */
    public ClusterNodeDetails(int responseCode, String errorMessage) {
        this.responseCode = responseCode;
        this.errorMessage = errorMessage;

    }

    /**
     * responseCode is not set here and keeps the int default of 0.
     */
    public ClusterNodeDetails(String nodeName, NodeType nodeType, NodeState nodeState, ArrayList<Long> jobsQueued, int engineCount) {
        super(nodeName, nodeType, nodeState);
        this.jobsQueued = jobsQueued;
        this.engineCount = engineCount;
    }

    public ClusterNodeDetails() {

    }


    public void throwExceptionIfError() throws NotAuthenticatedException, IllegalArgumentException {
        // Only STATUS_SUCCESS returns normally; the three ID codes give IllegalArgumentException,
        // STATUS_FORBIDDEN gives NotAuthenticatedException, and any other code gives
        // IllegalStateException, each carrying the error message.
        switch(getResponseCode()) {
            case ResponseCodes.STATUS_SUCCESS: break;
            case ResponseCodes.STATUS_ID_NOT_SPECIFIED: throw new IllegalArgumentException(getErrorMessage());
            case ResponseCodes.STATUS_ID_NOT_FOUND: throw new IllegalArgumentException(getErrorMessage());
            case ResponseCodes.STATUS_ID_INVALID: throw new IllegalArgumentException(getErrorMessage());
            /** Problem with the calling user. */
            case ResponseCodes.STATUS_FORBIDDEN: throw new NotAuthenticatedException(getErrorMessage());
            default: throw new IllegalStateException(getErrorMessage());
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Two objects whose ClusterNode parts are equal compare equal even if engine count, jobs,
        // code or message differ.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
