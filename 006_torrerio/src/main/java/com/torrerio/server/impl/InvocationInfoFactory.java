package com.torrerio.server.impl;

import java.lang.reflect.Method;

/**
 * Makes the info of one proxied call.
 */
public interface InvocationInfoFactory {
    InvocationInfo newInvocationInfo(long cost, Method method, boolean error, String proxiedClassName);
}
