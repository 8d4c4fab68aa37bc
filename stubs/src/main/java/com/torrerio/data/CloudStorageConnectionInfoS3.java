package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): cloud storage connection info s3.
 */
public class CloudStorageConnectionInfoS3 {
    private String accessKeyID;

    public void setAccessKeyID(String arg0) {
        this.accessKeyID = arg0;
    }
    private String endPoint;

    public void setEndPoint(String arg0) {
        this.endPoint = arg0;
    }
    private java.util.Map options;

    public void setOptions(java.util.Map arg0) {
        this.options = arg0;
    }
    private String secretAccessKey;

    public void setSecretAccessKey(String arg0) {
        this.secretAccessKey = arg0;
    }
    private String bucket;

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String arg0) {
        this.bucket = arg0;
    }
    private String name;

    public String getName() {
        return name;
    }

    public CloudStorageConnectionInfoS3(String arg0) {
    }
}
