/*
 * Describes starting a job inside an existing session: the token is required at construction and
 * sent as the session id request parameter, and the job always runs asynchronously.
 */
package com.dorvilix.splusserver.domain.session;

import com.dorvilix.splusserver.domain.job.JobStartup;

import java.util.HashMap;
import java.util.Map;

public class SessionJobStartup extends JobStartup {
	
	private String sessionToken;
	
	public SessionJobStartup(String sessionToken) {
		// Rejected early so the request map never carries a null session id.
		if (sessionToken == null)
			throw new IllegalArgumentException("Session Token not specified");
		this.sessionToken = sessionToken;
	}

	public String getSessionToken() {
		return sessionToken;
	}

	@Override
	public Map<String, String> getRequestParameterMap() {
		// A new map on each call, so callers may change it freely.
		HashMap<String, String> res = new HashMap<String, String>();
		res.put(PARAMETER_SESSION_ID, sessionToken);
		return res;
	}

	@Override
	public boolean isSynchronous() {
		return false;
	}
}
