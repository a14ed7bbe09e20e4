package com.dorvilix.splusserver.domain;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlValue;

/**
 * One item of a vector, column, dimension or row names: its text content. The data type is the
 * one of the enclosing structure and is not written to XML.
 */
@XmlAccessorType(XmlAccessType.NONE)
public class Item implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlValue
	private String mContent = null;

	private DataType mType = null;

	public Item() {
	}

	public Item(String content) {
		mContent = content;
	}

	public Item(String content, DataType type) {
		mContent = content;
		mType = type;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		mContent = content;
	}

	public DataType getType() {
		return mType;
	}

	public void setType(DataType type) {
		mType = type;
	}
}
