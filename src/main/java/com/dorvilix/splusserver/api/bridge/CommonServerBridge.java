package com.dorvilix.splusserver.api.bridge;

import com.dorvilix.splusserver.api.Constants;
import com.dorvilix.splusserver.api.bridge.certificates.EasySSLProtocolSocketFactory;
import com.dorvilix.splusserver.api.interfaces.BaseClient;
import com.dorvilix.splusserver.binary.BinarySerializationProtocol;
import com.dorvilix.splusserver.domain.Authentication;
import com.dorvilix.splusserver.domain.binary.SerializationType;
import com.dorvilix.splusserver.domain.job.JobStartup;
import com.dorvilix.splusserver.exception.JobDoesNotExistException;
import com.dorvilix.splusserver.exception.NotAuthenticatedException;
import com.dorvilix.splusserver.exception.ServerNotRespondingException;
import com.dorvilix.splusserver.exception.api.BridgeException;
import com.dorvilix.splusserver.util.UrlUtil;
import com.dorvilix.splusserver.xml.XmlUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.InputStreamRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;

public abstract class CommonServerBridge implements ICommonServerBridge {

    private static final long serialVersionUID = -5456737830064448737L;

    private static final int SOCKET_TIMEOUT_MS = 60000;

    private static final int CONNECTION_TIMEOUT_MS = 60000;

    private static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded";

    private String mServiceUrl = null;

    private String mUserName = null;

    private String mPassword = null;

    private String mSessionId = null;

    private final HttpClient httpClient;

    public CommonServerBridge() {
        final HttpConnectionManager mgr = new SimpleHttpConnectionManager();

        HttpConnectionManagerParams params = new HttpConnectionManagerParams();
        params.setSoTimeout(SOCKET_TIMEOUT_MS);
        params.setConnectionTimeout(CONNECTION_TIMEOUT_MS);

        mgr.setParams(params);
        httpClient = new HttpClient(mgr);
    }

    @Override
    public byte[] getJobDetails(final String jobId, final AtomicReference<String> contentTypeRef, final boolean acceptsBinaryResult)
        throws BridgeException, JobDoesNotExistException, NotAuthenticatedException {

        String url = getServiceUrl() + Constants.RESTFUL_JOBS_SERVICE_PATH + "/" + jobId;

        return readUrlResultBytes(url, true, contentTypeRef, acceptsBinaryResult);
    }

    @Override
    public byte[] receiveBinaryObject(final String jobId, final SerializationType serializationType, final String objectId,
        final AtomicReference<String> contentTypeRef) throws BridgeException, JobDoesNotExistException, NotAuthenticatedException {

        String url = getServiceUrl() + Constants.RESTFUL_JOBS_SERVICE_PATH + "/" + jobId + "/sent/" + serializationType + "/" + objectId;

        return readUrlResultBytes(url, true, contentTypeRef);
    }

    @Override
    public String getConfigurationInfo() throws IllegalStateException {

        String url = getServiceUrl() + Constants.PUBLIC_SERVICE_PATH + Constants.SERVER_CONFIGURATION;

        try {
            return readUrlResult(url);
        } catch (final NotAuthenticatedException e) {
            throw new IllegalStateException(e);
        }
    }
    @Override
    public String getPassword() {
        return this.mPassword;
    }

    @Override
    public void setPassword(final String password) {
        this.mPassword = password;
    }

    @Override
    public String getUserName() {
        return this.mUserName;
    }

    @Override
    public void setUserName(final String userName) {
        this.mUserName = userName;
    }

    @Override
    public String getSessionId() {
        return this.mSessionId;
    }

    @Override
    public void setSessionId(final String sessionId) {
        this.mSessionId = sessionId;
    }

    @Override
    public String startSession() throws NotAuthenticatedException {

        final String url = getServiceUrl() + Constants.RESTFUL_SESSIONS_SERVICE_PATH;

        return readUrlResult(url, "<value/>");
    }

    @Override
    public String stopSession(final String sessionToken) throws NotAuthenticatedException {

        final StringBuilder builder = new StringBuilder(100);
        builder.append(getServiceUrl());
        builder.append(Constants.RESTFUL_SESSIONS_SERVICE_PATH);
        builder.append("/");
        builder.append(sessionToken);

        return readUrlResult(builder.toString(), false);
    }
    @Override
    public String getExtendedServerInfo() throws BridgeException, NotAuthenticatedException {

        final String url = getServiceUrl() + Constants.ADMIN_SERVICE_PATH + Constants.EXTENDED_SERVER_INFO;

        return readUrlResult(url);
    }

