package com.torrerio.server.impl;

/**
 * Gives each performance proxy its InvocationInfoFactory.
 */
public interface InvocationInfoFactoryBuilder {
    InvocationInfoFactory newInvocationInfoFactory();
}
