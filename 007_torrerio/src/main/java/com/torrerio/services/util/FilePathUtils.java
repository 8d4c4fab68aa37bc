/*
 * Tests whether a file lies under a root directory by comparing normalized absolute paths, so ".."
 * segments are resolved first. ensureFileWithinPath turns a failed test into a logged warning and
 * an IllegalArgumentException.
 */
package com.torrerio.services.util;

import java.io.File;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.cal10n.LocLogger;

public class FilePathUtils {
    private static LocLogger logger = LogUtil.getLocLogger(FilePathUtils.class);
    private FilePathUtils() {
    }

    public static boolean directoryContains(File rootPath, File pathToCheck) {
        String absoluteRootPath=rootPath.getAbsolutePath();
        String absolutePathToCheck=pathToCheck.getAbsolutePath();
        // The check is a string comparison that does not follow symbolic links, and a path equal
        // to the root itself counts as not contained.
        if (!FilenameUtils.directoryContains(FilenameUtils.normalize(absoluteRootPath), FilenameUtils.normalize(absolutePathToCheck))) {
            return false;
        }
        return true;
    }
    
    public static void ensureFileWithinPath(File rootPath, File pathToCheck) {
        if(!directoryContains(rootPath,pathToCheck)){
            logger.warn("Accessed to files outside of "+rootPath.getAbsolutePath()+" is not allowed : "+pathToCheck.getAbsolutePath());
            throw new IllegalArgumentException("Invalid path");
        }
    }    
}
