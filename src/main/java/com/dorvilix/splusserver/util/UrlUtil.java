package com.dorvilix.splusserver.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.apache.commons.lang.StringUtils;

/**
 * URL Utility Class
 */
public class UrlUtil {
	
	private AuthenticationUtil mAuthenticationUtil = new DefaultAuthenticationUtil();
	
	/**
	 * Connects through a DefaultAuthenticationUtil without credentials, which opens no connection.
	 */
	public UrlUtil() {
	}
	
	/**
	 * Connects through the given helper, which holds the credentials.
	 */
	public UrlUtil(AuthenticationUtil authenticationUtil) {
		mAuthenticationUtil = authenticationUtil;
	}
	
	
	/**
	 * Given a URL, returns true if we can open connection to that URL
	 * 
	 * @param url
	 * @return true if open connection is supported.  
	 */
	public Boolean checkUrlConnection(String url) {
		Boolean result = Boolean.FALSE;
		// Any IOException yields FALSE instead of propagating. This includes a malformed URL,
		// which is a subclass, and an HTTP error status raised by getInputStream.
		try {
			URLConnection urlConnection = mAuthenticationUtil.getUrlConnection(url);
			if (urlConnection != null) {
				// Opening the input stream forces the request to be sent. The stream is closed
				// straight away because only reachability matters.
				InputStream i = urlConnection.getInputStream();
				result = Boolean.TRUE;
				i.close();
			}
		} catch (IOException e) {
		}
		return result;
	}
	
	public URLConnection getUrlConnection(String url) throws MalformedURLException, IOException{
		return mAuthenticationUtil.getUrlConnection(url);
	}
	
	/**
	 * Create URL object using host and path
	 * 
	 * @param host
	 * @param path
	 * @return URL built from host and path
	 * @throws MalformedURLException if host or path is empty or null, or the result is not a valid URL
	 */
	public static URL createUrlFromHostAndPath(String host, String path) throws MalformedURLException {
		// An empty or null host or path gives "", which new URL rejects with
		// MalformedURLException.
		return new URL(createUrlStringFromHostAndPath(host,path));
	}
	
	/**
	 * Create URL string using host and path
	 * 
	 * @param host
	 * @param path
	 * @return URL string if host and path are not empty or null, otherwise empty string. 
	 */
	public static String createUrlStringFromHostAndPath(String host, String path) {
		String result = "";
		if (!StringUtils.isEmpty(host) && !StringUtils.isEmpty(path)) {
			String separator = "";
			if (host.charAt(host.length() - 1) != '/') {
				separator = "/";
			}
			result = host + separator + path;
		}
		return result;
	}
	
	/**
	 * Escape the URL string using URLEncoder.encode with the UTF-8 encoding.
	 * Returns the original string if the encoding fails.
	 */
	public static String escapeUrl(String url) {

		String newUrl = url;

		try {
			// encode also turns "/" into %2F, ":" into %3A and spaces into "+". The result
			// therefore fits a single query or path component, not a whole URL.
			newUrl = URLEncoder.encode(url, "UTF-8");
		} catch (Exception ex) {
			//Shouldn't fail, set to original string
		}
		return newUrl;
	}

	/**
	 * Converts a byte array to a String using the utf-8 character encoding
	 */
	public static String toStringInUtf8(byte[] bytes) {
		try {
			return new String(bytes, "UTF-8");
		}catch(UnsupportedEncodingException e) {
			//This shouldn't ever happen , but if it does something is wrong on this server
			throw new IllegalStateException("Unable to convert to UTF-8 string", e);
		}
	}
}
