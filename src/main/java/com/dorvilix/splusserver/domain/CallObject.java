package com.dorvilix.splusserver.domain;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Call object as stored in a list or dataframe component.
 */
@XmlRootElement(name="CallObject")
public class CallObject extends SplusSimpleObject {

	/**
	 * Only the XML element name is added here. All content and behaviour come from
	 * SplusSimpleObject.
	 */
	private static final long serialVersionUID = 1003L;
	
}
