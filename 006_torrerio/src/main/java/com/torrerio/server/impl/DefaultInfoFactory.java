/*
 * Builds an InvocationInfo record from a call's cost, its error flag and a text description of the
 * target and the method signature.
 */
package com.torrerio.server.impl;

import java.lang.reflect.Method;

import org.apache.commons.lang3.ArrayUtils;

/**
 * InvocationInfo Factory
 */
class DefaultInfoFactory implements InvocationInfoFactory {

  @Override
  public InvocationInfo newInvocationInfo(long cost, Method method, boolean error,
      String target) {
    StringBuilder sb = new StringBuilder();
    // Produces target.method(type,type). Target "svc" and find(String, int) give
    // "svc.find(java.lang.String,int)", and a method without parameters gives "svc.find()".
    sb.append(target).append('.').append(method.getName()).append('(');

    Class<?>[] paramTypes = method.getParameterTypes();
    if (!ArrayUtils.isEmpty(paramTypes)) {
      sb.append(paramTypes[0].getCanonicalName());
      for (int i = 1; i < paramTypes.length; i++) {
        sb.append(',');
        sb.append(paramTypes[i].getCanonicalName());
      }
    }
    sb.append(')');

    InvocationInfo info = new InvocationInfo();
    info.cost = cost;
    info.error = error;
    info.methodDescription = sb.toString();
    return info;
  }
}
