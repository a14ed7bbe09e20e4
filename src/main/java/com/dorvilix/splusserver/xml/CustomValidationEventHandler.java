/*
 * Reports schema problems met while reading XML to the commons-logging log, without stopping the
 * read.
 */
package com.dorvilix.splusserver.xml;

import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventHandler;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Logs each validation event and lets unmarshalling go on.
 */
public class CustomValidationEventHandler implements ValidationEventHandler {

	private static final Log log = LogFactory.getLog(CustomValidationEventHandler.class);

	@Override
	public boolean handleEvent(ValidationEvent event) {
		log.warn("XML validation: " + event.getMessage());
		// Returning true tells JAXB to continue even for error and fatal-error events; with false
		// the unmarshal call would fail.
		return true;
	}
}
