/*
 * Builds a binary request from BinaryArgument values, kept in order along with the result
 * serialization type and optional names of variables to return. The full constructor fixes the
 * result type, either given or taken from the first argument; the shorter constructors pass null
 * for the parts they omit.
 */
package com.dorvilix.splusserver.domain.binary;

import com.dorvilix.splusserver.domain.DataRequest;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * This JAXB object corresponds to a request for an S+Server Binary Request call.
 *
 */
@XmlRootElement
public class BinaryDataRequest implements DataRequest {

	private List<BinaryArgument> arguments;
	
	private SerializationType resultSerializationType;
	
	private String[] variablesToReturn;
	
	public BinaryDataRequest(BinaryArgument ... arguments) {
		this(null, arguments);
	}
	
	public BinaryDataRequest(SerializationType resultSerializationType, BinaryArgument ... arguments) {
		this(resultSerializationType, null, arguments);
	}
	
	public BinaryDataRequest(SerializationType resultSerializationType, String[] variablesToReturn, BinaryArgument ... arguments) {
		// A request with no arguments has nothing to take the result type from, so it must name
		// one.
		if(arguments == null || arguments.length == 0) {
			if(resultSerializationType == null) {
				throw new IllegalArgumentException("Result Serialization Type must be specified");
			}
		}
		this.resultSerializationType = resultSerializationType;
		this.variablesToReturn = variablesToReturn;
		// Copies into a LinkedList so add can grow the list without touching the caller's array.
		this.arguments = new LinkedList<BinaryArgument>(Arrays.asList(arguments));
		// Without an explicit result type, the first argument's type is used
		if(this.resultSerializationType == null && !(this.arguments.isEmpty())) {
			// For example, arguments of SBDF then RSerialize with no explicit type give an SBDF
			// result.
			this.resultSerializationType = this.arguments.get(0).getSerializationType();
		}
		
	}

	/**
	 * Leaves arguments null, so add, getArgumentCount and getArgument fail until a list exists;
	 * nothing in this class creates one later.
	 */
	public BinaryDataRequest() {
	}

	public void add(BinaryArgument argument) {
		arguments.add(argument);
	}
	
	@Override
	public int getArgumentCount() {	    
		return arguments.size();	    
	  }

	@Override
	public SerializationType getResultSerializationType() {
		return resultSerializationType;
	}
	
	public List<BinaryArgument> getArguments() {
		return arguments;
	}

	@Override
	public BinaryArgument getArgument(int index) {
		return arguments.get(index);
	}
	
	@Override
	public String[] getVariablesToReturn() {
		return this.variablesToReturn;
	}
}
