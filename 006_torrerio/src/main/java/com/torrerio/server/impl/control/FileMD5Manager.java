package com.torrerio.server.impl.control;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Works out the MD5 digest (lower-case hex) of files and keeps it with the file's modification
 * time, so that a file is read again only after it has changed.
 */
public class FileMD5Manager {

    private static final FileMD5Manager INSTANCE = new FileMD5Manager();

    private final Map<String, FileInfo> fileInfos = new ConcurrentHashMap<>();

    public static FileMD5Manager getInstance() {
        return INSTANCE;
    }

    /**
     * The digest of the file at filePath, or null when it is no readable regular file.
     */
    public String getMD5(String filePath) {
        File file = new File(filePath);
        if (!file.isFile()) {
            fileInfos.remove(filePath);
            return null;
        }
        long lastUpdate = file.lastModified();
        FileInfo known = fileInfos.get(filePath);
        if (known != null && known.lastUpdate == lastUpdate) {
            return known.md5;
        }
        FileInfo fileInfo = new FileInfo();
        fileInfo.lastUpdate = lastUpdate;
        try (InputStream in = Files.newInputStream(file.toPath())) {
            fileInfo.md5 = DigestUtils.md5Hex(in);
        } catch (IOException e) {
            fileInfos.remove(filePath);
            return null;
        }
        fileInfos.put(filePath, fileInfo);
        return fileInfo.md5;
    }

    /**
     * A file's digest and the modification time (milliseconds) it was worked out for.
     */
    public static class FileInfo {
        public String md5;
        public long lastUpdate;
    }
}
