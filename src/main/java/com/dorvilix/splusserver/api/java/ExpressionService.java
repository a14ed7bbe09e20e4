/*
 * Client that evaluates command strings on the server through an IExpressionServiceBridge. The
 * eval overloads narrow to two forms. The text form takes SplusDataRequest input and gets an XML
 * reply; the binary form takes BinaryDataRequest input and gets bytes plus a content type. Boolean
 * async flags become ImmediateJobStartup and dates become ScheduledJobStartup. Both forms validate
 * the command, take from the base class the startup to send and a notification request, call the
 * bridge, then give the reply and the caller's original startup to deserializeAndMakeSureIsReady.
 */
package com.dorvilix.splusserver.api.java;

import com.dorvilix.splusserver.api.CommonApi;
import com.dorvilix.splusserver.api.bridge.ExpressionServiceBridgeUrl;
import com.dorvilix.splusserver.api.bridge.IExpressionServiceBridge;
import com.dorvilix.splusserver.api.interfaces.ExpressionClient;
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
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implements the major logic supported by ExpressionServces.
 */
public class ExpressionService extends CommonApi implements ExpressionClient {

  private static final long serialVersionUID = 5102L;

  /**
   * Set by the constructors or the package-private setter, each of which also registers it with
   * the base class.
   */
  private IExpressionServiceBridge mExpressionServiceBridge = null;
  
  /**
   * 
   * @param serviceUrl
   *          the root URL of the server.
   * 
   * @throws ServerCreationException if the connection to the server cannot be established 
   */
  public ExpressionService(String serviceUrl) throws ServerCreationException {
    try {
      this.mExpressionServiceBridge = new ExpressionServiceBridgeUrl(serviceUrl);
      super.setServerBridge(this.mExpressionServiceBridge);
    } catch (Exception e) {
      // Every exception, checked or unchecked, is wrapped here. This constructor does not declare
      // NotAuthenticatedException.
      throw new ServerCreationException(e);
    }
  }

  /**
   * 
   * @param rootUrl the url of the SPlus service
   * @param userName the username for login
   * @param password the user password
   * 
   * @throws ServerCreationException if the root URL is not valid or it could not be reached
   * @throws NotAuthenticatedException if the username/password combination is not valid
   */
  public ExpressionService(String rootUrl, String userName, String password) 
    throws ServerCreationException, NotAuthenticatedException {
    try {
      this.mExpressionServiceBridge = new ExpressionServiceBridgeUrl(rootUrl, userName, password);
      super.setServerBridge(this.mExpressionServiceBridge);
    }
    // avoid wrapping NotAuthenticatedException exception 
    catch (NotAuthenticatedException e) {
      // Rethrown as-is so callers can tell rejected credentials apart from a bad URL, which
      // becomes a ServerCreationException.
      throw e;
    }
    catch (Exception e) {
      throw new ServerCreationException(e);
    }
  }

  /**
   * @return bridge that would be used to call the underlying server. 
   */
  IExpressionServiceBridge getExpressionServiceBridge() {
    return this.mExpressionServiceBridge;
  }
  
  /**
   * @param serviceBridge bridge that would be used to call the underlying server. 
   */
  void setExpressionServiceBridge(IExpressionServiceBridge serviceBridge) 
  throws ServerCreationException  {
    this.mExpressionServiceBridge = serviceBridge;
    // The field is updated before the base class, so the field already holds the new bridge if
    // setServerBridge throws.
    super.setServerBridge(serviceBridge);
  }

  @Override
  protected Log getLogger() {
    return LogFactory.getLog(ExpressionService.class);
  }
  
  @Override
  public SplusDataResult eval(String command, Boolean isAsync)
      throws BridgeException, NotAuthenticatedException {
    // Goes to the SplusDataRequest overload with no input data.
    return this.eval(command, isAsync, null);
  }

  @Override
  public SplusDataResult eval(String command, Boolean isAsync,
      SplusDataRequest inputData) throws BridgeException, NotAuthenticatedException {
    // Unboxing a null isAsync throws NullPointerException.
    return this.eval(command, ImmediateJobStartup.getInstance(isAsync.booleanValue()), inputData);
  }

  @Override
  public SplusDataResult eval(String command, Date startTime)
      throws BridgeException, NotAuthenticatedException {
    return this.eval(command, startTime, null);
  }

  @Override
  public SplusDataResult eval(String command, Date startTime,
      SplusDataRequest inputData) throws BridgeException, NotAuthenticatedException {
    // A start time makes the job scheduled rather than immediate. A null inputData from the
    // two-argument overload is passed through unchanged.
    return this.eval(command, new ScheduledJobStartup(startTime), inputData);
  }

  @Override
  public SplusDataResult eval(String command, JobStartup jobStartup, SplusDataRequest inputData)
      throws NotAuthenticatedException, ServerTimeoutException {

    // Rejects null, empty and whitespace-only commands before any server call, with an unchecked
    // IllegalArgumentException.
    if (command == null || command.trim().length() == 0) {
      throw new IllegalArgumentException("The command cannot be null or empty!");
    }

    // The converted startup goes to the server, while the caller's original jobStartup is what
    // deserializeAndMakeSureIsReady receives.
    String xml = this.getExpressionServiceBridge().eval(command, this.getJobStartupToSendToServer(jobStartup),
        this.createNotificationRequest(), inputData);
    return this.deserializeAndMakeSureIsReady(jobStartup, xml);
  }

  @Override
  public SplusDataResult eval(String command, JobStartup jobStartup)
      throws NotAuthenticatedException {

    // The cast picks the SplusDataRequest overload. A bare null would be ambiguous with the
    // BinaryDataRequest overload.
    return this.eval(command, jobStartup, (SplusDataRequest) null);
  }

  @Override
  public SplusDataResult eval(String command, JobStartup jobStartup, BinaryDataRequest inputData)
      throws NotAuthenticatedException, ServerTimeoutException {

    if (command == null || command.trim().length() == 0) {
      throw new IllegalArgumentException("The command cannot be null or empty!");
    }

    // Passed to the bridge call and then to deserializeAndMakeSureIsReady, so the content type
    // recorded during the call travels with the returned bytes.
    AtomicReference<String> contentTypeRef = new AtomicReference<String>();
    byte[] res = this.getExpressionServiceBridge().eval(command, this.getJobStartupToSendToServer(jobStartup),
        this.createNotificationRequest(), inputData, contentTypeRef);
    return this.deserializeAndMakeSureIsReady(jobStartup, contentTypeRef, res);
  }
  
}
