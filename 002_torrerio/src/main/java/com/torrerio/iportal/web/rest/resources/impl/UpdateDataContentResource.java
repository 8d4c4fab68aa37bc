/*
 * Holds one pending content update, fixed at construction: the storage helper, the storage id and
 * the replacement data item. On POST it streams the request body into the helper's update. There
 * is no no-arg constructor, so the caller must build each instance with these values.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.components.HttpServletFileStreamStorageHelper;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.utils.filestorage.exception.FileUploadException;
import com.torrerio.services.rest.resources.JaxrsResourceBase;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.POST;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@JaxrsResource
public class UpdateDataContentResource extends JaxrsResourceBase {

    private HttpServletFileStreamStorageHelper storageHelper;
    private String storageId;
    private DataItem dataItem;

    public UpdateDataContentResource(HttpServletFileStreamStorageHelper storageHelper, String storageId,
            DataItem newDataItem) {
        this.storageHelper = storageHelper;
        this.storageId = storageId;
        this.dataItem = newDataItem;
    }

    @POST
    public Response set(@Context HttpServletRequest request)
            throws IOException, InterruptedException, TimeoutException, FileUploadException {
        // getContentLength returns an int that is -1 when the length is unknown or exceeds
        // Integer.MAX_VALUE, and that -1 is passed on to update as is. The upload path uses
        // getContentLengthLong instead. On success an empty 200 is returned, and failures
        // propagate as the declared exceptions.
        storageHelper.update(storageId, dataItem, request, request.getContentLength());
        return Response.ok().build();
    }
}
