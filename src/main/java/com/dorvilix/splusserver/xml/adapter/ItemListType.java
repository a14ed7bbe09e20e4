package com.dorvilix.splusserver.xml.adapter;

import com.dorvilix.splusserver.domain.Item;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * The Items element: one Item element for each item of the list.
 */
@XmlAccessorType(XmlAccessType.NONE)
public class ItemListType {

	@XmlElement(name = "Item")
	private List<Item> list = new ArrayList<Item>();

	public ItemListType() {}

	public List<Item> getList() {
		return list;
	}

	public void setList(List<Item> list) {
		this.list = list;
	}
}
