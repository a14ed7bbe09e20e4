package com.dorvilix.splusserver.api.java;

import com.dorvilix.splusserver.api.CommonApi;
import com.dorvilix.splusserver.api.bridge.FunctionServiceBridgeUrl;
import com.dorvilix.splusserver.api.bridge.IFunctionServiceBridge;
import com.dorvilix.splusserver.api.interfaces.FunctionClient;
import com.dorvilix.splusserver.domain.SplusDataRequest;
import com.dorvilix.splusserver.domain.SplusDataResult;
import com.dorvilix.splusserver.domain.binary.BinaryDataRequest;
import com.dorvilix.splusserver.domain.job.ImmediateJobStartup;
import com.dorvilix.splusserver.domain.job.JobStartup;
import com.dorvilix.splusserver.domain.job.ScheduledJobStartup;
import com.dorvilix.splusserver.exception.NotAuthenticatedException;
import com.dorvilix.splusserver.exception.ServerTimeoutException;
import com.dorvilix.splusserver.exception.api.BridgeException;
import com.dorvilix.splusserver.exception.api.ServerCreationException;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implements the major logic supported by FunctionServces.
 */
public class FunctionService extends CommonApi implements FunctionClient {
  
  private static final long serialVersionUID = 5102L;

  private IFunctionServiceBridge mFunctionServiceBridge = null;

  /**
   * A genericized version of evaluation. 
   *
   * @param functionName the function name
   * @param packageName the package name where the method is located
   * @param inputData input data
   * @param jobStartup the startup settings of the job
   */
  interface Evaluator<T> {
    /**
     * Lets the generic eval share notification, startup conversion and result handling while each
     * caller chooses which bridge overload to invoke.
     */
    String eval(String functionName, String packageName, T inputData, JobStartup jobStartup, String notificationRequest)
    throws BridgeException, NotAuthenticatedException;
  }
    
  /**
   * 
   * @param rootUrl
   *          the URL that points to the SPlus service
   * @throws ServerCreationException
   *           thrown when the SPlus service cannot be obtained.
   */
  public FunctionService(String rootUrl) throws ServerCreationException {
    // Without credentials every failure, NotAuthenticatedException included, is wrapped as
    // ServerCreationException, unlike the three-argument constructor.
    try {
      this.mFunctionServiceBridge = new FunctionServiceBridgeUrl(rootUrl);
      super.setServerBridge(this.mFunctionServiceBridge);
    } catch (Exception e) {
      throw new ServerCreationException(e);
    }
  }

  /**
   * 
   * @param rootUrl
   *          the url of the SPlus service
   * @param userName
   *          the username for login
   * @param password
   *          the user password
   * @throws ServerCreationException
   *           if the root URL is not valid or it could not be reached
   * @throws NotAuthenticatedException
   *           if the username/password combination is not valid
   */
  public FunctionService(String rootUrl, String userName, String password)
  throws ServerCreationException, NotAuthenticatedException {
    try {
      this.mFunctionServiceBridge = new FunctionServiceBridgeUrl(rootUrl, userName, password);
      super.setServerBridge(this.mFunctionServiceBridge);
    }
    // avoid wrapping NotAuthenticatedException exception
    catch (NotAuthenticatedException e) {
      throw e;
    } catch (Exception e) {
      throw new ServerCreationException(e);
    }
  }

  /**
   * @return the bridge that would be used to call the underlying server.
   */
  IFunctionServiceBridge getFunctionServiceBridge() {
    return this.mFunctionServiceBridge;
  }

  /**
   * @param serviceBridge the bridge that would be used to call the underlying server.
   */
  void setFunctionServiceBridge(IFunctionServiceBridge serviceBridge)
  throws ServerCreationException {
    // Keeps this field and the base class's bridge pointing at the same object.
    this.mFunctionServiceBridge = serviceBridge;
    super.setServerBridge(serviceBridge);
  }

