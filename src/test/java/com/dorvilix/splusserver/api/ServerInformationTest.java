/*
 * Checks that the server name, time and version come from the live server, and that dev mode
 * follows the --dev-mode option. A second server started without options shows the false case. The
 * second test checks that an environment variable set through AdministrationService is seen by a
 * later evaluation.
 */
package com.dorvilix.splusserver.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorvilix.splusserver.api.factory.ClientFactory;
import com.dorvilix.splusserver.api.interfaces.ExpressionClient;
import com.dorvilix.splusserver.api.java.AdministrationService;
import com.dorvilix.splusserver.domain.Vector;
import com.dorvilix.standin.StandInServer;
import com.dorvilix.standin.StandInServerSupport;

import java.net.InetAddress;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** J10 and J11: server information from the running server and its settings; engine environment changes. */
@Timeout(120)
public class ServerInformationTest extends StandInServerSupport {

	static {
		// Makes isDevMode report true for the shared server.
		options = new String[] { "--dev-mode" };
	}

	@Test
	public void informationComesFromTheRunningServer() throws Exception {
		AdministrationService admin = (AdministrationService) ClientFactory.getAdministrationClient(url);
		assertEquals(InetAddress.getLocalHost().getHostName(), admin.getServerName());
		// The server's time must fall between two local clock readings taken around the call. No
		// tolerance is allowed, because server and test read the same host clock.
		long before = System.currentTimeMillis();
		long time = admin.getServerTime().getTime();
		long after = System.currentTimeMillis();
		assertTrue(before <= time && time <= after, before + " " + time + " " + after);
		assertEquals(server.settings.version, admin.getServerVersion());
		assertTrue(admin.isDevMode());

		// Started with no options, so dev mode is off; it is stopped in finally so a failed
		// assertion does not leave it running.
		StandInServer plain = StandInServer.start(new String[0]);
		try {
			assertFalse(((AdministrationService) ClientFactory.getAdministrationClient(plain.getUrl())).isDevMode());
		} finally {
			plain.stop();
		}
	}

	@Test
	public void changedEnvironmentReachesLaterEvaluations() throws Exception {
		AdministrationService admin = new AdministrationService(url);
		ExpressionClient client = ClientFactory.getExpressionClient(url);
		assertTrue(admin.changeEnvironment("STANDIN_J11", "/opt/seen"));
		// The result is a list, and its first element is a Vector whose first string is the
		// variable's value.
		Vector value = (Vector) client.eval("Sys.getenv('STANDIN_J11')", false).getReturnValue().getSplusValue().getValue().get(0);
		assertEquals("/opt/seen", value.getAsStringArray()[0]);
	}
}
