/*
 * Request naming the arguments to pass and, optionally, the variables whose values should be
 * returned, bound to XML with the variables list written before the arguments. The variable names
 * array is copied on the way in and on the way out, so callers cannot alter it after construction.
 * The argument list is kept as given by the List constructor and by setArguments. Results are
 * always requested in the SPXML serialization.
 */
package com.dorvilix.splusserver.domain;

import com.dorvilix.splusserver.domain.binary.SerializationType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "SplusDataRequest")
@XmlAccessorType(XmlAccessType.NONE)
@XmlType(propOrder = { "variablesToReturn", "mArguments" })
public class SplusDataRequest implements Serializable, DataRequest {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "Argument")
	private java.util.List<Argument> mArguments = new ArrayList<Argument>();

	@XmlElementWrapper(name = "VariablesToReturn")
	@XmlElement(name = "Variable")
	private String[] variablesToReturn;

	public SplusDataRequest(java.util.List<Argument> arguments) {
		this(null, arguments);
	}

	public SplusDataRequest(String[] variablesToReturn, java.util.List<Argument> arguments) {
		if (variablesToReturn != null) {
			this.variablesToReturn = Arrays.copyOf(variablesToReturn, variablesToReturn.length);
		}
		mArguments = arguments;
	}

	public SplusDataRequest(Argument... arguments) {
		this(null, arguments);
	}

	// Copies each varargs argument into a new list; null variable names leave the field null.
	public SplusDataRequest(String[] variablesToReturn, Argument... arguments) {
		if (variablesToReturn != null) {
			this.variablesToReturn = Arrays.copyOf(variablesToReturn, variablesToReturn.length);
		}
		mArguments = new ArrayList<Argument>();
		for (Argument argument : arguments) {
			mArguments.add(argument);
		}
	}

	public SplusDataRequest() {
	}

	public java.util.List<Argument> getArguments() {
		return mArguments;
	}

	public void setArguments(java.util.List<Argument> arguments) {
		mArguments = arguments;
	}

	@Override
	public DataRequestArgument getArgument(int index) {
		return mArguments.get(index);
	}

	@Override
	public int getArgumentCount() {
		return mArguments.size();
	}

	@Override
	public SerializationType getResultSerializationType() {
		return SerializationType.SPXML;
	}

	// Returns a fresh copy on each call, or null when no variable names were set.
	@Override
	public String[] getVariablesToReturn() {
		if (variablesToReturn != null) {
			return Arrays.copyOf(variablesToReturn, variablesToReturn.length);
		}
		return null;
	}

	// A null argument leaves any earlier value unchanged rather than clearing it.
	public void setVariablesToReturn(String[] variablesToReturn) {
		if (variablesToReturn != null) {
			this.variablesToReturn = Arrays.copyOf(variablesToReturn, variablesToReturn.length);
		}
	}

}
