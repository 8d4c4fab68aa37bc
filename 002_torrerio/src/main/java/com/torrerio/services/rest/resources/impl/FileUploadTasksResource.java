package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.commontypes.FileUploadInfo;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

/**
 * The upload tasks (/filemanager/uploadtasks): POST with a FileUploadInfo (md5, fileSize, path)
 * makes a task and answers its address (newResourceLocation), to which the file is then posted
 * (FileUploadTaskResource). The tasks are kept in memory until their file comes.
 */
public class FileUploadTasksResource extends FileManagerResourceBase {
    static final Map<String, FileUploadInfo> UPLOAD_TASKS = new ConcurrentHashMap<String, FileUploadInfo>();

    public FileUploadTasksResource(Context context, Request request, Response response) {
        super(context, request, response);
        setSupportedOperations(Collections.singletonList("POST"));
    }

    @Override
    public Object getRequestEntityObject() {
        return getRequestEntityObject(FileUploadInfo.class);
    }

    @Override
    public PostResult createChild(Object childResourceContent) {
        String taskId = UUID.randomUUID().toString().replace("-", "");
        UPLOAD_TASKS.put(taskId, (FileUploadInfo) childResourceContent);
        PostResult postResult = new PostResult();
        postResult.childID = taskId;
        postResult.childUrl = getRemainingURL() + "/" + taskId;
        return postResult;
    }
}
