package com.torrerio.services.rest.resources.impl;

import com.alibaba.fastjson.JSON;
import com.torrerio.server.common.MetaInfoContainer;
import com.torrerio.server.config.MetaInfo;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.server.config.TypeDefinition;
import com.torrerio.server.host.webapp.handlers.AbstractHandler;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.resources.ResourceBaseAdapter;
import com.torrerio.services.rest.util.JsonConverter;

import java.util.List;

import javax.servlet.ServletContext;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.restlet.ext.servlet.ServletUtils;

/**
 * Base of the service manager's resources under /manager (providers, components, services and
 * the instances' authorisation). They work on the server's configuration, which the servlet context
 * of their call holds.
 */
public abstract class ServiceManagerResourceBase extends ResourceBaseAdapter {

    public ServiceManagerResourceBase(Context context, Request request, Response response) {
        super(context, request, response);
    }

    protected ServletContext getServletContext() {
        return ServletUtils.getRequest(getRequest()).getServletContext();
    }

    protected ServerConfiguration getServerConfiguration() {
        return (ServerConfiguration) getServletContext().getAttribute("com.torrerio.server.ServerConfiguration");
    }

    /**
     * The component, provider and interface types of the server's config (management of
     * iserver-system.xml); null when the server has not started.
     */
    protected MetaInfo getMetaInfo() {
        MetaInfoContainer container = (MetaInfoContainer) getServletContext().getAttribute(AbstractHandler.METAINFOCONTAINER);
        return container == null ? null : container.getConfigMetaInfo();
    }

    /**
     * A config sent as JSON without its class name, as the config class that the definition of the
     * type names. Without such a definition the config stays as decoded, and the server's
     * configuration refuses a type it does not know.
     */
    protected Object toConfigClass(String type, Object config, List<TypeDefinition> definitions) {
        if (config == null || definitions == null) {
            return config;
        }
        for (TypeDefinition definition : definitions) {
            if (definition.type.equals(type) && definition.configType != null) {
                try {
                    return new JsonConverter().to(JSON.toJSONString(config), Class.forName(definition.configType));
                } catch (ClassNotFoundException e) {
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
                }
            }
        }
        return config;
    }

    /** The result of a POST that added the child of the given name. */
    protected PostResult childResult(String name) {
        PostResult postResult = new PostResult();
        postResult.childID = name;
        postResult.childUrl = getRemainingURL() + "/" + name;
        return postResult;
    }
}
