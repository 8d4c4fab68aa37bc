package com.torrerio.services.rest;

import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.lang.reflect.InvocationTargetException;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.resource.ServerResource;
import org.slf4j.cal10n.LocLogger;

/**
 *
 *
 * @see ServerResource
 */
public class Finder extends org.restlet.resource.Finder {

    private static ResourceManager resourceManager = new ResourceManager("resource.rest");
    private static LocLogger logger = LogUtil.getLocLogger(Finder.class, resourceManager);

    /** Default constructor. */
    public Finder() {
        super();
    }

    /**
     * Constructor with the application context parameter.
     *
     * @param context
     *         The application context.
     */
    public Finder(Context context) {
        super(context);
    }

    /**
     * Constructor with the application context and targetClass parameters.
     *
     * @param context
     *         The application context.
     * @param targetClass
     *         The target server resource class.
     */
    public Finder(Context context, Class<? extends ServerResource> targetClass) {
        super(context, targetClass);
    }

    /**
     * Effectively finds the server resource class associated with the request
     * and instantiate it.
     *
     * @param request
     *         The request to handle.
     * @param response
     *         The response to update.
     * @return The next Restlet that will handle the call.
     */
    public ServerResource find(Request request, Response response) {
        Context context = getContext();
        Class<? extends ServerResource> targetClass = getTargetClass();
        // The target class needs a public (Context, Request, Response) constructor; otherwise the
        // failure is logged and null is returned.
        Class<?>[] classes = new Class<?>[]{Context.class, Request.class,
                Response.class};
        ServerResource resource = null;
        try {
            resource = targetClass.getConstructor(classes).newInstance(context, request,
                    response);
        } catch (NoSuchMethodException e) {
            logger.warn(resourceManager.getMessage("Finder.NoSuchMethodException"), e);
        } catch (IllegalArgumentException e) {
            logger.warn(resourceManager.getMessage("Finder.IllegalArgumentException"), e);
        } catch (InstantiationException e) {
            logger.warn(resourceManager.getMessage("Finder.InstantiationException"), e);
        } catch (IllegalAccessException e) {
            logger.warn(resourceManager.getMessage("Finder.InstantiationException"), e);
        } catch (InvocationTargetException e) {
            // 抛出异常信息，使Jersey能接收到标准的Error和RuntimeException
            Throwable targetEx = e.getCause();
            if (targetEx instanceof Error) {
                throw (Error) e.getCause();
            } else if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            } else {
                logger.warn(resourceManager.getMessage("Finder.InstantiationException"), e);
            }
        }
        // Null whenever construction failed, so callers must handle a null resource.
        return resource;
    }
}
