/*
 * Starts the test server with one user account through the static options, then checks that
 * clients built by ClientFactory authenticate against it. The tests cover correct, wrong and
 * missing credentials, and the server-side credential check reached through CommonApi. They also
 * cover a second server with no users and client creation against a port where nothing listens.
 */
package com.dorvilix.splusserver.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorvilix.splusserver.api.factory.ClientFactory;
import com.dorvilix.splusserver.api.interfaces.ExpressionClient;
import com.dorvilix.splusserver.api.java.AdministrationService;
import com.dorvilix.splusserver.domain.configuration.ConfigurationInfo;
import com.dorvilix.splusserver.domain.configuration.EngineType;
import com.dorvilix.splusserver.exception.NotAuthenticatedException;
import com.dorvilix.splusserver.exception.api.ServerCreationException;
import com.dorvilix.standin.StandInServer;
import com.dorvilix.standin.StandInServerSupport;

import org.junit.jupiter.api.Test;

/** J1 and J10's credential checks: clients connect, or fail as the server's settings say. */
public class ClientConnectionTest extends StandInServerSupport {

	static {
		// Set in the static initializer so the value is in place before StandInServerSupport
		// starts the server; the user:password pair turns authentication on.
		options = new String[] { "--users", "alice:secret" };
	}

	@Test
	public void credentialedClientsConnectAndWrongPasswordIsRefused() throws Exception {
		ExpressionClient client = ClientFactory.getExpressionClient(url, "alice", "secret");
		ConfigurationInfo info = client.getConfigurationInfo();
		assertEquals(server.serviceId, info.getServiceId());
		assertEquals(EngineType.R, info.getEngineType());
		assertTrue(info.getIsAuthenticationEnabled());
		assertNotNull(ClientFactory.getFunctionClient(url, "alice", "secret"));
		assertNotNull(ClientFactory.getAdministrationClient(url, "alice", "secret"));

		// Both a wrong password and no credentials at all fail while the client is being created,
		// not on a later call.
		assertThrows(NotAuthenticatedException.class, () -> ClientFactory.getExpressionClient(url, "alice", "wrong"));
		assertThrows(NotAuthenticatedException.class, () -> ClientFactory.getExpressionClient(url));
		assertTrue(AdministrationService.isAuthenticationEnabled(url));
	}

	@Test
	public void validateUserCredentialsAsksTheServer() throws Exception {
		ExpressionClient client = ClientFactory.getExpressionClient(url, "alice", "secret");
		// The factory's client is cast to CommonApi to reach validateUserCredentials; the
		// no-argument form checks the credentials the client was built with.
		CommonApi api = (CommonApi) client;
		assertTrue(api.validateUserCredentials());
		assertTrue(api.validateUserCredentials("alice", "secret"));
		assertFalse(api.validateUserCredentials("alice", "guess"));
	}

	@Test
	public void anonymousClientsConnectWhenAuthenticationIsOff() throws Exception {
		// A separate server started with no options runs with authentication off; the finally
		// block stops it even when an assertion fails.
		StandInServer open = StandInServer.start(new String[0]);
		try {
			ExpressionClient client = ClientFactory.getExpressionClient(open.getUrl());
			assertFalse(client.getConfigurationInfo().getIsAuthenticationEnabled());
			assertNotNull(ClientFactory.getAdministrationClient(open.getUrl()));
			assertFalse(AdministrationService.isAuthenticationEnabled(open.getUrl()));
		} finally {
			open.stop();
		}
	}

	@Test
	public void aUrlWithNoServerFailsCreation() {
		// Nothing listens on loopback port 1 here, so creation fails with ServerCreationException
		// rather than an authentication error.
		assertThrows(ServerCreationException.class, () -> ClientFactory.getExpressionClient("http://127.0.0.1:1"));
	}
}
