/*
 * Sends S-PLUS expression evaluation requests to the server's expression service over HTTP. Each
 * constructor sets the service URL and pings the server; it then checks any supplied credentials.
 * The eval overloads build a query URL from the command, the notification request and the job
 * startup parameters. They then use the inherited request helpers: a GET when there is no input,
 * an XML POST for a data request, or a binary POST whose response bytes and content type go back
 * to the caller.
 */
package com.dorvilix.splusserver.api.bridge;

import com.dorvilix.splusserver.api.Constants;
import com.dorvilix.splusserver.binary.BinaryRequestSerializer;
import com.dorvilix.splusserver.binary.BinarySerializationProtocol;
import com.dorvilix.splusserver.domain.SplusDataRequest;
import com.dorvilix.splusserver.domain.binary.BinaryDataRequest;
import com.dorvilix.splusserver.domain.job.JobStartup;
import com.dorvilix.splusserver.exception.NotAuthenticatedException;
import com.dorvilix.splusserver.exception.ServerNotRespondingException;
import com.dorvilix.splusserver.exception.api.BridgeException;
import com.dorvilix.splusserver.util.UrlUtil;
import com.dorvilix.splusserver.xml.XmlUtil;

import java.io.ByteArrayInputStream;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * IExpressionServiceBridge implementation that uses URL invocation mechanism.
 */
public class ExpressionServiceBridgeUrl extends CommonServerBridge implements IExpressionServiceBridge {

    private static final long serialVersionUID = 1L;

    /**
     * Only the ping's ServerNotRespondingException stops construction here; a false ping result is
     * ignored and the instance is still created.
     */
    public ExpressionServiceBridgeUrl(final String serviceUrl) throws BridgeException, ServerNotRespondingException {
        setServiceUrl(serviceUrl);

        ping();
    }

    public ExpressionServiceBridgeUrl(final String serviceUrl, final String userName, final String password) throws BridgeException,
            NotAuthenticatedException, ServerNotRespondingException {
        setServiceUrl(serviceUrl);

        // Credentials are stored and checked only when the ping returns true. If the ping returns
        // false, the bridge is built without user name or password and no exception is thrown.
        if (ping()) {
            setUserName(userName);
            setPassword(password);

            // The stored name and password are sent as a URL-encoded form POST, and the result
            // comes from the status in the returned authentication XML.
            if (!validateUserCredentials()) {
                throw new NotAuthenticatedException("Invalid credentials");
            }
        }
    }

    @Override
    protected String getServiceSpecificPath() {
        return Constants.EXPRESSION_SERVICE_PATH;
    }

    private String serializeInputData(final SplusDataRequest inputData) throws IllegalArgumentException {
        return XmlUtil.marshal(inputData);
    }

    @Override
    public String eval(final String cmd, final JobStartup jobStartup, final String notificationRequest, final SplusDataRequest inputData)
            throws BridgeException, NotAuthenticatedException {

        // Each job startup entry is appended as "&key=value", so the parameters follow the
        // notification parameter that ends the base URL.
        final String url = getBaseRequestUrl(cmd, notificationRequest) + constructJobStartupQueryString(jobStartup);

        // A non-null request is marshalled to XML and POSTed. If that XML is empty, the helper
        // falls back to a plain GET.
        return (inputData != null) ? readUrlResult(url, serializeInputData(inputData)) : readUrlResult(url);
    }

    @Override
    public byte[] eval(final String cmd, final JobStartup jobStartup, final String notificationRequest, final BinaryDataRequest inputData,
        final AtomicReference<String> contentTypeRef) throws BridgeException, NotAuthenticatedException {

        final String url = getBaseRequestUrl(cmd, notificationRequest) + constructJobStartupQueryString(jobStartup);

        byte[] serialized = BinaryRequestSerializer.serialize(inputData);
        // The request is POSTed with the binary content type, and its Accept header also
        // advertises that type. contentTypeRef receives the response's Content-Type, or null when
        // the response has none.
        return readUrlResultBytes(url, new ByteArrayInputStream(serialized), true, BinarySerializationProtocol.CONTENT_TYPE, contentTypeRef);
    }

    /**
     * The result is the service URL, the expression path and the eval path, then
     * "?cmd=...&notification=..." with both values URL-escaped.
     */
    protected String getBaseRequestUrl(final String cmd, final String notificationRequest) {

        StringBuilder builder = new StringBuilder();
        builder.append(getServiceUrl());
        builder.append(Constants.EXPRESSION_SERVICE_PATH);
        builder.append(Constants.EVAL);
        builder.append("?");
        builder.append(Constants.CMD); builder.append("="); builder.append(UrlUtil.escapeUrl(cmd));
        builder.append("&");
        builder.append(Constants.NOTIFICATION_REQUEST); builder.append("="); builder.append(UrlUtil.escapeUrl(notificationRequest));

        return builder.toString();
    }

    @Override
    protected Log getLogger() {
        return LogFactory.getLog(ExpressionServiceBridgeUrl.class);
    }
}
