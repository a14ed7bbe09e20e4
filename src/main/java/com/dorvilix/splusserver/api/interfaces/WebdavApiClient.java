package com.dorvilix.splusserver.api.interfaces;

import com.dorvilix.splusserver.exception.api.ApiException;

/**
 * Client for accessing the webdav interface of the respective client in order to manipulate any of the files
 * available for the respective client.
 *
 * <br/><br/>Example:
 * <br/>WebdavApiClient w; w.downloadFile("test/file.splusd", "samples/test.splusd")
 */
public interface WebdavApiClient {

    /**
     * Download a file from the webdav service.
     *
     * <pre>{@code
     *  downloadFile("folder/myfile.txt", "c:/directory/workfile.txt");
     * }</pre>
     *
     * @param remotePath   server path/name from where the file is downloaded
     * @param destination  local path/name on client where file is stored
     * @throws com.dorvilix.splusserver.exception.api.ApiException if there was an error during the webdav download
     */
    boolean downloadFile(String remotePath, String destination) throws ApiException;

    /***
     *  Upload a file to the webdav service.
     *
     * <pre>{@code
     *  uploadFile("c:/samples/file.txt", "/destination/file.txt");
     * }</pre>
     *
     * @param uploadFile         local path/name of the file to be uploaded
     * @param destination        destination path/name on the remote server to store the content of the uploaded file on
     *
     * @throws ApiException if there was an error during the webdav upload
     */
    boolean uploadFile(String uploadFile, String destination) throws ApiException;

    /***
     *  Get all the files contained in the specified directory.
     *
     * <pre>{@code
     *  getFolderContents("/destination/path/");
     * }</pre>
     *
     * @param folder  path of the folder for which to return the content list
     * @return an {@code String[]} containing all the files from the specified folder
     *
     * @throws ApiException if there was an error during the folder listing
     */
    String[] getFolderContents(String folder) throws ApiException;

    /***
     * Copy a file or folder to a new location.
     *
     * <pre>{@code
     *  copy("/destination/path/copy1", "/destination/path/copy1b", true);
     * }</pre>
     *
     * @param source          webdav source path of the resource to copy
     * @param destination     webdav path to copy the resource to
     * @param overwrite       specifies if destination should be overwritten (if exists)
     *
     * @throws ApiException if there was an error during the copy
     */
    boolean copy(String source, String destination, boolean overwrite) throws ApiException;

    /**
     * Create a new folder within the webdav service.
     *
     * <pre>{@code
     *  createFolder("/samples/folder");
     * }</pre>
     *
     * @param folder           path/name on the remote server of the folder to create
     *
     * @throws ApiException if there was an error during the folder creation.
     */
    boolean createFolder(String folder) throws ApiException;

    /**
     * Moves a file/folder from one location to another.
     *
     * <pre>{@code
     *  move("/destination/path/copy", "/destination/path/moved", true);
     * }</pre>
     *
     * @param source     root path/name of the file/folder to move
     * @param destination root destination path/name for the file/folder
     * @param overwrite  specifies if resource should be overwritten (if exists) at the destination
     * @throws ApiException if there is an error during the move operation
     */
    boolean move(String source, String destination, boolean overwrite) throws ApiException;

    /**
     * Delete a file from the server.
     *
     * @param file - The file to delete.
     * @throws ApiException if there was an error with the server, see the exception.
     */
    boolean delete(String file) throws ApiException;

    /**
     * Check if a file or folder exists at the specified path.
     *
     * <pre>{@code
     *  exists("/samples/file.txt");
     * }</pre>
     *
     * @param file  file path to check for
     *
     * @throws ApiException if there was an error during the exists operation
     */
    boolean exists(String file) throws ApiException;

    /**
     * Checks if the specified path is a folder.
     *
     * <pre>{@code
     *  isFolder("/samples/file.txt");
     * }</pre>
     *
     * @param path remote path to check
     * @throws ApiException if a problem occurred during the operation
     */
    boolean isFolder(String path) throws ApiException;

    /**
     * Method to set the specified properties on the resource at the given path.
     *
     * <pre>{@code
     *  String[] properties = new String[] { "description1", "description2", "description3" };
     *  String[] values = new String[] {"This is the first property", "This is the second property", "This is the third property"};
     *  setProperties("/samples/file.txt", properties, values);
     * }</pre>
     *
     * @param resource    path the resource on which to change the properties
     * @param properties  array of properties to be set
     * @param values      array of values to be stored for the respective property
     * @return status indicating if the request succeeded
     *
     * @throws ApiException if a problem occurred during the operation
     */
    boolean setProperties(String resource, String[] properties, String values[]) throws ApiException;

    /**
     * Method to get the specified properties from the resource at the given path.
     *
     * <pre>{@code
     *  String[] properties = new String[] { "description1", "description2", "description3" };
     *  getProperties("/samples/file.txt", properties);
     * }</pre>
     *
     * @param resource    path the resource from which to retrieve the properties
     * @param properties  array of properties to be retrieved
     * @return array of the property values, respectively for the originally specified properties
     *
     * @throws ApiException if a problem occurred during the operation
     */
    String[] getProperties(String resource, String[] properties) throws ApiException;

    /**
     * Method to get the properties' names for the resource at the given path.
     *
     * <pre>{@code
     *  getPropertyNames("test.txt");
     * }</pre>
     *
     * @param resource    resource for which we want to return the property names
     * @return array of the property names stored for the given resource
     *
     * @throws ApiException if a problem occurred during the operation
     */
    String[] getPropertyNames(String resource) throws ApiException;

    /**
     * Method to remove the specified properties from the resource at the given path.
     *
     * <pre>{@code
     *  String[] properties = new String[] { "description1", "description2", "description3" };
     *  removeProperties("/samples/file.txt", properties);
     * }</pre>
     *
     * @param resource    path the resource from which to remove the properties
     * @param properties  array of properties to be removed
     * @return status indicating if the request succeeded
     *
     * @throws ApiException if a problem occurred during the operation
     */
    boolean removeProperties(String resource, String[] properties) throws ApiException;
}
