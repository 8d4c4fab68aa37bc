/*
 * Accepts a file name that contains fileType anywhere, so "smwu" matches both a.smwu and
 * smwu_old.txt.
 */
package com.torrerio.services.util;

import java.io.File;
import java.io.FilenameFilter;

class WorkspaceFilter implements FilenameFilter {
    private String fileType;

    public WorkspaceFilter(String fileType) {
        this.fileType = fileType;
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.contains(fileType);
    }
}
