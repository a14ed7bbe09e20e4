package com.dorvilix.splusserver.xml.adapter;

import com.dorvilix.splusserver.domain.Item;

import java.util.List;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Help JAXB to transform the named list of splus into a multiple of Item-Elements
 */
public class CustomItemListAdapter extends
		XmlAdapter<ItemListType, List<Item>> {

	@Override
	public List<Item> unmarshal(ItemListType v) throws Exception {
		// Returns the wrapped list itself, not a copy.
		return v.getList();
	}

	@Override
	public ItemListType marshal(List<Item> v) throws Exception {
		// Null and empty lists both produce no element, so an empty list is written the same way
		// as a missing one.
		if (v == null || v.isEmpty())
			return null;

		ItemListType listType = new ItemListType();
		listType.setList(v);
		return listType;
	}

}
