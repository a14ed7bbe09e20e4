package com.dorvilix.splusserver.domain.cluster;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 
 * This JAXB object corresponds to a request to update the queued jobs on a particular node.
 *
 */
@XmlRootElement(name = "ClusterNodeJobUpdateRequest")
@XmlAccessorType(XmlAccessType.NONE)
public class ClusterNodeJobUpdateRequest {

    /**
     * Reschedule is the only action accepted.
     */
    public enum Action {
        Reschedule;
    }

    /**
     * Stored as names for the XML attributes. JAXB sets the annotated fields directly, so
     * unmarshalled values are not checked by the setters.
     */
    @XmlAttribute(name = "action")
    private String action;

    @XmlAttribute(name = "toNode")
    private String toNode;

    @XmlAttribute(name = "toNodeType")
    private String toNodeType;

    public String getAction() {
        return action;
    }

    // valueOf rejects names that are not a known Action
    public void setAction(String action) {
        // Null throws NullPointerException and an unknown name throws IllegalArgumentException,
        // both before the field changes.
        Action.valueOf(action);
        this.action = action;
    }

    public String getToNode() {
        return toNode;
    }

    public void setToNode(String toNode) {
        this.toNode = toNode;
    }

    public String getToNodeType() {
        return toNodeType;
    }

    // valueOf rejects names that are not a known NodeType
    public void setToNodeType(String toNodeType) {
        // Null is also rejected. The field keeps its old value when this throws.
        NodeType.valueOf(toNodeType);
        this.toNodeType = toNodeType;
    }

    /**
     * action and toNodeType must not be null, since name() is called on them.
     */
    public ClusterNodeJobUpdateRequest(Action action, String toNode, NodeType toNodeType) {
        this.action = action.name();
        this.toNode = toNode;
        this.toNodeType = toNodeType.name();
    }

    public ClusterNodeJobUpdateRequest() {

    }
}
