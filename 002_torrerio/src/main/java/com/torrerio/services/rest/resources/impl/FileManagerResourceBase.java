package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.commontypes.RequestEntityParamInfo;
import com.torrerio.services.rest.resources.ResourceBase;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;

/**
 * Base for the file manager's resources under /manager/filemanager: the server's files, by paths
 * relative to the server's home as Tool.getApplicationPath resolves them. Each resource overrides
 * only the members of the methods it serves.
 */
public abstract class FileManagerResourceBase extends ResourceBase {

    public FileManagerResourceBase(Context context, Request request, Response response) {
        super(context, request, response);
    }

    /** The decoded value of a query parameter, or null. */
    protected String getParameter(String name) {
        return (String) getURLParameter().get(name);
    }

    @Override
    public boolean isResourceExist() {
        return true;
    }

    @Override
    public Object getResourceContent() {
        return null;
    }

    @Override
    public boolean isUpdate() {
        return false;
    }

    @Override
    public void update(Object resourceContent) throws HttpException {
    }

    @Override
    public void doDelete() throws HttpException {
    }

    @Override
    public void create(Object resourceContent) throws HttpException {
    }

    @Override
    public PostResult createChild(Object childResourceContent) throws HttpException {
        return null;
    }

    @Override
    public void addResourceContent(Object resourceContent) {
    }

    @Override
    public boolean isAddContent() {
        return false;
    }

    @Override
    public Object getChildResourceStatus(String name) {
        return null;
    }

    @Override
    public RequestEntityParamInfo getRequestEntityParamInfo(Method method) {
        return null;
    }
}
