package com.torrerio.services.security;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import javax.servlet.ServletContext;

/**
 * Gate between requests that use the security environment and its rebuild: disable() waits until
 * no request uses it and holds new ones back until enable().
 */
public class EnviromentAvailable {
    private static final String ATTRIBUTE_KEY = EnviromentAvailable.class.getName();
    private final ReadWriteLock lock = new ReentrantReadWriteLock();

    public static EnviromentAvailable getEnviromentAvailable(ServletContext servletContext) {
        return (EnviromentAvailable) servletContext.getAttribute(ATTRIBUTE_KEY);
    }

    public static void setEnviromentAvailable(ServletContext servletContext, EnviromentAvailable value) {
        servletContext.setAttribute(ATTRIBUTE_KEY, value);
    }

    public void using() {
        lock.readLock().lock();
    }

    public void used() {
        lock.readLock().unlock();
    }

    public void disable() {
        lock.writeLock().lock();
    }

    public void enable() {
        lock.writeLock().unlock();
    }
}
