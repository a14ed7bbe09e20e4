package com.dorvilix.splusserver.domain.cluster;

/**
 * 
 * This Enum corresponds to values used in the ClusterNode JAXB object
 *
 */
public enum NodeType {
    /**
     * Roles a cluster node can have. Also used as the target type of a job update.
     */
    Manager,
    Worker
}
