package com.dorvilix.splusserver.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorvilix.splusserver.api.CommonApi;
import com.dorvilix.splusserver.api.factory.ClientFactory;
import com.dorvilix.standin.StandInServerSupport;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** J22: basic authentication through DefaultAuthenticationUtil, and the URL helpers, against a stand-in with a user. */
@Timeout(60)
class AuthenticatedUrlTest extends StandInServerSupport {

	private static final String PASSWORD = "p&ss w:rd/?";

	static {
		options = new String[] { "--users", "alice:" + PASSWORD };
	}

	@Test
	void basicAuthenticationReachesProtectedUrl() throws Exception {
		String protectedUrl = UrlUtil.createUrlFromHostAndPath(url + "/", "api/v8/administration/ExtendedServerInfo").toString();
		assertEquals(url + "/api/v8/administration/ExtendedServerInfo", protectedUrl);

		HttpURLConnection connection = (HttpURLConnection) new DefaultAuthenticationUtil("alice", PASSWORD).getUrlConnection(protectedUrl);
		assertEquals(200, connection.getResponseCode());
		Properties info = new Properties();
		try (InputStream in = connection.getInputStream()) {
			info.load(in);
		}
		assertEquals("true", info.getProperty("AuthenticationEnabled"));
		assertEquals(401, ((HttpURLConnection) new DefaultAuthenticationUtil("alice", "wrong").getUrlConnection(protectedUrl)).getResponseCode());
		assertEquals(401, ((HttpURLConnection) new java.net.URL(protectedUrl).openConnection()).getResponseCode());
		assertNull(new DefaultAuthenticationUtil().getUrlConnection(protectedUrl));
		// UrlUtil connects through a DefaultAuthenticationUtil without credentials, or the one it is given
		assertFalse(new UrlUtil().checkUrlConnection(protectedUrl));
		assertTrue(new UrlUtil(new DefaultAuthenticationUtil("alice", PASSWORD)).checkUrlConnection(protectedUrl));

		// the escaped password survives the form body that validates it, and stays out of the URL
		assertTrue(((CommonApi) ClientFactory.getExpressionClient(url, "alice", PASSWORD)).validateUserCredentials("alice", PASSWORD));
	}
}
