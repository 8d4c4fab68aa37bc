package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.resources.ResourceBaseAdapter;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

/**
 * Base for the file manager's resources under /manager/filemanager: the server's files, by paths
 * relative to the server's home as Tool.getApplicationPath resolves them. Each resource overrides
 * only the members of the methods it serves.
 */
public abstract class FileManagerResourceBase extends ResourceBaseAdapter {

    public FileManagerResourceBase(Context context, Request request, Response response) {
        super(context, request, response);
    }

    /** The decoded value of a query parameter, or null. */
    protected String getParameter(String name) {
        return (String) getURLParameter().get(name);
    }
}
