/*
 * Callback pair that reports a denied or an allowed method invocation, with the method signature,
 * the Shiro subject and the call arguments.
 */
package com.torrerio.services.security;

import org.apache.shiro.subject.Subject;

public interface InvokeMethodControlListener {
    void onInvokeDenied(String methodSignature, Subject subject, Object[] args);

    void onInvokeAllowed(String methodSignature, Subject subject, Object[] args);
}