  @Override
  protected Log getLogger() {
    return LogFactory.getLog(FunctionService.class);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public SplusDataResult eval(String functionName, String packageName, Map<String, String[]> args,
      JobStartup jobStartup)
  throws NotAuthenticatedException {

    return this.eval(functionName, packageName, args, jobStartup,
      new Evaluator<Map<String, String[]>>() {
        @Override
        public String eval(
          String functionName, String packageName, Map<String, String[]> inputData,
          JobStartup jobStartup, String notificationRequest
        ) throws BridgeException, NotAuthenticatedException {
          // The bridge is looked up when the call runs, so a bridge replaced through
          // setFunctionServiceBridge is the one used.
          return getFunctionServiceBridge().eval(functionName, packageName, inputData, jobStartup, notificationRequest);
        }
      }
    );
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public SplusDataResult eval(String functionName, String packageName, SplusDataRequest dataSet,
      JobStartup jobStartup) throws BridgeException, NotAuthenticatedException {
    return this.eval(functionName, packageName, dataSet, jobStartup,
      new Evaluator<SplusDataRequest>() {
        @Override
        public String eval(String functionName, String packageName, SplusDataRequest inputData, JobStartup jobStartup,
            String notificationRequest) throws BridgeException, NotAuthenticatedException {
          return getFunctionServiceBridge().eval(functionName, packageName, inputData, jobStartup, notificationRequest);
        }
      }
    );
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public SplusDataResult eval(String functionName, String packageName, JobStartup jobStartup,
      final BinaryDataRequest dataSet) throws NotAuthenticatedException, ServerTimeoutException { 

    // Of the eval overloads, only this binary one checks its arguments locally. The Map and
    // SplusDataRequest paths pass values to the bridge unchecked.
    if (functionName == null || functionName.trim().length() == 0) {
      throw new IllegalArgumentException("The command cannot be null or empty.");
    }
    if (dataSet == null) {
      throw new IllegalArgumentException("The data request object cannot be null.");
    }

    // An out-parameter that the bridge fills with the content type of the binary reply, needed to
    // deserialize the bytes.
    AtomicReference<String> contentTypeRef = new AtomicReference<String>();
    byte[] res = this.getFunctionServiceBridge().eval(functionName, packageName, dataSet, this.getJobStartupToSendToServer(jobStartup),
    		this.createNotificationRequest(), contentTypeRef);
    return this.deserializeAndMakeSureIsReady(jobStartup, contentTypeRef, res);
  }
  
  /**
   * A method that obtains the result to function evaluation.
   * 
   * @param functionName the function name
   * @param packageName the package name that contains the functionName
   * @param inputData the input data to the function
   * @param jobStartup the startup settings of the job
   * @param evaluator an evaluator that takes care of the actual evaluation 
   * @return the evaluation result
   */
  public <T> SplusDataResult eval(String functionName, String packageName, T inputData,
      JobStartup jobStartup, Evaluator<T> evaluator) 
  throws BridgeException, NotAuthenticatedException, ServerTimeoutException {
    
    // A fresh notification request is built once for each evaluation, before the bridge call.
    String req = this.createNotificationRequest();
    // The converted startup goes to the server, while the caller's original jobStartup is passed
    // on to deserializeAndMakeSureIsReady.
    String xml = evaluator.eval(functionName, packageName, inputData, this.getJobStartupToSendToServer(jobStartup), req);
    return this.deserializeAndMakeSureIsReady(jobStartup, xml);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public SplusDataResult eval(String functionName, String packageName, Map<String, String[]> args,
      boolean isAsync) throws NotAuthenticatedException {
    // isAsync is a primitive here, so unlike the boxed flag in ExpressionService it cannot be
    // null.
    return this.eval(functionName, packageName, args,
        ImmediateJobStartup.getInstance(isAsync));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public SplusDataResult eval(String functionName, String packageName, SplusDataRequest dataSet,
      boolean isAsync) throws NotAuthenticatedException {
    return this.eval(functionName, packageName, dataSet,
        ImmediateJobStartup.getInstance(isAsync));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public SplusDataResult eval(String functionName, String packageName, Map<String, String[]> args,
      Date startTime) throws NotAuthenticatedException {
    // startTime is wrapped as given; no check is made here that it is non-null or in the future.
    return this.eval(functionName, packageName, args,
        new ScheduledJobStartup(startTime));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public SplusDataResult eval(String functionName, String packageName, SplusDataRequest dataSet,
      Date startTime) throws NotAuthenticatedException {
    return this.eval(functionName, packageName, dataSet,
        new ScheduledJobStartup(startTime));
  }

}
