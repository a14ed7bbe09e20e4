/*
 * Creates a self-signed RSA key pair with keytool in a temporary PKCS12 keystore while the class
 * loads, and the server then serves https with that keystore. The test checks that a client
 * refuses the certificate until the allow-any-certificate system property is set. With the
 * property set, an evaluation succeeds. The test also checks that
 * CommonServerBridge.setServerCertificateCheckPolicy picks port 443 for an https URL without a
 * port.
 */
package com.dorvilix.splusserver.api.bridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorvilix.splusserver.api.factory.ClientFactory;
import com.dorvilix.splusserver.api.interfaces.BaseClient;
import com.dorvilix.splusserver.api.interfaces.ExpressionClient;
import com.dorvilix.splusserver.domain.job.ImmediateJobStartup;
import com.dorvilix.splusserver.exception.api.ServerCreationException;
import com.dorvilix.standin.StandInServerSupport;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.apache.commons.httpclient.HttpClient;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * J18: the stand-in serves https with a self-signed certificate. Allowing any certificate registers
 * the https protocol for the whole JVM, so the refused connection is tried first, in this JVM.
 */
@Timeout(120)
class HttpsAnyCertificateTest extends StandInServerSupport {

	static {
		try {
			File keystore = new File(Files.createTempDirectory("standin-tls").toFile(), "keystore.p12");
			// keytool is taken from the running JDK's java.home, not from PATH. The subject
			// alternative names cover the loopback address and localhost, so the failure seen
			// below concerns the trust chain and not the host name.
			Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
					"-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-storetype", "PKCS12",
					"-keystore", keystore.getPath(), "-storepass", "secret", "-keypass", "secret",
					"-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1,dns:localhost").inheritIO().start();
			// waitFor returns false on timeout; because of the short-circuit, exitValue is only
			// read after the process has ended, so it cannot throw.
			if (!keytool.waitFor(60, TimeUnit.SECONDS) || keytool.exitValue() != 0) {
				throw new IllegalStateException("keytool failed");
			}
			options = new String[] { "--keystore", keystore.getPath(), "--keystore-password", "secret" };
		} catch (Exception e) {
			// Turns any failure into ExceptionInInitializerError, so the class fails to load and
			// no test runs.
			throw new ExceptionInInitializerError(e);
		}
	}

	@Test
	void selfSignedCertificateIsAcceptedOnlyWhenAllowed() throws Exception {
		assertTrue(url.startsWith("https://127.0.0.1:"), url);
		// Cleared first so that a value left by an earlier class in the same JVM cannot let the
		// connection through.
		System.clearProperty(BaseClient.TIBCO_STATSVCS_SSL_ALLOW_ANY_CERTIFICATE);
		ServerCreationException refused = assertThrows(ServerCreationException.class, () -> ClientFactory.getExpressionClient(url));
		// The cause's text names the certification path, the JSSE wording used when no trusted
		// path to a certificate exists.
		assertTrue(String.valueOf(refused.getCause()).contains("certification path"), String.valueOf(refused.getCause()));

		System.setProperty(BaseClient.TIBCO_STATSVCS_SSL_ALLOW_ANY_CERTIFICATE, "true");
		try {
			ExpressionClient client = ClientFactory.getExpressionClient(url);
			assertEquals("42", client.eval("6*7", ImmediateJobStartup.SYNCHRONOUS).getReturnValue().getSplusValue().getAsString());
			// an https URL without a port takes the https default port
			HttpClient defaultPort = new HttpClient();
			CommonServerBridge.setServerCertificateCheckPolicy("https://localhost/api", defaultPort);
			assertEquals(443, defaultPort.getHostConfiguration().getPort());
		} finally {
			System.clearProperty(BaseClient.TIBCO_STATSVCS_SSL_ALLOW_ANY_CERTIFICATE);
		}
	}
}
