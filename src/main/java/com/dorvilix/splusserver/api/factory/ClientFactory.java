package com.dorvilix.splusserver.api.factory;

import com.dorvilix.splusserver.api.interfaces.AdministrationClient;
import com.dorvilix.splusserver.api.interfaces.ExpressionClient;
import com.dorvilix.splusserver.api.interfaces.FunctionClient;
import com.dorvilix.splusserver.api.interfaces.WebdavApiClient;
import com.dorvilix.splusserver.exception.NotAuthenticatedException;
import com.dorvilix.splusserver.exception.api.ApiException;
import com.dorvilix.splusserver.exception.api.ServerCreationException;
import com.dorvilix.splusserver.notification.NotificationType;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.UUID;

/**
 * Class for retrieving different kind of clients.
 */
public class ClientFactory {

    /**
     * The notification type to be used.
     */
    private static NotificationType notificationType = NotificationType.UdpCallback;

    /**
     * The default user name used when creating a client- by default no user name is needed.
     */
    private static final String DEFAULT_USER_NAME = "nobody";

    /**
     * Name of the class used for the admin client implementation.
     */
    private static final String COM_INSIGHTFUL_SPLUSSERVER_API_JAVA_ADMINISTRATION_SERVICE = "com.dorvilix.splusserver.api.java.AdministrationService";

    /**
     * Name of the class used for the function client implementation.
     */
    private static final String COM_INSIGHTFUL_SPLUSSERVER_API_JAVA_FUNCTION_SERVICE = "com.dorvilix.splusserver.api.java.FunctionService";

    /**
     * Name of the class used for the expression client implementation.
     */
    private static final String COM_INSIGHTFUL_SPLUSSERVER_API_JAVA_EXPRESSION_SERVICE = "com.dorvilix.splusserver.api.java.ExpressionService";

    /**
     * Name of the class used for the webdav client implementation.
     */
    private static final String COM_INSIGHTFUL_SPLUSSERVER_API_JAVA_WEBDAV_SERVICE = "com.dorvilix.splusserver.api.java.WebdavService";

    /**
     * The port used for receiving the notifications.
     */
    private static int notificationReceiverPort = -1;

    /**
     * Get the notification type used.
     */
    public static NotificationType getNotificationType() {
        // Defaults to UdpCallback. Because the field is static, the value applies to every client
        // created in this JVM.
        return notificationType;
    }

    /**
     * Set the notification type to be used.
     *
     * @param type The notification type.
     */
    public static void setNotificationType(NotificationType type) {
        // Rejecting null keeps getNotificationType from ever returning null.
        if (type == null) {
            throw new NullPointerException("Notification type cannot be null");
        }

        notificationType = type;
    }

    /**
     * Set the port for receiving HTTP callbacks.
     *
     * @param portToUse The port.
     */
    public static void setNotificationReceiverPort(int portToUse) {
        // Any int is stored as given; no range check is made here. The field holds -1 until this
        // is called. It is static, so the value is shared by all clients in the JVM.
        notificationReceiverPort = portToUse;
    }

    /**
     * Get the port used for receiving HTTP callbacks.
     */
    public static int getNotificationReceiverPort() {
        return notificationReceiverPort;
    }

    /**
     * Get a administration client.
     *
     * @param serviceUrl The service URL to be used.
     * @return The client instance.
     */
    public static AdministrationClient getAdministrationClient(String serviceUrl) throws NotAuthenticatedException, ApiException, ServerCreationException {
        // No credentials given: the client gets the user name "nobody" and a fresh random
        // password.
        return getClient(COM_INSIGHTFUL_SPLUSSERVER_API_JAVA_ADMINISTRATION_SERVICE, serviceUrl);
    }

    /**
     * Create an authenticated administration client.
     *
     * @param serviceUrl The service URL to be used.
     * @param userName   The user name.
     * @param passWord   The password.
     * @return A client.
     */
    public static AdministrationClient getAdministrationClient(String serviceUrl, String userName, String passWord) throws NotAuthenticatedException, ApiException, ServerCreationException {
        return getClient(COM_INSIGHTFUL_SPLUSSERVER_API_JAVA_ADMINISTRATION_SERVICE, serviceUrl, userName, passWord);
    }

    /**
     * Create a expression client.
     *
     * @param serviceUrl The service URL to be used.
     * @return A client.
     */
    public static ExpressionClient getExpressionClient(String serviceUrl) throws NotAuthenticatedException, ApiException, ServerCreationException {
        return getClient(COM_INSIGHTFUL_SPLUSSERVER_API_JAVA_EXPRESSION_SERVICE, serviceUrl);
    }

    /**
     * Create an authenticated expression client.
     * S-Plus execution will be done in the context of the specified user.
     *
     * @param serviceUrl The service URL to be used.
     * @param userName   The user name.
     * @param passWord   The password.
     * @return A client.
     */
    public static ExpressionClient getExpressionClient(String serviceUrl, String userName, String passWord) throws NotAuthenticatedException, ApiException, ServerCreationException {
        return getClient(COM_INSIGHTFUL_SPLUSSERVER_API_JAVA_EXPRESSION_SERVICE, serviceUrl, userName, passWord);
    }

