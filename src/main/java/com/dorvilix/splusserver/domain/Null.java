/*
 * XML-bound marker for a null value whose element text maps to the content field. The name is held
 * in memory but, with access type NONE and no annotation, it is not marshalled.
 */
package com.dorvilix.splusserver.domain;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

@XmlRootElement(name = "Null")
@XmlAccessorType(XmlAccessType.NONE)
public class Null implements SplusObject, Serializable {

	private static final long serialVersionUID = 1019L;

	@XmlValue
	private String mContent = null;
	
	private String mName;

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
