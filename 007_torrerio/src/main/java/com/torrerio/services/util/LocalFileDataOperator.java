/*
 * Implements DataOperator on the local file system, taking every path as a file path.
 */
package com.torrerio.services.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;

/**
 * 读写本地文件系统中的数据，路径为本地文件路径。
 */
public class LocalFileDataOperator implements DataOperator {

    @Override
    public List<String> listEntitiesPathsByPrefix(String path) {
        List<String> paths = new ArrayList<>();
        File prefix = new File(path);
        // A path that is not a directory is treated as a name prefix inside its parent directory.
        File dir = prefix.isDirectory() ? prefix : prefix.getAbsoluteFile().getParentFile();
        if (dir == null || !dir.isDirectory()) {
            return paths;
        }
        // Collects files, not directories, from every subdirectory below.
        Collection<File> files = FileUtils.listFiles(dir, TrueFileFilter.INSTANCE, TrueFileFilter.INSTANCE);
        String prefixPath = prefix.getAbsolutePath();
        for (File file : files) {
            // The match is on the plain string, so the prefix tiles/a also matches tiles/ab.png.
            // Returned paths are relative when a relative directory was given and absolute
            // otherwise.
            if (file.getAbsolutePath().startsWith(prefixPath)) {
                paths.add(file.getPath());
            }
        }
        return paths;
    }

    @Override
    public byte[] readEntitiesDataToByteArray(String relativePath) throws IOException {
        return FileUtils.readFileToByteArray(new File(relativePath));
    }

    @Override
    public void writeEntitiesDataFromByteArray(String relativePath, byte[] data) throws IOException {
        // Missing parent directories are created, and an existing file is overwritten.
        FileUtils.writeByteArrayToFile(new File(relativePath), data);
    }

    @Override
    public boolean isEntitiesExist(String relativePath) {
        return new File(relativePath).exists();
    }
}