    /**
     * Returns service specific sub-path of service URL.
     * 
     * @return Service specific sub-path.
     */
    protected abstract String getServiceSpecificPath();

    @Override
    public String acknowledgeNotification(final String notification) throws BridgeException, NotAuthenticatedException {

        final StringBuilder builder = new StringBuilder(100);
        builder.append(getServiceUrl());
        builder.append(getServiceSpecificPath());
        builder.append(Constants.ACKNOWLEDGE_NOTIFICATION);
        builder.append("?");
        builder.append(Constants.NOTIFICATION_MESSAGE);
        builder.append("=");
        builder.append(UrlUtil.escapeUrl(notification));
        
        return readUrlResult(builder.toString());
    }

    /**
     * Uses the currently set credentials to validate user credentials with the server.
     * 
     * @return true if successfully validated.
     * @throws NotAuthenticatedException if the user credentials are invalid.
     */
    @Override
    public Boolean validateUserCredentials() throws BridgeException, NotAuthenticatedException {

        final String url = getServiceUrl() + "/api/v8/authentication/" + "validateUserCredentials";
        // The credentials go in a form body, so the password stays out of the URL.
        final String body = "j_username=" + UrlUtil.escapeUrl(mUserName) + "&j_password=" + UrlUtil.escapeUrl(mPassword);

        final String stringResult = readUrlResult(url, new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)), true, FORM_CONTENT_TYPE);

        return checkValidation(stringResult);
    }

    /**
     * Uses the provided credentials to validate user credentials with the server.
     * 
     * @return true if successfully validated.
     */
    @Override
    public Boolean validateUserCredentials(final String userName, final String password) throws BridgeException {

        Boolean result = Boolean.FALSE;

        try {
            final String url = getServiceUrl() + "/api/v8/authentication/" + "validateUserCredentials";
            final String body = "j_username=" + UrlUtil.escapeUrl(userName) + "&j_password=" + UrlUtil.escapeUrl(password);

            final String stringResult = readUrlResult(url, new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)), true, FORM_CONTENT_TYPE);

            result = checkValidation(stringResult);
        } catch (final NotAuthenticatedException e) {
        }

        return result;
    }

    Boolean checkValidation(final String xml) {
        Boolean result = Boolean.FALSE;

        try {
            Authentication auth = XmlUtil.unmarshal(Authentication.class, xml);
            result = auth.getStatus();
        } catch (final Throwable t) {
            throw new IllegalStateException("Exception deserialize authentication response", t);
        }

        return result;
    }

    @Override
    public String[] getUserRoles() throws BridgeException {
        return new String[0];
    }

    @Override
    public String getServiceUrl() {
        return this.mServiceUrl;
    }

    @Override
    public void setServiceUrl(String serviceUrl) {
        if (serviceUrl.endsWith("/")) {
            serviceUrl = serviceUrl.substring(0, serviceUrl.length() - 1);
        }

        this.mServiceUrl = serviceUrl;

        setServerCertificateCheckPolicy(serviceUrl, this.httpClient);
    }

    public static void setServerCertificateCheckPolicy(String serviceUrl, final HttpClient httpClient) {
        String allowAnyCertValue = System.getProperty(BaseClient.TIBCO_STATSVCS_SSL_ALLOW_ANY_CERTIFICATE, "false");
        boolean allowAnyCert = Boolean.parseBoolean(allowAnyCertValue);

        if (allowAnyCert) {
            try {
                URL url = new URL(serviceUrl);
                if (url.getProtocol().equalsIgnoreCase("https")) {
                    // A URL without a port has -1 here; the protocol takes the https default port instead.
                    final int port = (url.getPort() == -1) ? url.getDefaultPort() : url.getPort();
                    httpClient.getHostConfiguration().setHost(url.getHost(), port,
                        new Protocol("https", new EasySSLProtocolSocketFactory(), port));
                    serviceUrl = url.getPath();
                    Protocol.registerProtocol("https", new Protocol("https", new EasySSLProtocolSocketFactory(), port));
                }
            } catch (final Exception e) {
                throw new IllegalStateException("Unable to configure SSL for this URL", e);
            }
        }
    }

    /**
     * @return Concrete logger.
     */
    protected abstract Log getLogger();

    /**
     * Pings the server.
     * 
     * @return true if server is alive and responding.
     * @throws ServerNotRespondingException if server is not responding.
     */
    protected Boolean ping() throws ServerNotRespondingException {

        Boolean result = Boolean.TRUE;

        try {
            final String url = getServiceUrl() + Constants.PUBLIC_SERVICE_PATH + Constants.PING;

            result = Boolean.parseBoolean(readUrlResult(url));

        } catch (final NotAuthenticatedException e) {
        }

        return result;
    }

    /**
     * Invokes HTTP GET method on server.
     * 
     * @return The response from server.
     */
    protected String readUrlResult(final String url) throws NotAuthenticatedException {
        return readUrlResult(url, true);
    }

    /**
     * Invokes either HTTP GET or DELETE method on server.
     * 
     * @param getOrDelete Method selector - GET if true, DELETE if false.
     * @return The response from server.
     */
    protected String readUrlResult(final String url, final boolean getOrDelete) throws NotAuthenticatedException {
        
        return UrlUtil.toStringInUtf8(readUrlResultBytes(url, getOrDelete));
    }

    /**
     * Invokes either HTTP GET or DELETE method on server and returns service result as bytes instead of String. This is useful if complex
     * structures or binary data are being returned. This method is used to invoke Job APIs as a binary structure could be returned there.
     * 
     * @param url URL to invoke.
     * @param getOrDelete Method selector - GET if true, DELETE if false.
     * @param contentTypeRef content-type of the resulting operation.
     * @return Byte array with service response.
     * @throws NotAuthenticatedException if the server cannot authenticate the request.
     */
    protected byte[] readUrlResultBytes(final String url, final boolean getOrDelete, final AtomicReference<String> contentTypeRef)
        throws NotAuthenticatedException {
        return readUrlResultBytes(url, getOrDelete, contentTypeRef, true);
    }

    /**
     * Invokes either HTTP GET or DELETE method on server and returns service result as bytes instead of String. This is useful if complex
     * structures or binary data are being returned. This method is used to invoke Job APIs as a binary structure could be returned there.
     * 
     * @param url URL to invoke.
     * @param getOrDelete Method selector - GET if true, DELETE if false.
     * @param contentTypeRef content-type of the resulting operation.
     * @param acceptsBinaryResult parameter that indicates whether returned result can be a binary serialized result.
     * @return Byte array with service response.
     * @throws NotAuthenticatedException if the server cannot authenticate the request.
     */
    protected byte[] readUrlResultBytes(final String url, final boolean getOrDelete, final AtomicReference<String> contentTypeRef,
        final boolean acceptsBinaryResult) throws NotAuthenticatedException {
        setUsernamePasswordCredentials();

        final HttpMethod method = (getOrDelete) ? new GetMethod(url) : new DeleteMethod(url);
        return invokeMethodAndReturnResult(method, contentTypeRef, acceptsBinaryResult);
    }

    protected byte[] readUrlResultBytes(final String url, final boolean getOrDelete) throws NotAuthenticatedException {
        return readUrlResultBytes(url, getOrDelete, null);
    }

    /**
     * Invokes specified HTTP method on server.
     * 
     * @param method GET, PUT, POST, DELETE selector.
     * @return The response from server.
     */
    protected byte[] invokeMethodAndReturnResult(final HttpMethod method, final AtomicReference<String> resultContentType,
        final boolean acceptsBinaryResult) throws NotAuthenticatedException {

        byte[] result = null;
        int responseCode = HttpURLConnection.HTTP_OK;

        try {
            synchronized (this.httpClient) {
                if (acceptsBinaryResult) {
                    // Add the 'Accept' header to indicate that the client
                    // can accept binary results.
                    Header acceptHeader = method.getRequestHeader("Accept");

                    if (acceptHeader == null) {
                        method.addRequestHeader("Accept", BinarySerializationProtocol.CONTENT_TYPE);
                    } else {
                        acceptHeader.setValue(acceptHeader.getValue() + "," + BinarySerializationProtocol.CONTENT_TYPE);
                    }
                }

                responseCode = this.httpClient.executeMethod(method);

                final Header[] responseHeaders = method.getResponseHeaders("Content-Type");
                if (resultContentType != null) {
                    resultContentType.set((responseHeaders != null && responseHeaders.length > 0) ? responseHeaders[0].getValue() : null);
                }
                result = method.getResponseBody();
            }
        } catch (final Exception e) {
            throw new BridgeException(e.getMessage());
        } finally {
            method.releaseConnection();
        }

        if ((responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) || (responseCode == HttpURLConnection.HTTP_FORBIDDEN)) {
            throw new NotAuthenticatedException("Server is unable to authenticate the request");
        }
        if (responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
            throw new IllegalStateException("Server encountered internal error while processing the request");
        }

        return result;
    }

    /**
     * Invokes HTTP POST method on server.
     * 
     * @param url URL to invoke.
     * @param body Data body as XML data.
     * @return The response from server.
     */
    protected String readUrlResult(final String url, final String body) throws NotAuthenticatedException {
        return readUrlResult(url, body, true);
    }

    /**
     * Invokes HTTP PUT or POST method.
     * 
     * @param url URL to invoke.
     * @param body Data body as XML data.
     * @param postOrPut Method selector - POST if true, PUT if false.
     * @return The response from server.
     */
    protected String readUrlResult(final String url, final String body, final boolean postOrPut) throws NotAuthenticatedException {

        if (StringUtils.isEmpty(body)) {
            return readUrlResult(url);
        }

        ByteArrayInputStream isBody = null;

        try {
            isBody = new ByteArrayInputStream(body.getBytes("UTF-8"));
        } catch (final UnsupportedEncodingException e) {
            throw new BridgeException("Unable to create an input stream from data set", e);
        }

        return readUrlResult(url, isBody, postOrPut);
    }

    protected String readUrlResult(final String url, final InputStream body, final boolean postOrPut) throws NotAuthenticatedException {
        return readUrlResult(url, body, postOrPut, null);
    }

    protected String readUrlResult(final String url, final InputStream body, final boolean postOrPut, final String contentType)
        throws NotAuthenticatedException {
        return UrlUtil.toStringInUtf8(readUrlResultBytes(url, body, postOrPut, contentType));
    }

    /**
     * Invokes url and returns contents as bytes.
     * 
     * @param url URL to invoke.
     * @param body Data body as InputStream.
     * @param postOrPut Method selector - POST if true, PUT if false.
     * @param contentType Optional parameter that indicates the MIME type of the request body; null if not provided.
     * @param contentTypeRef Optional output parameter for content type of result.
     * @return URL contents as bytes or null if empty file.
     * @throws NotAuthenticatedException if server returns authentication failure.
     */
    protected byte[] readUrlResultBytes(final String url, final InputStream body, final boolean postOrPut, final String contentType,
        final AtomicReference<String> contentTypeRef) throws NotAuthenticatedException {
        setUsernamePasswordCredentials();
        final EntityEnclosingMethod entityEnclosingMethod = (postOrPut) ? new PostMethod(url) : new PutMethod(url);
        entityEnclosingMethod.setRequestEntity(new InputStreamRequestEntity(body, contentType));
        return invokeMethodAndReturnResult(entityEnclosingMethod, contentTypeRef, true);
    }

    protected byte[] readUrlResultBytes(final String url, final InputStream body, final boolean postOrPut,
            final String contentType) throws NotAuthenticatedException {
        return readUrlResultBytes(url, body, postOrPut, contentType, null);
    }

    private void setUsernamePasswordCredentials() {
        if (mUserName != null && mPassword != null) {
            final HttpState state = this.httpClient.getState();

            final Credentials credentials = new UsernamePasswordCredentials(mUserName, mPassword);
            state.setCredentials(AuthScope.ANY, credentials);
            this.httpClient.getParams().setAuthenticationPreemptive(true);
        }
    }

    protected String constructJobStartupQueryString(final JobStartup jobStartup) {
        Map<String, String> requestParameterMap = jobStartup.getRequestParameterMap();
        StringBuilder startupParameters = new StringBuilder();
        for (Map.Entry<String, String> entry : requestParameterMap.entrySet()) {
            startupParameters.append("&")
                .append(entry.getKey()).append("=").append(entry.getValue());
        }
        return startupParameters.toString();
    }
}
