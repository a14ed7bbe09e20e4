package com.dorvilix.splusserver.util;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URLConnection;

/**
 * Opens connections to the server with the credentials an implementation holds.
 */
public interface AuthenticationUtil {

	URLConnection getUrlConnection(String url) throws MalformedURLException, IOException;
}
