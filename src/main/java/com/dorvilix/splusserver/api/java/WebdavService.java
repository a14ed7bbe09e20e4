/*
 * Chooses, once per instance, between a local file system implementation and a remote
 * WebdavClient, and forwards every WebdavApiClient call to that delegate. The choice depends only
 * on whether the root URL starts with the local service's file prefix. A file URL selects
 * WebdavLocalFileService, which keeps the URL; any other value yields a WebdavClient that is not
 * given the URL. The delegate is stored in one field and never replaced. Only removeProperties
 * adds its own exception handling; the other methods pass results and exceptions straight through.
 */
package com.dorvilix.splusserver.api.java;

import com.dorvilix.splusserver.api.interfaces.WebdavApiClient;
import com.dorvilix.splusserver.api.java.webdav.local.WebdavLocalFileService;
import com.dorvilix.splusserver.exception.NotAuthenticatedException;
import com.dorvilix.splusserver.exception.ServerNotRespondingException;
import com.dorvilix.splusserver.exception.api.ApiException;
import com.dorvilix.splusserver.exception.api.ServerCreationException;
import com.dorvilix.webdavaccess.client.WebdavClient;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * WebdavService serves as a facade for calling Webdav related functionality
 *
 */
public class WebdavService implements WebdavApiClient {
	/**
	 * Set by whichever constructor runs and never reassigned, so it is non-null on any instance
	 * whose construction completed.
	 */
	private WebdavApiClient client;

	/**
	 * Creates a new WebdavService for the specified root URL; a "file:/" URL
	 * is served from the local file system
	 * 
	 * @param rootUrl
	 * @throws ApiException
	 * @throws ServerNotRespondingException 
	 */

	public WebdavService(String rootUrl) throws ApiException,
			ServerNotRespondingException {
		if (rootUrl != null && rootUrl.startsWith(WebdavLocalFileService.FILE_PREFIX))
			client = new WebdavLocalFileService(rootUrl);
		else 
			client = new WebdavClient();

	}

	/**
	 * Creates a new WebdavService for the specified root URL, using the given
	 * username and password for a remote Webdav server
	 * 
	 * @param rootUrl
	 * @param userName
	 * @param password
	 * @throws ServerCreationException
	 * @throws NotAuthenticatedException
	 */
	public WebdavService(String rootUrl, String userName, String password) throws ServerCreationException, NotAuthenticatedException {
		// The same prefix test as the other constructor; here the credentials reach only the
		// remote client, and the local service is built from the URL alone.
		if (rootUrl != null && rootUrl.startsWith(WebdavLocalFileService.FILE_PREFIX))
			client = new WebdavLocalFileService(rootUrl);
		else {
			// Any exception thrown while building the remote client is rethrown as
			// ServerCreationException, keeping the original as its cause.
			try {
				client = new WebdavClient(userName, password);
			} catch (Exception e) {
				throw new ServerCreationException(e);
			}
		}
	}

	/**
	 * Looks the logger up on every call rather than caching it; subclasses may override it.
	 */
	protected Log getLogger() {
		return LogFactory.getLog(WebdavService.class);
	}

	/**
	 * Accessor used by the forwarding methods; downloadFile reads the field directly, with the
	 * same effect.
	 */
	private WebdavApiClient getClient() {
		return client;
	}


	@Override
	public boolean downloadFile(String url, String filepath) throws ApiException {
		return client.downloadFile(url, filepath);
	}

	@Override
	public boolean uploadFile(String url, String filepath) throws ApiException {
		return getClient().uploadFile(url, filepath);
	}

	@Override
	public String[] getFolderContents(String url) throws ApiException {
		return getClient().getFolderContents(url);
	}

	@Override
	public boolean copy(String url, String destination, boolean overwrite) throws ApiException {
		return getClient().copy(url, destination, overwrite);
	}

	@Override
	public boolean createFolder(String url) throws ApiException {
		return getClient().createFolder(url);
	}

	@Override
	public boolean move(String url, String destination, boolean overwrite) throws ApiException {
		return getClient().move(url, destination, overwrite);
	}

	@Override
	public boolean delete(String url) throws ApiException {
		return getClient().delete(url);
	}

	@Override
	public boolean exists(String url) throws ApiException {
		return getClient().exists(url);
	}

	@Override
	public boolean isFolder(String url) throws ApiException {
		return getClient().isFolder(url);
	}

	@Override
	public boolean setProperties(String url, String[] propNames, String[] propValues) throws ApiException {
		return getClient().setProperties(url, propNames, propValues);
	}

	@Override
	public String[] getProperties(String url, String[] propNames) throws ApiException {
		return getClient().getProperties(url, propNames);
	}

	@Override
	public String[] getPropertyNames(String url) throws ApiException {
		return getClient().getPropertyNames(url);
	}

	@Override
	public boolean removeProperties(String url, String[] propNames) throws ApiException {
		// Unlike the other forwarding methods, this one catches any Throwable, including Errors
		// and ApiException itself, and rethrows it wrapped in a new ApiException labelled
		// "removeProperties".
		try {
			return getClient().removeProperties(url, propNames);
		} catch (Throwable ex) {
			throw new ApiException("removeProperties", ex);
		}
	}


}
