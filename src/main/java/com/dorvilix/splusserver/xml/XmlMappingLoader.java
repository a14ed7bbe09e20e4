/*
 * Declares a deprecated class whose only member is an unused commons-logging logger.
 */
package com.dorvilix.splusserver.xml;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Deprecated
public class XmlMappingLoader {

	@SuppressWarnings("unused")
	private static final Log log = LogFactory.getLog(XmlMappingLoader.class);

}
