package com.dorvilix.splusserver.domain.job;

import java.util.Map;

/**
 * An object defining way to schedule new synchronous Job.
 */
public class SynchronousJobStartup extends ImmediateJobStartup {
    
    public final long timeoutMillis;

    /**
     * @param timeoutMillis timeout in milliseconds, sent as the "timeoutMillis" request parameter.
     */
    public SynchronousJobStartup(long timeoutMillis) {
        super(false);
        this.timeoutMillis = timeoutMillis;
    }
    
    public SynchronousJobStartup() {
        this(0L);
    }
    

    @Override
    public Map<String, String> getRequestParameterMap() {
        // The parent map already holds async=false. For example, a timeout of 0 gives
        // {async=false, timeoutMillis=0}.
        Map<String, String> res = super.getRequestParameterMap();
        res.put(PARAMETER_TIMEOUT_MILLIS, Long.toString(timeoutMillis));
        return res;
    }
    
}
