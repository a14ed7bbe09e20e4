package com.dorvilix.splusserver.api.interfaces;

import com.dorvilix.splusserver.domain.SplusDataRequest;
import com.dorvilix.splusserver.domain.SplusDataResult;
import com.dorvilix.splusserver.domain.binary.BinaryDataRequest;
import com.dorvilix.splusserver.domain.job.JobStartup;
import com.dorvilix.splusserver.exception.NotAuthenticatedException;
import com.dorvilix.splusserver.exception.ServerTimeoutException;
import com.dorvilix.splusserver.exception.api.BridgeException;

import java.util.Date;

/**
 * With the eval overloads, a literal null second argument does not compile because Boolean, Date
 * and JobStartup all match, so callers must cast it. Likewise eval(expr, startup, null) is
 * ambiguous between SplusDataRequest and BinaryDataRequest. The JobStartup overloads declare
 * ServerTimeoutException, while the Boolean and Date ones declare BridgeException. Changing any
 * parameter type can therefore break callers that compiled before.
 */
public interface ExpressionClient extends BaseClient {

    /**
     * Evaluate an S-Plus expression on the default session asynchronously
     * without receiving the results back. This invocation is asynchronous,
     * therefore methods like <code>getJobDetails()</code>
     * need to be used to track and/or receive the S-Plus evaluation output.
     *
     * @param expression The S-Plus expression.
     * @param wait       Boolean: if true the result should be available over the JobDetails method.
     * @return The S-Plus job's result.
     * @throws BridgeException          Exception during the call.
     * @throws NotAuthenticatedException The client was not authenticated.
     */
    SplusDataResult eval(String expression, Boolean wait) throws BridgeException, NotAuthenticatedException;

    /**
     * Evaluate an S-Plus expression on the default session asynchronously
     * without receiving the results back. This invocation is asynchronous,
     * therefore methods like <code>getJobDetails()</code>
     * need to be used to track and/or receive the S-Plus evaluation output.
     *
     * @param expression The S-Plus expression.
     * @param wait       Boolean: if true the result should be available over the JobDetails method.
     * @param dataRequest Specifies what data to be returned from the request.
     * @return The S-Plus job's result.
     * @throws BridgeException  Exception during the call.
     * @throws NotAuthenticatedException The client was not authenticated.
     */
    SplusDataResult eval(String expression, Boolean wait, SplusDataRequest dataRequest) throws BridgeException, NotAuthenticatedException;

    /**
     * Evaluate an S-Plus expression on the default session synchronously. This method
     * will wait for the server to run the command and will return the result, when the result
     * is available.
     *
     * @param expression The S-Plus expression.
     * @param timeout    The time which this invocation will wait for a result.
     * @return The S-Plus job's result.
     * @throws BridgeException  Exception during the call.
     * @throws NotAuthenticatedException The client was not authenticated.
     */
    SplusDataResult eval(String expression, Date timeout) throws BridgeException, NotAuthenticatedException;

    /**
     * Evaluate an S-Plus expression on the default session synchronously. This method
     * will wait for the server to run the command and will return the result, when the result
     * is available.
     *
     * @param expression  The S-Plus expression.
     * @param timeout     The time which this invocation will wait for a result.
     * @param dataRequest Specifies what data to be returned from the request.
     * @return The S-Plus job's result.
     * @throws BridgeException  Exception during the call.
     * @throws NotAuthenticatedException The client was not authenticated.
     */
    SplusDataResult eval(String expression, Date timeout, SplusDataRequest dataRequest) throws BridgeException, NotAuthenticatedException;

    /**
     * Evaluate an S-Plus expression on the default session synchronously. This method
     * will wait for the requested object data to be returned.
     *
     * @param expression  The S-Plus expression.
     * @param jobStartup  Allows users to specify options (resource tags) for the request.
     * @param dataRequest Specifies what data to be returned from the request.
     * @return The S-Plus job's result.
     * @throws ServerTimeoutException
     * @throws NotAuthenticatedException The client was not authenticated.
     */
    SplusDataResult eval(String expression, JobStartup jobStartup, SplusDataRequest dataRequest) throws NotAuthenticatedException, ServerTimeoutException;

    /**
     * Evaluate an S-Plus expression on the default session synchronously. This method
     * will wait for the server to run the command and will return the result, when the result
     * is available.
     *
     * @param expression The S-Plus expression.
     * @param jobStartup Allows users to specify options (resource tags) for the request.
     * @return The S-Plus job's result.
     * @throws ServerTimeoutException
     * @throws NotAuthenticatedException The client was not authenticated.
     */
    SplusDataResult eval(String expression, JobStartup jobStartup) throws NotAuthenticatedException, ServerTimeoutException;

    /**
     * Evaluate an S-Plus expression on the default session synchronously. This method
     * will wait for the requested object data to be returned.
     *
     * @param expression        The S-Plus expression.
     * @param jobStartupOptions Allows users to specify options (resource tags) for the request.
     * @param binaryDataRequest Gives the user the ability to specify which object name should be used
     *                          for the binary serialization.
     * @return The S-Plus job's result.
     * @throws ServerTimeoutException
     * @throws NotAuthenticatedException The client was not authenticated.
     */
    SplusDataResult eval(String expression, JobStartup jobStartupOptions, BinaryDataRequest binaryDataRequest) throws NotAuthenticatedException, ServerTimeoutException;
}
