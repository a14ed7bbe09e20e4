package com.dorvilix.splusserver.util;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import java.util.Base64;

/**
 * Default authentication util class. This class is used to
 * make sure all the connection established from this class
 * use BASIC HTTP authentication
 */
public class DefaultAuthenticationUtil implements AuthenticationUtil {
	private String mUserName = null;
	private String mPassword = null;
	
	/**
	 * Constructor
	 */
	public DefaultAuthenticationUtil() {		
	}
	
	/**
	 * Constructor
	 * @param userName
	 * @param password
	 */
	public DefaultAuthenticationUtil(String userName, String password) {
		mUserName = userName;
		mPassword = password;
	}
	
	/**
	 * Method used to get URLConnection to the server, using basic
	 * HTTP authentication. In case username or password is empty, return null.
	 */
	@Override
	public URLConnection getUrlConnection(String url) throws MalformedURLException, IOException {
		URLConnection urlConnection = null;
		
		// The username and password must both be non-null and non-empty. Otherwise no connection
		// is opened and null is returned, so callers must check for null.
		if (!StringUtils.isEmpty(mUserName) && !StringUtils.isEmpty(mPassword)) { 
			URL server = new URL(url);
    		urlConnection = server.openConnection();
    		
    		//Encode password in the header of the message, with the string "Basic "
    		String userNamePassword = mUserName + ":" + mPassword;
    		// The credentials are joined as "user:password" and Base64-encoded with the platform
    		// default charset. For example, "a:b" becomes "YTpi" and the header is "Basic YTpi".
    		String encoding = Base64.getEncoder().encodeToString(userNamePassword.getBytes());
    		urlConnection.setRequestProperty("Authorization", "Basic " + encoding);
		}
		else{
			Log log = LogFactory.getLog(DefaultAuthenticationUtil.class);
			// Only whether a password is present is logged, never its value.
			log.error("Empty userName or password: " + mUserName + ", "
					+ (StringUtils.isEmpty(mPassword) ? "<empty>" : "<set>"));
		}
		return urlConnection;
	}
	
	
	/**
	 * @return the mPassword
	 */
	public String getPassword() {
		return mPassword;
	}

	/**
	 * @param password the mPassword to set
	 */
	public void setPassword(String password) {
		this.mPassword = password;
	}

	/**
	 * @return the mUserName
	 */
	public String getUserName() {
		return mUserName;
	}

	/**
	 * @param userName the mUserName to set
	 */
	public void setUserName(String userName) {
		this.mUserName = userName;
	}
}
