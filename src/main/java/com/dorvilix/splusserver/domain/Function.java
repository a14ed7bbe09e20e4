/*
 * Maps the XML element Function onto SplusSimpleObject, adding no state or behaviour of its own.
 */
package com.dorvilix.splusserver.domain;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="Function")
public class Function extends SplusSimpleObject {
	
	private static final long serialVersionUID = 1011L;
		
}
