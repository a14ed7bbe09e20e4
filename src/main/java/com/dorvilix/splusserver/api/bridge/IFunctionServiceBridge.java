/*
 * Adds function evaluation, by function and package name, to the common bridge. Three eval
 * overloads differ in how arguments or the wanted data are given and whether the result is a
 * String or bytes.
 */
package com.dorvilix.splusserver.api.bridge;

import com.dorvilix.splusserver.domain.SplusDataRequest;
import com.dorvilix.splusserver.domain.binary.BinaryDataRequest;
import com.dorvilix.splusserver.domain.job.JobStartup;
import com.dorvilix.splusserver.exception.NotAuthenticatedException;
import com.dorvilix.splusserver.exception.api.BridgeException;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public interface IFunctionServiceBridge extends ICommonServerBridge {

    /**
     * Each map entry pairs an argument name with an array of string values, so one name can carry
     * several values.
     */
    String eval(String functionName, String packageName, Map<String, String[]> functionParameters, JobStartup jobStartup, String notificationRequest) throws BridgeException, NotAuthenticatedException;

    String eval(String functionName, String packageName, SplusDataRequest splusDataRequest, JobStartup jobStartupOptions, String notificationRequest) throws BridgeException, NotAuthenticatedException;

    /**
     * The only byte[] overload, with an AtomicReference holder for the mime type.
     */
    byte[] eval(String functionName, String packageName, BinaryDataRequest binaryDataRequest, JobStartup jobStartupOptions, String notificationRequest, AtomicReference<String> mimeTypeReference) throws BridgeException, NotAuthenticatedException;
}
