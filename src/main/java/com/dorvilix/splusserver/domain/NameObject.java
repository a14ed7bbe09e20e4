/*
 * XML-bound named object with no members beyond those it inherits from SplusSimpleObject.
 */
package com.dorvilix.splusserver.domain;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "NameObject")
public class NameObject extends SplusSimpleObject {

	private static final long serialVersionUID = 1018L;
}
