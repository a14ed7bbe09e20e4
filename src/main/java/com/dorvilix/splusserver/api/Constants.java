/*
 * Shared string constants for the client API: versioned service paths, short request parameter and
 * command names, property keys, and a canned XML reply. Everything here is a plain string, and any
 * class can use it by referring to the interface or implementing it.
 */
package com.dorvilix.splusserver.api;

/**
 * Interface fields are implicitly public, static and final, so each value is a compile-time
 * constant that gets copied into the code that uses it.
 */
public interface Constants {
    String ANALYTIC_RESULTS_URL = "analytic.results.url";
    String COMMAND_SERVICE_URL = "command.service.url";
    String SPLUS_SERVER_NAME = "SplusServer";
    /**
     * The six /api/v8 paths each repeat the version. The first three end in a slash and the three
     * RESTful ones do not, so joining code has to treat them differently.
     */
    String ADMIN_SERVICE_PATH = "/api/v8/administration/";
    String EXPRESSION_SERVICE_PATH = "/api/v8/expression/";
    String FUNCTION_SERVICE_PATH = "/api/v8/function/";
    String RESTFUL_JOBS_SERVICE_PATH = "/api/v8/jobs";
    String RESTFUL_NODE_SERVICE_PATH = "/api/v8/nodes";
    String RESTFUL_SESSIONS_SERVICE_PATH = "/api/v8/sessions";
    String PUBLIC_SERVICE_PATH = "/api/public/";
    String CMD = "cmd";
    String ASYNC = "async";
    String START_TIME = "at";
    String ANALYTICS_URL = "url";
    String EVAL = "eval";
    String EVAL_ASYNC = "evalAsync";
    String DEV_MODED = "devMode";
    String AUTHENTICATION_ENABLEMENT = "authentication";
    String GET_JOB_DETAILS = "getJobDetails";
    String GET_JOBS = "getJobs";
    String INTERRUPT = "interrupt";
    String JOB_ID = "jobId";
    String JOB_IDS = "jobIds";
    String DELETE = "delete";
    String DELETE_ALL = "deleteAll";
    String PING = "ping";
    String GET_SERVER_NAME = "getServerName";
    String GET_SERVER_VERSION = "ServerVersion";
    String GET_SERVER_TIME = "getServerTime";
    String USER_ID = "userId";
    String STATUS = "status";
    String NewJobResourcesUrl = "newJobResourcesUrl";
    String NewJobResourcesUsername = "newJobResourcesUsername";
    /** Default XML response if the request is not authenticated */
    String XML_NOT_AUTHENTICATED = "<authentication status=\"false\" />";
    /**
     * A charset name in the form that String.getBytes and URLEncoder accept.
     */
    String URL_ENCODING = "UTF-8";
    String REGISTER_NOTIFICATION_REQUEST = "registerNotificationRequest";
    String NOTIFICATION_REQUEST = "nr";
    String NOTIFICATION_MESSAGE = "nm";
    String GET_JOB_TEXT_OUTPUT = "getJobTextOutput";
    String START_POSITION = "pos";
    String ACKNOWLEDGE_NOTIFICATION = "acknowledgeNotification";
    String GET_UNACKNOWLEDGED_NOTIFICATIONS = "getUnacknowledgedNotifications";
    String CLIENT_IP = "ip";
    String GET_ALL_NOTIFICATION_REQUESTS = "getAllNotificationRequests";
    String DELETE_NOTIFICATION_REQUEST = "deleteNotificationRequest";
    /**
     * These are relative segments with a trailing slash and no leading slash, meant to be appended
     * to a base path.
     */
    String CONFIGURATION_PATH = "configuration/";
    String VALUE_PATH = "values/";
    String EXTENDED_SERVER_INFO = "ExtendedServerInfo";
    String SERVER_CONFIGURATION = "ServerConfiguration";
    String PACKAGES_PATH = "packages";
}
