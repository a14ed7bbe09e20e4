/*
 * Adds expression evaluation to the common bridge. One eval returns a String and takes an
 * SplusDataRequest; the other returns bytes.
 */
package com.dorvilix.splusserver.api.bridge;

import com.dorvilix.splusserver.domain.SplusDataRequest;
import com.dorvilix.splusserver.domain.binary.BinaryDataRequest;
import com.dorvilix.splusserver.domain.job.JobStartup;
import com.dorvilix.splusserver.exception.NotAuthenticatedException;
import com.dorvilix.splusserver.exception.api.BridgeException;

import java.util.concurrent.atomic.AtomicReference;

public interface IExpressionServiceBridge extends ICommonServerBridge {

    String eval(String expression, JobStartup jobStartupOptions, String notificationRequest, SplusDataRequest splusDataRequest) throws BridgeException, NotAuthenticatedException;

    /**
     * The binary form swaps the SplusDataRequest for a BinaryDataRequest and adds an
     * AtomicReference holder for the mime type.
     */
    byte[] eval(String expression, JobStartup jobStartupOptions, String notificationRequest, BinaryDataRequest binaryDataRequest, AtomicReference<String> mimeTypeReference) throws BridgeException, NotAuthenticatedException;
}
