package com.dorvilix.splusserver.domain.job;

import java.util.Map;

/**
 * An object defining way to schedule new Job.
 */
abstract public class JobStartup {

    /** Name of URL parameter "async" ("true" or "false")*/ 
    public static final String PARAMETER_ASYNC = "async";
    /** Name of URL parameter "at" (Unix timestamp in milliseconds) */
    public static final String PARAMETER_START_TIME = "at";
    
    /** Name of URL parameter "timeoutMillis" (long in milliseconds) */
    public static final String PARAMETER_TIMEOUT_MILLIS = "timeoutMillis";
    
    /** Name of URL parameter "sessionId" (session ID) */
    public static final String PARAMETER_SESSION_ID = "sessionId";
    
    protected JobStartup() {
        super();
    }
    
    /**
     * Scheduled startups always return false. Immediate startups return true only when they are
     * not async.
     */
    abstract public boolean isSynchronous();

    /** Returns an <em>editable</em> map */
    abstract public Map<String, String> getRequestParameterMap();
    
}
