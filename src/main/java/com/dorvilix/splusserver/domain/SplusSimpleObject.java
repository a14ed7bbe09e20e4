/*
 * Named S+ object whose text content and name map directly onto one XML element.
 */
package com.dorvilix.splusserver.domain;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

/**
 *		Named S+ object holding plain text content.
 */
@XmlAccessorType(XmlAccessType.NONE)
public class SplusSimpleObject implements SplusObject, Serializable {
	private static final long serialVersionUID = 1003L;
	/**
	 * With accessor type NONE only these annotated fields bind: the name as an attribute, the
	 * content as element text.
	 */
	@XmlAttribute(name = "name")
	private String mName = null;
	@XmlValue
	private String mContent = null;

	
	public String getContent() {
		return mContent;
	}
	public void setContent(String content) {
		mContent = content;
	}
	
	@Override
	public String getName() {
		return mName;
	}

	@Override
	public void setName(String name) {
		mName = name;
	}

}
