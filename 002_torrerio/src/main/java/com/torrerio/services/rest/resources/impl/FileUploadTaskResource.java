package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.FileInfoItem;
import com.torrerio.services.components.commontypes.UploadFileSetting;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.commontypes.FileUploadInfo;
import com.torrerio.services.rest.util.FileUploadImpl;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.restlet.ext.servlet.ServletUtils;

/**
 * An upload task (/filemanager/uploadtasks/{taskId}): POST with a multipart body whose part "file"
 * holds the file, and toFile (the file's path relative to the server's home), overwrite and unzip
 * in the query, writes the file into toFile's folder with FileUploadImpl, unzips it there when
 * asked (a zip into a folder of its name) and answers the file's FileInfoItem. The task ends with
 * its upload; an unknown task answers 404.
 */
public class FileUploadTaskResource extends FileManagerResourceBase {
    private final String taskId;

    public FileUploadTaskResource(Context context, Request request, Response response) {
        super(context, request, response);
        setSupportedOperations(Collections.singletonList("POST"));
        taskId = StringUtils.substringBeforeLast((String) request.getAttributes().get("taskId"), ".");
    }

    @Override
    public boolean isResourceExist() {
        return FileUploadTasksResource.UPLOAD_TASKS.containsKey(taskId);
    }

    /** The task; the body stays unread for FileUploadImpl. */
    @Override
    public Object getRequestEntityObject() {
        return FileUploadTasksResource.UPLOAD_TASKS.get(taskId);
    }

    @Override
    public boolean creatingResourceReturn() {
        return true;
    }

    @Override
    public PostResult createChild(Object childResourceContent) {
        FileUploadInfo task = (FileUploadInfo) childResourceContent;
        String toFile = StringUtils.defaultIfBlank(getParameter("toFile"), task.path);
        String folder = StringUtils.defaultString(new File(toFile).getParent());
        UploadFileSetting setting = FileUploadImpl.getUploadFileSetting();
        setting.setUploadOverwrite(Boolean.parseBoolean(getParameter("overwrite")));
        FileUploadImpl upload = new FileUploadImpl(setting, ServletUtils.getRequest(getRequest()), null);
        upload.setSupportFileTypes(null);
        try {
            upload.upload(folder);
            if (Boolean.parseBoolean(getParameter("unzip"))) {
                upload.unzip();
            }
        } catch (IOException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
        }
        FileUploadTasksResource.UPLOAD_TASKS.remove(taskId);
        PostResult postResult = new PostResult();
        if (!upload.getResultFiles().isEmpty()) {
            FileInfoItem fileInfoItem = new FileInfoItem();
            fileInfoItem.fileName = upload.getResultFiles().get(0).getName();
            fileInfoItem.filePath = folder + "/" + fileInfoItem.fileName;
            postResult.childContent = fileInfoItem;
        }
        return postResult;
    }
}