    /**
     * Get a function client to the associated server.
     *
     * @param serviceUrl The target server URL.
     * @return The function client.
     */
    public static FunctionClient getFunctionClient(String serviceUrl) throws NotAuthenticatedException, ApiException, ServerCreationException {
        return getClient(COM_INSIGHTFUL_SPLUSSERVER_API_JAVA_FUNCTION_SERVICE, serviceUrl);
    }

    /**
     * Get an authenticated function client.
     *
     * @param serviceUrl The service URL to be used.
     * @param userName   The user name.
     * @param passWord   The password.
     * @return A client.
     */
    public static FunctionClient getFunctionClient(String serviceUrl, String userName, String passWord) throws NotAuthenticatedException, ApiException, ServerCreationException {
        return getClient(COM_INSIGHTFUL_SPLUSSERVER_API_JAVA_FUNCTION_SERVICE, serviceUrl, userName, passWord);
    }

    /**
     * Get a webdav client.
     *
     * @param serviceUrl The service URL to be used.
     */
    public static WebdavApiClient getWebdavClient(String serviceUrl) throws NotAuthenticatedException, ApiException, ServerCreationException {
        return getClient(COM_INSIGHTFUL_SPLUSSERVER_API_JAVA_WEBDAV_SERVICE, serviceUrl);
    }

    /**
     * Create an authenticated webdav client.
     *
     * @param serviceUrl The service URL to be used.
     * @param userName   The user name.
     * @param passWord   The password.
     */
    public static WebdavApiClient getWebdavClient(String serviceUrl, String userName, String passWord) throws NotAuthenticatedException, ApiException, ServerCreationException {
        return getClient(COM_INSIGHTFUL_SPLUSSERVER_API_JAVA_WEBDAV_SERVICE, serviceUrl, userName, passWord);
    }

    /**
     * Create a client with the default user name and a random password.
     *
     * @param fullName   The full package-name of the client.
     * @param serviceUrl The URL of the service.
     * @return The client.
     */
    protected static <T> T getClient(String fullName, String serviceUrl) throws NotAuthenticatedException, ApiException {
        // A new random UUID on every call, so no two anonymous clients are created with the same
        // password.
        String defaultPasswordToUse = UUID.randomUUID().toString();
        return getClient(fullName, serviceUrl, DEFAULT_USER_NAME, defaultPasswordToUse);
    }

    /**
     * Create a client with a user-name/password set.
     *
     * @param fullName   The full package-name of the client.
     * @param serviceUrl The URL of the service.
     * @param userName   The user name to be used.
     * @param password   The password to be used.
     * @return The newly created client
     */
    protected static <T> T getClient(String fullName, String serviceUrl, String userName, String password) throws NotAuthenticatedException, ApiException {

        // Implementations are loaded by class name. This class needs none of them at compile time,
        // but a missing one only fails at run time.
        try {
            // The cast is unchecked because of erasure. If the loaded class does not implement the
            // type the caller expects, the ClassCastException is raised in the calling
            // getXxxClient method, outside this try block.
            @SuppressWarnings("unchecked")
            Class<T> clientClassType = (Class<T>) Class.forName(fullName);
            // getConstructor finds only public constructors. The implementation must declare a
            // public (String, String, String) constructor that takes serviceUrl, userName and
            // password in that order.
            Constructor<T> constructor = clientClassType.getConstructor(String.class, String.class, String.class);
            return constructor.newInstance(serviceUrl, userName, password);
        } catch (InvocationTargetException ite) {

            // A constructor's own exceptions arrive wrapped in InvocationTargetException. Known
            // types are rethrown unchanged. Exceptions thrown from inside a catch block are not
            // caught by the later catch (Throwable) of the same try, so they reach the caller.
            unwrapConstructorExceptionsIfPossible(ite);
            // Reached only if the cause could not be unwrapped above.
            throw new IllegalStateException("Unable to load class", ite);
        } catch (Throwable t) {

            // Covers everything else, including a missing class, no matching constructor, an
            // abstract class and access errors. It also catches Errors. All are reported as
            // IllegalStateException with the original as the cause.
            throw new IllegalStateException("Unable to load class", t);
        }
    }

    /**
     * Unwrap known cases of exceptions wrapped in an {@link java.lang.reflect.InvocationTargetException}.
     *
     * @param ite The original exception.
     * @throws NotAuthenticatedException
     * @throws ApiException
     * @throws ServerCreationException
     */
    protected static void unwrapConstructorExceptionsIfPossible(InvocationTargetException ite) throws NotAuthenticatedException, ApiException, ServerCreationException {
        // The cause can be null. Then no check matches and the method returns normally, so the
        // caller's IllegalStateException is thrown.
        Throwable cause = ite.getCause();
        // The checks run in order and the first match wins. A subtype must be tested before its
        // supertype, or it is rethrown under the supertype's check.
        if (cause instanceof NotAuthenticatedException) {

            throw (NotAuthenticatedException) cause;
        }
        if (cause instanceof ApiException) {

            throw (ApiException) cause;
        }
        if (cause instanceof ServerCreationException) {

            throw (ServerCreationException) cause;
        }
    }
}
