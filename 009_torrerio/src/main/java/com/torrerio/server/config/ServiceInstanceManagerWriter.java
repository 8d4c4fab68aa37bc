/*
 * A single-method interface that saves a ServiceInstanceManager and reports the outcome as a
 * boolean.
 */
package com.torrerio.server.config;

public interface ServiceInstanceManagerWriter{
    boolean updateServiceInstanceManager(ServiceInstanceManager serviceInstanceManager);
}
