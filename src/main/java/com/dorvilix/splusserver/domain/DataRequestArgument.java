/*
 * A request argument exposes only its id, as Argument does.
 */
package com.dorvilix.splusserver.domain;

public interface DataRequestArgument {

	public abstract String getId();

}
