/*
 * A data request gives indexed arguments, the names of the variables to return, and a result
 * serialization type.
 */
package com.dorvilix.splusserver.domain;

import com.dorvilix.splusserver.domain.binary.SerializationType;

public interface DataRequest {

	public abstract int getArgumentCount();

	public abstract DataRequestArgument getArgument(int i);

	public abstract String[] getVariablesToReturn();

	public abstract SerializationType getResultSerializationType();

}
