package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.FileInfoItem;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOCase;
import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

/**
 * The files of a folder (/filemanager/list): GET with path (relative to the server's home, or
 * absolute) and filters (semicolon-separated wildcards such as "*.shp;*.shx") answers the folder's
 * children: its folders, and its files whose names match a filter (all files without filters). The
 * filePath of each is the given path plus its name, so it can be listed again. A folder that does
 * not exist has no children.
 */
public class FileListResource extends FileManagerResourceBase {

    public FileListResource(Context context, Request request, Response response) {
        super(context, request, response);
    }

    @Override
    public Object getResourceContent() {
        String path = StringUtils.defaultString(getParameter("path"));
        String[] filters = StringUtils.split(getParameter("filters"), ';');
        List<FileInfoItem> items = new ArrayList<FileInfoItem>();
        File[] files = new File(Tool.getApplicationPath(path)).listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (file.isDirectory() || filters == null || Arrays.stream(filters)
                    .anyMatch(filter -> FilenameUtils.wildcardMatch(file.getName(), filter.trim(), IOCase.INSENSITIVE))) {
                FileInfoItem item = new FileInfoItem();
                item.fileName = file.getName();
                item.filePath = StringUtils.removeEnd(path, "/") + "/" + file.getName();
                item.isDirectory = file.isDirectory();
                items.add(item);
            }
        }
        return items;
    }
}
