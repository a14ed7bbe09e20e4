package com.dorvilix.splusserver.domain.job;

import java.util.HashMap;
import java.util.Map;

public abstract class ImmediateJobStartup extends JobStartup {

    public final boolean isAsync;
    
    
    /********
     *  Default instances
     ********/
    
    public static final ImmediateJobStartup ASYNCHRONOUS = new AsynchronousJobStartup();
    /**
     * Timeout 0, the same as new SynchronousJobStartup().
     */
    public static final ImmediateJobStartup SYNCHRONOUS = new SynchronousJobStartup(0L);
  
    protected ImmediateJobStartup(boolean isAsync) {
        super();
        this.isAsync = isAsync;
    }

    
    /********
     *   Utility methods
     ********/
    
    /**
     * Implements the factory method for {@link ImmediateJobStartup} instances. Use it if you don't need any custom
     * parameters, such as {@link SynchronousJobStartup#timeoutMillis}.
     * 
     * @param isAsync if <code>true</code> then {@link #isSynchronous()} will return <code>false</code>.
     * 
     * @return One of the default instances {@link #ASYNCHRONOUS} or {@link #SYNCHRONOUS}.
     */
    public static ImmediateJobStartup getInstance(boolean isAsync) {
        // The static fields are inherited, so these are the same two shared instances as
        // ImmediateJobStartup.ASYNCHRONOUS and SYNCHRONOUS.
        return isAsync ? AsynchronousJobStartup.ASYNCHRONOUS : SynchronousJobStartup.SYNCHRONOUS;
    }
    
    /** @return <code>true</code> unless the startup is asynchronous. */
    @Override
    public boolean isSynchronous() {
        return !isAsync;
    }
    
    @Override
    public Map<String, String> getRequestParameterMap() {
        // A new map on each call, so SynchronousJobStartup can add its own entry to it.
        HashMap<String, String> res = new HashMap<String, String>();
        // Always present, as "true" or "false".
        res.put(PARAMETER_ASYNC, Boolean.toString(isAsync));
        return res;
    }


}
