package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): cloud storage connection info manager.
 */
public class CloudStorageConnectionInfoManager {

    public static void add(com.torrerio.data.CloudStorageConnectionInfoS3 arg0) {
    }

    public static void update(String arg0, com.torrerio.data.CloudStorageConnectionInfoS3 arg1) {
    }
}
