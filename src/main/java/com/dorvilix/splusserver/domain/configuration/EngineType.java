/*
 * Kinds of computation engine a service can be configured with.
 */
package com.dorvilix.splusserver.domain.configuration;

public enum EngineType {
	SPLUS, R, TERR, MATLAB, SAS;
}
