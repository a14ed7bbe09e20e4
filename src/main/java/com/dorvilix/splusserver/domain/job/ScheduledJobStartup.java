/*
 * A startup that runs a job at a given time. It reports itself as not synchronous and passes the
 * time as the "at" request parameter.
 */
package com.dorvilix.splusserver.domain.job;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ScheduledJobStartup extends JobStartup {

    public final Date scheduledAt;
    
    
    
    /**
     * @param scheduledAt non-<code>null</code>
     */
    public ScheduledJobStartup(Date scheduledAt) {
        super();
        this.scheduledAt = scheduledAt;
    }

    @Override
    public boolean isSynchronous() {
        return false;
    }

    @Override
    public Map<String, String> getRequestParameterMap() {
        HashMap<String, String> res = new HashMap<String, String>();
        // Date.getTime gives epoch milliseconds; a null scheduledAt fails here with
        // NullPointerException.
        res.put(PARAMETER_START_TIME, Long.toString(scheduledAt.getTime()));
        return res;
    }

}
