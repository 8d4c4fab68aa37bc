/*
 * Stores and fetches shared objects in the servlet context, keyed by class name. Every key carries
 * a random UUID prefix fixed when this class loads, so getAtt finds values stored through setAtt
 * on the same loaded class, not attributes set directly under the plain class name.
 */
package com.torrerio.iportal.web.utils;

import com.torrerio.iportal.web.components.DataPublisher;
import com.torrerio.iportal.web.components.HttpServletFileStreamStorageHelper;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.UUID;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.cal10n.LocLogger;

public final class ServletContextUtil {

    private ServletContextUtil() {
    }

    /**
     * This prefix changes each time the class is loaded, and attributes stored under an earlier
     * prefix are no longer found.
     */
    private static final String attributePrefix = UUID.randomUUID().toString();

    private static ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(ServletContextUtil.class, resourceManager);

    public static HttpServletFileStreamStorageHelper getHttpServletFileStreamStorageHelper(HttpServletRequest request) {
        return getAtt(request, HttpServletFileStreamStorageHelper.class);
    }

    public static DataPublisher getDataPublisher(HttpServletRequest request) {
        return getAtt(request, DataPublisher.class);
    }

    public static <T> T getAtt(ServletContext servletContext, Class<T> clazz) {
        return findAtt(servletContext, clazz.getName(), clazz);
    }

    public static <T> T getAtt(HttpServletRequest request, Class<T> clazz) {
        return findAtt(request.getServletContext(), clazz.getName(), clazz);
    }

    public static <T> void setAtt(ServletContext servletContext, Class<T> clazz, T obj) {
        putAtt(servletContext, clazz.getName(), obj);
    }

    private static <T> T findAtt(ServletContext servletContext, String name, Class<T> clazz) {
        // A missing attribute simply gives null.
        Object att = servletContext.getAttribute(attributePrefix + name);
        if (att == null) {
            return null;
        }
        try {
            // A value of the wrong type is logged as a warning and returned as null, so callers
            // cannot tell it apart from a missing one.
            return clazz.cast(att);
        } catch (ClassCastException e) {
            logger.warn(e.getMessage(), e);
            return null;
        }
    }

    private static void putAtt(ServletContext servletContext, String name, Object object) {
        servletContext.setAttribute(attributePrefix + name, object);
    }
}
