/*
 * Sends named S-PLUS function calls to the server's function service over HTTP. The constructors
 * set the service URL, ping the server, and check the credentials when the ping succeeds. Each
 * eval overload builds a URL as service URL + function path + optional "package/" + function name,
 * then the notification parameter, then the job startup parameters. The call data goes as an XML
 * POST body, as escaped query arguments on a GET, or as a binary POST body.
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
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * IFunctionServiceBridge implementation that uses URL invocation mechanism.
 */
public class FunctionServiceBridgeUrl extends CommonServerBridge implements IFunctionServiceBridge {

    private static final long serialVersionUID = 1L;

    /**
     * The ping result is ignored; only a ServerNotRespondingException prevents the instance from
     * being created.
     */
    public FunctionServiceBridgeUrl(final String serviceUrl) throws BridgeException, ServerNotRespondingException {
        setServiceUrl(serviceUrl);
        
        ping();
    }

    public FunctionServiceBridgeUrl(final String serviceUrl, final String userName, final String password) throws BridgeException,
            NotAuthenticatedException, ServerNotRespondingException {
        setServiceUrl(serviceUrl);

        // A false ping skips storing and validating the credentials, leaving a bridge with no user
        // name or password.
        if (ping()) {
            setUserName(userName);
            setPassword(password);
    
            if (!validateUserCredentials()) {
                throw new NotAuthenticatedException("Invalid credentials");
            }
        }
    }

    @Override
    protected String getServiceSpecificPath() {
        return Constants.FUNCTION_SERVICE_PATH;
    }

    @Override
    public String eval(final String functionName, final String packageName, final SplusDataRequest dataSet, 
        final JobStartup jobStartup, final String notificationRequest) throws BridgeException, NotAuthenticatedException {

        final StringBuilder builder = new StringBuilder();
        builder.append(getServiceUrl());
        builder.append(Constants.FUNCTION_SERVICE_PATH);
        // An empty or null package adds no segment. For example, package "stats" with function
        // "mean" yields ".../stats/mean?", while no package yields ".../mean?".
        builder.append(!StringUtils.isEmpty(packageName) ? (packageName + "/") : "");
        builder.append(functionName);
        builder.append("?");
        builder.append(Constants.NOTIFICATION_REQUEST); builder.append("="); builder.append(UrlUtil.escapeUrl(notificationRequest));
        builder.append(constructJobStartupQueryString(jobStartup));

        // When a data set is given, its XML is POSTed; otherwise, or if the XML is empty, the URL
        // is fetched with GET.
        return (dataSet != null) ? readUrlResult(builder.toString(), marshalDataSetToXml(dataSet)) : readUrlResult(builder.toString());
    }

    @Override
    public String eval(final String functionName, final String packageName, final Map<String, String[]> args, final JobStartup jobStartup, 
        final String notificationRequest) throws BridgeException, NotAuthenticatedException {
        // Arguments become an escaped "name=value" query string that constructUrl inserts before
        // the job startup parameters.
        final String argFormatted = createQueryStringFromArgs(args);
        
        final String url = constructUrl(functionName, packageName, jobStartup, notificationRequest, argFormatted);

        return readUrlResult(url);
    }

    @Override
    public byte[] eval(final String functionName, final String packageName, final BinaryDataRequest dataSet, final JobStartup jobStartup,
        final String notificationRequest, final AtomicReference<String> contentTypeRef) throws BridgeException, NotAuthenticatedException {

        final StringBuilder builder = new StringBuilder();
        builder.append(getServiceUrl());
        builder.append(Constants.FUNCTION_SERVICE_PATH);
        builder.append(!StringUtils.isEmpty(packageName) ? (packageName + "/") : "");
        builder.append(functionName);
        builder.append("?");
        builder.append(Constants.NOTIFICATION_REQUEST); builder.append("="); builder.append(UrlUtil.escapeUrl(notificationRequest));
        builder.append(constructJobStartupQueryString(jobStartup));

        // The binary request is serialized and POSTed with the binary content type. The response
        // is returned as raw bytes, and contentTypeRef is filled with its Content-Type.
        byte[] serialized = BinaryRequestSerializer.serialize(dataSet);
        return readUrlResultBytes(builder.toString(), new ByteArrayInputStream(serialized), true, BinarySerializationProtocol.CONTENT_TYPE,
            contentTypeRef);
    }
    
    /**
     * This method throws IllegalArgumentException when functionName is null or empty, before it
     * reads the service URL.
     */
    public String constructUrl(final String functionName, final String packageName, JobStartup jobStartup, 
        final String notificationRequest, final String argFormatted) {
        if (StringUtils.isEmpty(functionName)) {
            throw new IllegalArgumentException("Function Name is not specified");
        }

        final StringBuilder sb = new StringBuilder(getServiceUrl() + Constants.FUNCTION_SERVICE_PATH);
        if (!StringUtils.isEmpty(packageName)) {
            sb.append(packageName).append("/");
        }
        sb.append(functionName).append("?");
        sb.append(Constants.NOTIFICATION_REQUEST).append("=").append(UrlUtil.escapeUrl(notificationRequest));

        // An empty argument string adds no extra "&", so the URL never has an empty parameter
        // between the notification and the job startup entries.
        if (!StringUtils.isEmpty(argFormatted)) {
            sb.append("&").append(argFormatted);
        }
        sb.append(constructJobStartupQueryString(jobStartup));

        return sb.toString();
    }

    /**
     * Returns "" for null or empty maps. For example, {x: ["1", "2"], y: ["a"]} gives
     * "x=1&x=2&y=a", with the pairs in the map's iteration order.
     */
    protected String createQueryStringFromArgs(final Map<String, String[]> args) {
        final StringBuffer argSet = new StringBuffer();
        if (args != null) {
            for (final Map.Entry<String, String[]> entry : args.entrySet()) {
                // An empty or null key throws IllegalArgumentException, even if its value array is
                // empty.
                if (StringUtils.isEmpty(entry.getKey())) {
                    throw new IllegalArgumentException("All arguments have to be named");
                }

                // Each value becomes its own "key=value" pair, so repeating a key sends several
                // values. An empty array adds nothing for that key. Only the values are
                // URL-escaped, not the keys.
                for (final String v : entry.getValue()) {
                    // The first pair written gets no leading "&"; constructUrl adds the separator
                    // before the whole string.
                    if (argSet.length() > 0) {
                        argSet.append("&");
                    }
                    argSet.append(entry.getKey() + "=" + UrlUtil.escapeUrl(v));
                }
            }
        }

        return argSet.toString();
    }

    private String marshalDataSetToXml(SplusDataRequest dataSet) {
        return XmlUtil.marshal(dataSet);
    }

    @Override
    protected Log getLogger() {
        return LogFactory.getLog(FunctionServiceBridgeUrl.class);
    }
}
