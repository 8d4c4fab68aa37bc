/*
 * Serves the Keycloak role mapping over GET, POST, PUT and DELETE; the mapping runs from a key to
 * a list of role names. The map comes from the Manager singleton when the resource is built, and
 * GET returns it unchanged. POST and PUT bodies are parsed as JSON into the same shape by
 * getRequestEntityObject and checked by checkRequestEntityObjectValid. createChild then adds only
 * keys that are not yet present, while update replaces only keys that are. DELETE removes the keys
 * named in a "keys" URL parameter, and each change step passes the whole held map to
 * Manager.updateKeycloakRoleMapping.
 */
package com.torrerio.services.rest.resources.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.decoders.Decoder;
import com.torrerio.services.rest.resources.ResourceBaseAdapter;
import com.torrerio.services.rest.resources.SecurityManageResource;
import com.torrerio.services.security.Manager;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.TypedResourceManager;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

public class KeycloakRoleMappingResource extends ResourceBaseAdapter {

    /**
     * Message bundle keyed to SecurityManageResource, used for the text of every 400 error thrown
     * here.
     */
    private static ResourceManager   resourceManager = new TypedResourceManager(SecurityManageResource.class);
    private static LocLogger logger          = LogUtil.getLocLogger(KeycloakRoleMappingResource.class, resourceManager);
    /**
     * Fetched once per resource instance; a null value makes isResourceExist false, so PUT is not
     * treated as an update.
     */
    private Map<String, List<String>> roleMappings;

    public KeycloakRoleMappingResource(Context context, Request request, Response response) {
        super(context, request, response);
        this.setSupportedOperations(Arrays.asList("GET", "POST", "PUT", "DELETE"));
        roleMappings = Manager.getInstance().getKeycloakRoleMapper();
    }

    @Override
    public Object getResourceContent() {
        return roleMappings;
    }

    @Override
    public Object getRequestEntityObject() {
        Method method = getMethod();
        Object object = null;
        try {
            if (Method.POST.equals(method) || Method.PUT.equals(method)) {
                String postText = getRequest().getEntityAsText();
                // The TypeReference keeps the generic Map<String, List<String>> shape; a body
                // fastjson cannot parse ends up as a 400 with the parser's message, and GET or
                // DELETE leave the result null.
                object = JSON.parseObject(postText, new TypeReference<Map<String, List<String>>>() {
                }, new Feature[0]);
            }
        } catch (Exception ex) {
            logger.debug(ex.getMessage(), ex);
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, ex.getMessage(), ex);
        }
        return object;
    }

    @Override
    public void checkRequestEntityObjectValid(Object object) {
        // A null entity is rejected for every method before the Map check below runs.
        if (object == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(SecurityManageResource.SERVICES_IMPL_POSTPARAMETER_NULL));
        }
        Method method = getMethod();
        if ((Method.POST.equals(method) || Method.PUT.equals(method))) {
            if (!(object instanceof Map)) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        resourceManager.getMessage(SecurityManageResource.SERVICES_IMPL_POSTPARAMETER_INVALID));
            }
        }
    }

    @Override
    public boolean creatingResourceReturn() {
        return true;
    }

    @Override
    public PostResult createChild(Object object) {
        // Adds only keys that have no mapping yet. For example, with a held {"a":[x]} and a body
        // {"a":[y],"b":[z]}, the result is {"a":[x],"b":[z]}; a key held with a null list counts
        // as absent.
        Iterator iter = ((Map)object).entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry)iter.next();
            if (roleMappings.get(entry.getKey()) == null) {
                roleMappings.put((String)entry.getKey(), (List<String>)entry.getValue());
            }
        }
        Manager.getInstance().updateKeycloakRoleMapping(roleMappings);
        PostResult postResult = new PostResult();
        MethodResult methodResult = new MethodResult();
        methodResult.setSucceed(true);
        postResult.childContent = methodResult;
        return postResult;
    }

    @Override
    public boolean isUpdate() {
        // PUT goes to update only when a mapping map was obtained at construction.
        return isResourceExist();
    }

    @Override
    public void update(Object object) {
        // The mirror of createChild: only keys that already have a mapping are replaced. The same
        // example, held {"a":[x]} with body {"a":[y],"b":[z]}, gives {"a":[y]}, and "b" is
        // ignored.
        Iterator iter = ((Map)object).entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry)iter.next();
            if (roleMappings.get(entry.getKey()) != null) {
                roleMappings.put((String)entry.getKey(), (List<String>)entry.getValue());
            }
        }
        Manager.getInstance().updateKeycloakRoleMapping(roleMappings);
    }

    @Override
    public void doDelete() throws HttpException {
        // The decoder is chosen by the request entity's media type and is used only to turn the
        // "keys" parameter into a string array.
        Decoder decoder = getAdaptedDecoder(getRequestEntityVariant().getMediaType());
        Map<String, Object> parameter = getURLParameter();
        // With no URL parameters, nothing is removed and nothing is persisted.
        if (parameter == null || parameter.size() <= 0) {
            return;
        }
        if (parameter.containsKey("keys")) {
            String[] keys = null;
            try {
                String names = (String)parameter.get("keys");
                // The value is URL-decoded as UTF-8 and then decoded as a String[], for example
                // ["a","b"]; any failure becomes a 400.
                keys = decoder.toObject(URLDecoder.decode(names, "UTF-8"), String[].class);
            } catch (Exception ex) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        resourceManager.getMessage(SecurityManageResource.SERVICES_IMPL_POSTPARAMETER_INVALID));
            }
            // An empty array skips persisting; keys that are not in the map are passed over
            // silently by remove.
            if (keys != null && keys.length > 0) {
                for (String key : keys) {
                    roleMappings.remove(key);
                }
                Manager.getInstance().updateKeycloakRoleMapping(roleMappings);
            }
        }
    }

    @Override
    public boolean isResourceExist() {
        return roleMappings != null;
    }
}
