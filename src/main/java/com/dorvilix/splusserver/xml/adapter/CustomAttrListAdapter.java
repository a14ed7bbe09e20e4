package com.dorvilix.splusserver.xml.adapter;

import com.dorvilix.splusserver.domain.Attr;

import java.util.List;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Help JAXB to transform the named list of splus into a multiple of Attr-Elements
 */
public class CustomAttrListAdapter extends XmlAdapter<AttrListType, List<Attr>> {

	@Override
	public List<Attr> unmarshal(AttrListType v) throws Exception {
		// Returns the wrapped list itself, not a copy.
		return v.getAttrList();
	}

	@Override
	public AttrListType marshal(List<Attr> v) throws Exception {
		// Null and empty lists both produce no element, so an empty list is written the same way
		// as a missing one.
		if (v == null || v.isEmpty()) return null;
		
		AttrListType attrListType = new AttrListType();
		attrListType.setAttrList(v);
		return attrListType;
	}

}
