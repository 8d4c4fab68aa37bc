package com.torrerio.data;

import java.io.File;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the engine's file access; here
 * the local file system only.
 */
public class VirtualFile {

    private VirtualFile() {
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean delete(String path) {
        return path != null && new File(path).delete();
    }

    /**
     * Lists a folder: index 0 holds the paths of its subfolders, index 1 the paths of its files.
     * Null when the path is no folder.
     */
    public static String[][] list(String path) {
        File[] children = path == null ? null : new File(path).listFiles();
        if (children == null) {
            return null;
        }
        java.util.List<String> folders = new java.util.ArrayList<>();
        java.util.List<String> files = new java.util.ArrayList<>();
        for (File child : children) {
            (child.isDirectory() ? folders : files).add(child.getPath());
        }
        return new String[][]{folders.toArray(new String[0]), files.toArray(new String[0])};
    }
}
