/*
 * Stand-in for the WebDAV client of another product, which can't be had here. It implements the
 * library's WebdavApiClient over sardine: every method takes full http(s) URLs for the remote
 * side and hands the work to sardine; failures become ApiException.
 */
package com.dorvilix.webdavaccess.client;

import com.dorvilix.splusserver.api.interfaces.WebdavApiClient;
import com.dorvilix.splusserver.exception.api.ApiException;

import com.github.sardine.DavResource;
import com.github.sardine.Sardine;
import com.github.sardine.SardineFactory;
import com.github.sardine.impl.SardineException;
import com.github.sardine.util.SardineUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.commons.io.FileUtils;

public class WebdavClient implements WebdavApiClient {

	private final Sardine sardine;

	public WebdavClient() {
		sardine = SardineFactory.begin();
	}

	public WebdavClient(String userName, String password) {
		sardine = SardineFactory.begin(userName, password);
	}

	private interface Call<T> {
		T run() throws IOException;
	}

	private static <T> T call(String what, Call<T> call) throws ApiException {
		try {
			return call.run();
		} catch (IOException | RuntimeException e) {
			throw new ApiException(what + " failed: " + e.getMessage(), e);
		}
	}

	private static QName property(String name) {
		return SardineUtil.createQNameWithCustomNamespace(name);
	}

	private DavResource resource(String url) throws IOException {
		List<DavResource> found = sardine.list(url, 0);
		return found.get(0);
	}

	@Override
	public boolean downloadFile(String remotePath, String destination) throws ApiException {
		return call("downloadFile", () -> {
			try (InputStream in = sardine.get(remotePath)) {
				FileUtils.copyInputStreamToFile(in, new File(destination));
			}
			return true;
		});
	}

	@Override
	public boolean uploadFile(String uploadFile, String destination) throws ApiException {
		return call("uploadFile", () -> {
			sardine.put(destination, FileUtils.readFileToByteArray(new File(uploadFile)));
			return true;
		});
	}

	@Override
	public String[] getFolderContents(String folder) throws ApiException {
		return call("getFolderContents", () -> {
			List<DavResource> resources = sardine.list(folder, 1);
			List<String> names = new ArrayList<String>();
			// The first resource of the listing is the folder itself.
			for (DavResource resource : resources.subList(1, resources.size())) {
				names.add(resource.getName());
			}
			return names.toArray(new String[names.size()]);
		});
	}

	@Override
	public boolean copy(String source, String destination, boolean overwrite) throws ApiException {
		return call("copy", () -> {
			sardine.copy(source, destination, overwrite);
			return true;
		});
	}

	@Override
	public boolean createFolder(String folder) throws ApiException {
		return call("createFolder", () -> {
			sardine.createDirectory(folder);
			return true;
		});
	}

	@Override
	public boolean move(String source, String destination, boolean overwrite) throws ApiException {
		return call("move", () -> {
			sardine.move(source, destination, overwrite);
			return true;
		});
	}

	@Override
	public boolean delete(String file) throws ApiException {
		return call("delete", () -> {
			sardine.delete(file);
			return true;
		});
	}

	@Override
	public boolean exists(String file) throws ApiException {
		// Not sardine.exists: its HEAD is a GET, which WebDAV leaves undefined for folders (mod_dav
		// answers 404). PROPFIND finds files and folders alike.
		return call("exists", () -> {
			try {
				resource(file);
				return true;
			} catch (SardineException e) {
				if (e.getStatusCode() == 404)
					return false;
				throw e;
			}
		});
	}

	@Override
	public boolean isFolder(String path) throws ApiException {
		return call("isFolder", () -> resource(path).isDirectory());
	}

	@Override
	public boolean setProperties(String resource, String[] properties, String[] values) throws ApiException {
		return call("setProperties", () -> {
			Map<QName, String> set = new HashMap<QName, String>();
			for (int i = 0; i < properties.length; i++) {
				set.put(property(properties[i]), values[i]);
			}
			sardine.patch(resource, set);
			return true;
		});
	}

	@Override
	public String[] getProperties(String resource, String[] properties) throws ApiException {
		return call("getProperties", () -> {
			// All properties the resource has: asking for named ones, sardine gives "" for those it lacks.
			Map<QName, String> found = resource(resource).getCustomPropsNS();
			String[] values = new String[properties.length];
			for (int i = 0; i < properties.length; i++) {
				values[i] = found.get(property(properties[i]));
			}
			return values;
		});
	}

	@Override
	public String[] getPropertyNames(String resource) throws ApiException {
		return call("getPropertyNames", () -> {
			List<String> names = new ArrayList<String>();
			for (QName name : resource(resource).getCustomPropsNS().keySet()) {
				if (SardineUtil.CUSTOM_NAMESPACE_URI.equals(name.getNamespaceURI())) {
					names.add(name.getLocalPart());
				}
			}
			return names.toArray(new String[names.size()]);
		});
	}

	@Override
	public boolean removeProperties(String resource, String[] properties) throws ApiException {
		return call("removeProperties", () -> {
			List<QName> remove = new ArrayList<QName>();
			for (String name : Arrays.asList(properties)) {
				remove.add(property(name));
			}
			sardine.patch(resource, new HashMap<QName, String>(), remove);
			return true;
		});
	}
}
