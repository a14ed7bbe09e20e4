/*
 * Maps the XML element ExpressionObject onto SplusSimpleObject, adding no state or behaviour of
 * its own.
 */
package com.dorvilix.splusserver.domain;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="ExpressionObject")
public class ExpressionObject extends SplusSimpleObject {
	
	private static final long serialVersionUID = 1010L;
	
}
