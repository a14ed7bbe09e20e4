package com.dorvilix.splusserver.api.interfaces;

import com.dorvilix.splusserver.domain.SplusDataRequest;
import com.dorvilix.splusserver.domain.SplusDataResult;
import com.dorvilix.splusserver.domain.binary.BinaryDataRequest;
import com.dorvilix.splusserver.domain.job.JobStartup;
import com.dorvilix.splusserver.exception.NotAuthenticatedException;
import com.dorvilix.splusserver.exception.ServerTimeoutException;

import java.util.Date;
import java.util.Map;

/**
 * Interface containing invocation signatures used by the client
 */
public interface FunctionClient extends BaseClient {

    /**
     * Evaluate an S-Plus function asynchronously without receiving the results back.
     * This invocation is asynchronous, therefore
     * methods like <code>getJobDetails()</code> need to be used to track and/or
     * receive the S-Plus evaluation output.
     *
     * @param functionName       The S-Plus function which should be evaluated.
     * @param functionParameters The S-Plus functions arguments.
     * @param timeout            Any parsable non-iso string format will be able to be parsed. The method will block until
     *                           the timeout expires or until the data is received from the S-Plus worker.
     * @return The S-Plus evaluation result.
     * @throws NotAuthenticatedException The client was not authenticated.
     */
    public SplusDataResult eval(String functionName, String packageName, Map<String, String[]> functionParameters, Date timeout) throws NotAuthenticatedException;

    /**
     * Evaluate an S-Plus function synchronously. This method will wait for the server to run the command and will return the result
     * when the result is available.
     *
     * @param functionName       The S-Plus function which should be evaluated.
     * @param timeout            Any parsable non-iso string format will be able to be parsed. The method will block
     *                           until the timeout expires or until the data is received from the S-Plus worker.
     * @param dataRequest        Specifies what data to be returned from the request.
     * @return The S-Plus job's evaluation result.
     * @throws NotAuthenticatedException The client was not authenticated.
     */
    public SplusDataResult eval(String functionName, String packageName, SplusDataRequest dataRequest, Date timeout) throws NotAuthenticatedException;

    /**
     * Evaluate an S-Plus function asynchronously. This method will wait for the server to run the function and will return the result
     * when the result is available.
     *
     * @param functionName       The S-Plus function which should be evaluated.
     * @param functionParameters The S-Plus functions arguments.
     * @param jobStartup         Allows users to specify options (resource tags) for the request.
     * @return The S-Plus evaluation result.
     * @throws NotAuthenticatedException The client was not authenticated.
     * @throws ServerTimeoutException    Thrown if the server processing of the job took more time than expected.
     */
    public SplusDataResult eval(String functionName, String packageName, Map<String, String[]> functionParameters, JobStartup jobStartup) throws NotAuthenticatedException, ServerTimeoutException;

    /**
     * Evaluate an S-Plus function asynchronously. This method will wait for the server to run the function and will return the result
     * when the result is available.
     *
     * @param functionName       The S-Plus function which should be evaluated.
     * @param functionParameters The S-Plus functions arguments.
     * @param returnImmediately  Whether the call should return without waiting for the result.
     * @return The S-Plus job's evaluation result.
     * @throws NotAuthenticatedException The client was not authenticated.
     */
    public SplusDataResult eval(String functionName, String packageName, Map<String, String[]> functionParameters, boolean returnImmediately) throws NotAuthenticatedException;

    /**
     * Evaluate an S-Plus function synchronously. This method will wait for the server to run the function and will return the result
     * when the result is available.
     *
     * @param functionName       The S-Plus function which should be evaluated.
     * @param jobStartupOptions  Allows users to specify options (resource tags) for the request.
     * @param binaryDataRequest  Gives the user the ability to specify which object name should be used for the binary serialization. 
     * @return The S-Plus job's result.
     * @throws NotAuthenticatedException The client was not authenticated.
     * @throws ServerTimeoutException    Thrown if the server processing of the job took more time than expected.
     */
    public SplusDataResult eval(String functionName, String packageName, JobStartup jobStartupOptions,
    		BinaryDataRequest binaryDataRequest) throws NotAuthenticatedException, ServerTimeoutException;

    /**
     * Evaluate an S-Plus function synchronously. This method will wait for the server to run the function and will return the result
     * when the result is available.
     *
     * @param functionName       The S-Plus function which should be evaluated.
     * @param jobStartup         Allows users to specify options (resource tags) for the request.
     * @param dataRequest        Specifies what data to be returned from the request.
     * @return The S-Plus job's result.
     * @throws NotAuthenticatedException The client was not authenticated.
     * @throws ServerTimeoutException    Thrown if the server processing of the job took more time than expected.
     */
    public SplusDataResult eval(String functionName, String packageName, SplusDataRequest dataRequest, JobStartup jobStartup) throws NotAuthenticatedException, ServerTimeoutException;

    /**
     * Evaluate an S-Plus function asynchronously. Without receiving results and with automatic element name translation
     * of function input parameters set to true.
     *
     * @param functionName       The S-Plus function which should be evaluated.
     * @param returnImmediately  Whether the call should return without waiting for the result.
     * @param dataRequest        Specifies what data to be returned from the request.
     * @return The S-Plus job's evaluation result.
     * @throws NotAuthenticatedException The client was not authenticated.
     */
    public SplusDataResult eval(String functionName, String packageName, SplusDataRequest dataRequest, boolean returnImmediately) throws NotAuthenticatedException;
}
