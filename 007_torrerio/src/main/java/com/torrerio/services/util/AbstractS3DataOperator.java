/*
 * Implements the data operator calls against S3-compatible storage through a MinIO client. Each
 * path is split into a bucket and an object name. Listing rebuilds paths in the same bucket/object
 * form, so its results can be passed straight back to read, write or exists. setS3ConnectionInfo
 * must run before any other call, because each of them uses client.
 */
package com.torrerio.services.util;

import com.torrerio.services.components.commontypes.S3ConnectionInfo;

import io.minio.GetObjectArgs;
import io.minio.ListObjectsArgs;
import io.minio.MinioClient;
import io.minio.PutObjectArgs;
import io.minio.Result;
import io.minio.StatObjectArgs;
import io.minio.errors.ErrorResponseException;
import io.minio.messages.Item;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 通过 MinIO 客户端读写 S3 对象存储中的数据。相对路径的第一段为存储桶名，其余部分为对象名，
 * 例如 "tiles/chinaDT/chinaDT.xml" 为存储桶 tiles 中的对象 chinaDT/chinaDT.xml。
 */
public abstract class AbstractS3DataOperator {

    /**
     * Null until setS3ConnectionInfo runs; each later call replaces it with a new client.
     */
    protected MinioClient client;

    public void setS3ConnectionInfo(S3ConnectionInfo s3ConnectionInfo) {
        this.client = initMinioClient(s3ConnectionInfo);
    }

    protected MinioClient initMinioClient(S3ConnectionInfo s3ConnectionInfo) {
        MinioClient.Builder builder = MinioClient.builder().endpoint(s3ConnectionInfo.endpoint)
                .credentials(s3ConnectionInfo.accessKey, s3ConnectionInfo.secretKey);
        // A region is set only when one is given; otherwise the builder keeps its own default.
        if (StringUtils.isNotEmpty(s3ConnectionInfo.region)) {
            builder.region(s3ConnectionInfo.region);
        }
        return builder.build();
    }

    private static String[] splitPath(String relativePath) {
        // Backslashes become slashes and leading slashes are dropped before the split at the first
        // slash. For example, \tiles\a\b.xml gives bucket tiles and object a/b.xml, while tiles
        // alone gives an empty object name.
        String path = StringUtils.stripStart(relativePath.replace('\\', '/'), "/");
        int index = path.indexOf('/');
        if (index < 0) {
            return new String[] {path, ""};
        }
        return new String[] {path.substring(0, index), path.substring(index + 1)};
    }

    public List<String> listEntitiesPathsByPrefix(String path) {
        String[] bucketAndPrefix = splitPath(path);
        List<String> paths = new ArrayList<>();
        try {
            Iterable<Result<Item>> results = client.listObjects(ListObjectsArgs.builder().bucket(bucketAndPrefix[0])
                    .prefix(bucketAndPrefix[1]).recursive(true).build());
            for (Result<Item> result : results) {
                // The bucket is put back in front, so each result has the same form as the input
                // path.
                paths.add(bucketAndPrefix[0] + "/" + result.get().objectName());
            }
        } catch (Exception e) {
            // Checked errors from listing or from iterating results are rethrown unchecked.
            throw new IllegalStateException(e.getMessage(), e);
        }
        return paths;
    }

    public byte[] readEntitiesDataToByteArray(String relativePath) throws Exception {
        String[] bucketAndObject = splitPath(relativePath);
        try (InputStream in = client.getObject(
                GetObjectArgs.builder().bucket(bucketAndObject[0]).object(bucketAndObject[1]).build())) {
            // try-with-resources closes the object stream even when reading fails.
            return IOUtils.toByteArray(in);
        }
    }

    public void writeEntitiesDataFromByteArray(String relativePath, byte[] data) throws Exception {
        String[] bucketAndObject = splitPath(relativePath);
        client.putObject(PutObjectArgs.builder().bucket(bucketAndObject[0]).object(bucketAndObject[1])
                .stream(new ByteArrayInputStream(data), data.length, -1).build());
    }

    public boolean isEntitiesExist(String relativePath) {
        String[] bucketAndObject = splitPath(relativePath);
        try {
            client.statObject(StatObjectArgs.builder().bucket(bucketAndObject[0]).object(bucketAndObject[1]).build());
            return true;
        } catch (ErrorResponseException e) {
            return false;
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
