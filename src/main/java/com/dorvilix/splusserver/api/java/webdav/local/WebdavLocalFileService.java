/*
 * Carries out the WebDAV client operations on the local file system. Each URL argument goes
 * through constructFileFromUrl to become a java.io.File, and each operation maps onto a File
 * method or a Commons IO copy. Copy failures and unmet overwrite conditions come back as false
 * rather than as ApiException. The property methods return fixed null or false values, and the
 * stored root URL and credentials are not read by any method here.
 */
package com.dorvilix.splusserver.api.java.webdav.local;

import com.dorvilix.splusserver.api.interfaces.WebdavApiClient;
import com.dorvilix.splusserver.exception.api.ApiException;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.io.FileUtils;

public class WebdavLocalFileService implements WebdavApiClient {
	public static final String FILE_PREFIX="file:/";
	private String rootUrl;
    private String username;
    private String password;
    
    public WebdavLocalFileService(String rootUrl, String username,
			String password) {
		super();
		this.rootUrl = rootUrl;
		this.username = username;
		this.password = password;
	}
    
    public WebdavLocalFileService(String rootUrl) {
		super();
		this.rootUrl = rootUrl;
	}

	@Override
	public boolean copy(String url, String destination, boolean overwrite)
			throws ApiException {
		try {
			// The destination is treated as a plain path, while the source must be a file URL. An
			// IOException during the copy is turned into false.
			File destFile = new File(destination);
			if (!overwrite && destFile.exists())
		    	return false;
			FileUtils.copyFile(constructFileFromUrl(url), destFile);
		    return true;
		} catch (IOException e) {
	    	return false;
		}

	}

	@Override
	public boolean createFolder(String url) throws ApiException {
		// mkdirs also creates missing parent folders, and it returns false when the folder already
		// exists.
		return constructFileFromUrl(url).mkdirs();
	}
	
	/**
	 * Accepts only URLs starting with FILE_PREFIX; for example "file:/tmp/a.txt" becomes
	 * /tmp/a.txt. Other URLs, and ones the URI parser rejects, throw IllegalArgumentException
	 * rather than ApiException, and a null url throws NullPointerException.
	 */
	protected File constructFileFromUrl(String url) {
		if (url.startsWith(FILE_PREFIX))
			try {
				return new File(new URI(url));
			} catch (URISyntaxException e) {
				throw new IllegalArgumentException("Not a valid URL: " + url, e);
			}
		throw new IllegalArgumentException("Not a file URL: " + url);
	}

	@Override
	public boolean delete(String url) throws ApiException {
		// File.delete returns false for a missing file and for a non-empty directory.
		return constructFileFromUrl(url).delete();
	}

	@Override
	public boolean downloadFile(String url, String filepath)
			throws ApiException {
		try {
			FileUtils.copyFile(constructFileFromUrl(url),new File(filepath));
	    	return true;
	    } catch (IOException e) {
	    	return false;
		}
	}

	@Override
	public boolean exists(String url) throws ApiException {
		return constructFileFromUrl(url).exists();
	}

	@Override
	public String[] getFolderContents(String url) throws ApiException {
		// File.list returns null when the path is not a directory or cannot be read.
		return constructFileFromUrl(url).list();
	}

	@Override
	public String[] getProperties(String url, String[] propNames)
			throws ApiException {
		return null;
	}

	@Override
	public String[] getPropertyNames(String url) throws ApiException {
		return null;
	}

	@Override
	public boolean isFolder(String url) throws ApiException {
		return constructFileFromUrl(url).isDirectory();
	}

	@Override
	public boolean move(String url, String destination, boolean overwrite)
			throws ApiException {
		// When overwrite is set, an existing destination is deleted first without checking whether
		// that succeeded; the result comes solely from renameTo.
		File destFile = constructFileFromUrl(destination);
		if (destFile.exists()) {
			if (!overwrite)
				return false;
			destFile.delete();
		} 
		
		return constructFileFromUrl(url).renameTo(destFile);
	}

	@Override
	public boolean removeProperties(String url, String[] propNames)
			throws ApiException {
		return false;
	}

	@Override
	public boolean setProperties(String url, String[] propNames,
			String[] propValues) throws ApiException {
		return false;
	}

	@Override
	public boolean uploadFile(String url, String filepath)
			throws ApiException {
		try {
			FileUtils.copyFile(new File(filepath), constructFileFromUrl(url));
	    	return true;
	    } catch (IOException e) {
	    	return false;
		}
	}

}
