/*
 * The constructor ignores its argument and nothing assigns name, so getName always returns null.
 */
package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): cloud storage connection info s3.
 */
public class CloudStorageConnectionInfoS3 {
    private String accessKeyID;

    public void setAccessKeyID(String accessKeyID) {
        this.accessKeyID = accessKeyID;
    }
    private String endPoint;

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }
    private java.util.Map options;

    public void setOptions(java.util.Map options) {
        this.options = options;
    }
    private String secretAccessKey;

    public void setSecretAccessKey(String secretAccessKey) {
        this.secretAccessKey = secretAccessKey;
    }
    private String bucket;

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }
    private String name;

    public String getName() {
        return name;
    }

    public CloudStorageConnectionInfoS3(String arg0) {
    }
}
