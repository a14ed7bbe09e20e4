/*
 * Carries the service's main configuration (server type, engine type, service id and
 * authentication flag) as XML attributes of a ConfigurationInfo element, plus the response code
 * and error message inherited from AdminResult. One constructor fills the configuration fields and
 * another builds an error-only result through the superclass. Callers call throwExceptionIfError
 * before trusting the configuration fields.
 */
package com.dorvilix.splusserver.domain.configuration;

import com.dorvilix.splusserver.domain.AdminResult;
import com.dorvilix.splusserver.domain.ResponseCodes;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * This i/o format object defines a set of main WebService configuration properties.
 */
@XmlRootElement(name = "ConfigurationInfo")
public class ConfigurationInfo extends AdminResult { 

	private static final long serialVersionUID = 1L;

	@XmlAttribute(name="serverType")
	private ServerType serverType;

	@XmlAttribute(name="engineType")
	private EngineType engineType;

	@XmlAttribute(name="serviceId")
	private String serviceId;
	
	/**
	 * A Boolean rather than a boolean, so it stays null when the value was never set.
	 */
	@XmlAttribute(name="isAuthenticationEnabled")
	private Boolean isAuthenticationEnabled;
	
	/**
	 * JAXB needs a no-argument constructor to unmarshal.
	 */
	public ConfigurationInfo() { }
	public ConfigurationInfo(String serviceId, EngineType engineType, Boolean isAuthenticationEnabled, ServerType serverType) {
		this.serviceId = serviceId;
		this.engineType = engineType;
		this.isAuthenticationEnabled = isAuthenticationEnabled;
		this.serverType = serverType;
	}
	
	/**
	 * Error result: all four configuration fields are left null.
	 */
	public ConfigurationInfo(String errorMessage, int responseCode) {
		super(errorMessage, responseCode);
	}

	public ServerType getServerType() {
		return serverType;
	}
	public void setServerType(ServerType serverType) {
		this.serverType = serverType;
	}
	public EngineType getEngineType() {
		return engineType;
	}
	public void setEngineType(EngineType engineType) {
		this.engineType = engineType;
	}
	public String getServiceId() {
		return serviceId;
	}
	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}
	public Boolean getIsAuthenticationEnabled() {
		return isAuthenticationEnabled;
	}
	public void setIsAuthenticationEnabled(Boolean isAuthenticationEnabled) {
		this.isAuthenticationEnabled = isAuthenticationEnabled;
	}
	/**
	 * Only STATUS_SUCCESS returns; every other code throws IllegalStateException carrying the
	 * stored error message.
	 */
	public void throwExceptionIfError() throws IllegalArgumentException, IllegalStateException {
		switch (getResponseCode()) {
		case ResponseCodes.STATUS_SUCCESS:
			return;
		default:
			throw new IllegalStateException(getErrorMessage());
		}
	}
}
