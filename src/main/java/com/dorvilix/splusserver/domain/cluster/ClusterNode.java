/*
 * Holds a cluster node's name, type and state, which JAXB binds as attributes through the
 * annotated fields only. Value equality over all three fields, with a matching hash, lets lists of
 * nodes be compared directly in tests and used as set or map keys. A null name counts as equal to
 * another null name.
 */
package com.dorvilix.splusserver.domain.cluster;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * A node of the cluster: its name, type and state. Two nodes are equal when all three are.
 */
@XmlAccessorType(XmlAccessType.NONE)
public class ClusterNode implements Serializable {

    private static final long serialVersionUID = 1l;

    @XmlAttribute(name = "name")
    private String name;

    @XmlAttribute(name = "type")
    private NodeType type;

    @XmlAttribute(name = "state")
    private NodeState state;

    public ClusterNode() {
    }

    public ClusterNode(String name, NodeType type, NodeState state) {
        this.name = name;
        this.type = type;
        this.state = state;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public NodeType getType() {
        return type;
    }

    public void setType(NodeType type) {
        this.type = type;
    }

    public NodeState getState() {
        return state;
    }

    public void setState(NodeState state) {
        this.state = state;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ClusterNode)) return false;
        ClusterNode other = (ClusterNode) obj;
        // Type and state are enums, so == compares them, and two nulls count as equal.
        return java.util.Objects.equals(name, other.name) && type == other.type && state == other.state;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(name, type, state);
    }
}
