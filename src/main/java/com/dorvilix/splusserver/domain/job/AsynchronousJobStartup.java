package com.dorvilix.splusserver.domain.job;

/**
 * An object defining way to schedule new asynchronous Job.
 */
public class AsynchronousJobStartup extends ImmediateJobStartup {

    /**
     * Always asynchronous; ImmediateJobStartup.ASYNCHRONOUS is a shared instance of this class.
     */
    public AsynchronousJobStartup() {
        super(true);
    }
    
    
}
