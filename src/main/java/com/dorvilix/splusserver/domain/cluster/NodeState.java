package com.dorvilix.splusserver.domain.cluster;

/**
 * 
 * This Enum corresponds to values used in the ClusterNode JAXB object
 *
 */
public enum NodeState {
    /**
     * Values a cluster node's state can take in ClusterNode.
     */
    Started,
    Stopped
}
