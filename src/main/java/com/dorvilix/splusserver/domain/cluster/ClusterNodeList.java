/*
 * Carries a cluster's node list inside an AdminResult reply, which also supplies the response code
 * and error message. Constructors take an existing list, loose nodes, or an error code and
 * message. throwExceptionIfError maps the code to an exception the same way ClusterNodeDetails
 * does.
 */
package com.dorvilix.splusserver.domain.cluster;

import com.dorvilix.splusserver.domain.AdminResult;
import com.dorvilix.splusserver.domain.ResponseCodes;
import com.dorvilix.splusserver.exception.NotAuthenticatedException;

import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * 
 * This JAXB object corresponds to a list of the nodes of a cluster
 *
 */
@XmlRootElement(name = "ClusterNodeList")
@XmlAccessorType(XmlAccessType.NONE)
@XmlSeeAlso(ClusterNodeDetails.class)
public class ClusterNodeList extends AdminResult {

    private static final long serialVersionUID = 1l;

    /**
     * XmlSeeAlso on the class lets JAXB bind ClusterNodeDetails entries held in this ClusterNode
     * list.
     */
    @XmlElementWrapper(name = "nodes")
    @XmlElement(name = "node")
    private ArrayList<ClusterNode> nodes;

    public ArrayList<ClusterNode> getNodes() {
        return nodes;
    }

    public void setNodes(ArrayList<ClusterNode> nodes) {
        this.nodes = nodes;
    }

    /**
     * Keeps the given list itself, so later changes by the caller show in this result.
     */
    public ClusterNodeList(ArrayList<ClusterNode> nodes) {
        this.nodes = nodes;
    }

    public ClusterNodeList(ClusterNode... nodes) {
        // Copies the varargs into a new ArrayList, which add-style changes can grow.
        this.nodes = new ArrayList<ClusterNode>(Arrays.asList(nodes));
    }

    public ClusterNodeList(int responseCode, String errorMessage) {
        // AdminResult's constructor takes the message first, the reverse of this constructor's
        // order; nodes stays null.
        super(errorMessage, responseCode);
    }
    
    public ClusterNodeList() {
    	
    }

    public void throwExceptionIfError() throws NotAuthenticatedException, IllegalArgumentException {
        // STATUS_SUCCESS returns; the ID codes become IllegalArgumentException, STATUS_FORBIDDEN
        // becomes NotAuthenticatedException, and anything else becomes IllegalStateException.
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
}
