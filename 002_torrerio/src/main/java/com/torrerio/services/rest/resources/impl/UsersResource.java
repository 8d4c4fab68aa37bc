/*
 * Lists user subjects through the shared list base and adds a template variable saying whether the
 * security manager caches security information in memory, read from the singleton on each call.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.security.Manager;
import com.torrerio.services.security.SubjectType;

import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class UsersResource extends SecurityListResourceBase {

    public UsersResource(Context context, Request request, Response response) {
        super(context, request, response);
    }

    @Override
    SubjectType getSubjectType() {
        return SubjectType.USER;
    }

    @Override
    public Map<String, Object> getCustomVariableMap() {
        Map<String, Object> variableMap = super.getCustomVariableMap();
        variableMap.put("cacheSecurityInfoToMemory",
                Manager.getInstance().getCacheSecurityInfoToMemory());
        return variableMap;
    }
}
