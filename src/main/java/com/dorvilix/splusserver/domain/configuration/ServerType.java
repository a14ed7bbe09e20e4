/*
 * Kinds of server a configuration can describe.
 */
package com.dorvilix.splusserver.domain.configuration;

public enum ServerType {
	Standard, LocalAdapter;
}
