/*
 * An S3 data operator backed by a MinIO client, which is built from connection info in normal use
 * or injected directly by tests.
 */
package com.torrerio.services.util;

import com.google.common.annotations.VisibleForTesting;
import com.torrerio.services.components.commontypes.S3ConnectionInfo;

import io.minio.MinioClient;

public class S3DataOperator extends AbstractS3DataOperator implements DataOperator {

    private S3DataOperator() {
        super();
    }

    public S3DataOperator(S3ConnectionInfo s3cInfo) {
        client = initMinioClient(s3cInfo);
    }

    private S3DataOperator withClient(MinioClient client) {
        this.client = client;
        return this;
    }

    @VisibleForTesting
    static S3DataOperator forClient(MinioClient client) {
        return new S3DataOperator().withClient(client);
    }
}
