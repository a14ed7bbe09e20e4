/*
 * Wraps a list of Attr objects for JAXB as repeated Attr child elements plus a length attribute,
 * which setAttrList keeps equal to the list size.
 */
package com.dorvilix.splusserver.xml.adapter;

import com.dorvilix.splusserver.domain.Attr;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.NONE)
public class AttrListType {
	
	@XmlAttribute(name="length")
	private int length = 0;
	
	@XmlElement(name="Attr")
	private List<Attr> attrList = new ArrayList<Attr>();
	
	public AttrListType() {}

	/**
	 * Returns the current list size, not the length field that JAXB reads and writes; a null list
	 * gives 0.
	 */
	public int getLength() {
		if (this.attrList != null) {
			return attrList.size();
		} else {
			return 0;
		}
	}

	public void setLength(int length) {
		this.length = length;
	}

	public List<Attr> getAttrList() {
		return attrList;
	}

	public void setAttrList(List<Attr> attrList) {
		this.attrList = attrList;
		if (attrList != null) {
			length = attrList.size();
		}
	}
	
}
