package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.util.Tool;

import java.util.Collections;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

/**
 * The file manager (/filemanager): with mode=getActualPath, GET answers the absolute path of the
 * path parameter as {"result": "..."}. Other modes are not served.
 */
public class FileManagerResource extends FileManagerResourceBase {
    private static final String GET_ACTUAL_PATH = "getActualPath";

    public FileManagerResource(Context context, Request request, Response response) {
        super(context, request, response);
    }

    @Override
    public boolean isResourceExist() {
        return GET_ACTUAL_PATH.equals(getParameter("mode"));
    }

    @Override
    public Object getResourceContent() {
        return Collections.singletonMap("result", Tool.getApplicationPath(getParameter("path")));
    }
}
