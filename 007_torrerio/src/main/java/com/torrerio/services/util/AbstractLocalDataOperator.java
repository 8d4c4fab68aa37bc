/*
 * Implements the data operator calls on the local file system. Each path is used directly as a
 * file path, and a relative path resolves against the working directory.
 */
package com.torrerio.services.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;

/**
 * 本地磁盘上的数据读写：路径就是文件路径。
 */
public abstract class AbstractLocalDataOperator {

    /**
     * 路径是目录时列出其下的全部文件；否则列出父目录中以该路径开头的文件。
     */
    public List<String> listEntitiesPathsByPrefix(String path) {
        List<String> paths = new ArrayList<String>();
        File file = new File(path);
        // Lists files in all subfolders; the folders themselves are not returned.
        if (file.isDirectory()) {
            Collection<File> files = FileUtils.listFiles(file, TrueFileFilter.INSTANCE, TrueFileFilter.INSTANCE);
            for (File f : files) {
                paths.add(f.getPath());
            }
            return paths;
        }
        // The absolute form is needed because a bare name such as tiles has no parent in its
        // relative form.
        File parent = file.getAbsoluteFile().getParentFile();
        File[] children = parent == null ? null : parent.listFiles();
        if (children != null) {
            for (File child : children) {
                // Matches names only, one level deep, and accepts files and folders alike. For
                // example, path a/tile matches a/tile.xml and a/tiles.
                if (child.getName().startsWith(file.getName())) {
                    paths.add(child.getPath());
                }
            }
        }
        return paths;
    }

    public byte[] readEntitiesDataToByteArray(String relativePath) throws Exception {
        return FileUtils.readFileToByteArray(new File(relativePath));
    }

    public void writeEntitiesDataFromByteArray(String relativePath, byte[] data) throws Exception {
        // Parent folders are created as needed, and an existing file is overwritten.
        FileUtils.writeByteArrayToFile(new File(relativePath), data);
    }

    public boolean isEntitiesExist(String relativePath) {
        // Returns true for folders as well as files.
        return new File(relativePath).exists();
    }
}
