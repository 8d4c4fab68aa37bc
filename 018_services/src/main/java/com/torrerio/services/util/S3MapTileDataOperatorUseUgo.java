/*
 * Reads and writes map tile data in S3-compatible storage, and registers the same connection with
 * CloudStorageConnectionInfoManager so that CompactFile can read compact tile files through it.
 * setS3ConnectionInfo must run before extract2DCompactFile. It builds the MinIO client, converts
 * the connection into a CloudStorageConnectionInfoS3 named after the current time in milliseconds,
 * and registers that object. extract2DCompactFile splits a file path into bucket and key, and
 * points the registered connection at that bucket when it differs. It then reads one tile through
 * a path built from the registered name. Plain entity reads, writes, listings and existence checks
 * pass to AbstractS3DataOperator.
 */
package com.torrerio.services.util;

import com.google.common.annotations.VisibleForTesting;
import com.torrerio.data.CloudStorageConnectionInfoManager;
import com.torrerio.data.CloudStorageConnectionInfoS3;
import com.torrerio.data.processing.CompactFile;
import com.torrerio.services.components.commontypes.S3ConnectionInfo;
import com.torrerio.services.components.spi.UseS3;
import com.torrerio.services.components.spi.UseUgo;

import io.minio.MinioClient;
import io.minio.http.HttpUtils;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

@UseUgo
@UseS3
public class S3MapTileDataOperatorUseUgo extends AbstractS3DataOperator implements MapTileDataOperatorUseUgo {

    /**
     * Name the connection is registered under. S3ConnectionToCloudStorageS3 sets it, and
     * extract2DCompactFile reuses it as the first segment of every compact file path.
     */
    private String timestampName;

    private static final LocLogger LOG = LogUtil.getLocLogger(S3MapTileDataOperatorUseUgo.class, ResourceManager
            .getCommontypesResource());
    private S3ConnectionInfo s3ConnectionInfo;
    /**
     * The registered connection. extract2DCompactFile changes its bucket in place. It stays null
     * until setS3ConnectionInfo runs, for example in instances from forClient.
     */
    private CloudStorageConnectionInfoS3 cloudStorageConnectionInfo;
    /**
     * 紧凑切片文件密码
     */
    public String psd;

    public CloudStorageConnectionInfoS3 getStorageConnectionInfoS3() {
        return cloudStorageConnectionInfo;
    }

    public void setS3ConnectionInfo(S3ConnectionInfo s3ConnectionInfo) {
        this.s3ConnectionInfo = s3ConnectionInfo;

        // The client is built first, then the connection is converted and registered.
        // extract2DCompactFile finds the connection only after this method has run, because the
        // name it puts in its paths comes from the conversion.
        this.client = initMinioClient(s3ConnectionInfo);
        // 解析得到云存储连接信息
        this.cloudStorageConnectionInfo = S3ConnectionToCloudStorageS3(s3ConnectionInfo);
        // 注册云存储到ugo
        CloudStorageConnectionInfoManager.add(this.cloudStorageConnectionInfo);
    }

    public CloudStorageConnectionInfoS3 S3ConnectionToCloudStorageS3(S3ConnectionInfo s3ConnectionInfo) {
        CloudStorageConnectionInfoS3 storageConnectionInfoS3 = null;
        // Each call replaces timestampName, so later reads use the name from the most recent
        // conversion.
        timestampName = System.currentTimeMillis() + "";
        storageConnectionInfoS3 = new CloudStorageConnectionInfoS3(timestampName);
        storageConnectionInfoS3.setAccessKeyID(s3ConnectionInfo.accessKey);

        // 添加云存储options
        Map<String, String> options = new HashMap<>();
        options.put("AWS_NO_SIGN_REQUEST", "NO");
        options.put("AWS_VIRTUAL_HOSTING", "FALSE");
        try {
            // Only the host and the port form the endpoint; the scheme sets AWS_HTTPS and the path
            // is dropped. For example, an endpoint with port 9000 becomes "host:9000". Without an
            // explicit port, getPort returns -1 and only the host is kept.
            URL url = HttpUtils.getBaseUrl(s3ConnectionInfo.endpoint).url();
            String host = url.getHost();
            int port = url.getPort();
            options.put("AWS_HTTPS", "https".equalsIgnoreCase(url.getProtocol()) ? "YES" : "NO");
            if (port > 0) {
                host = host + ":" + String.valueOf(port);
            }
            storageConnectionInfoS3.setEndPoint(host);
            storageConnectionInfoS3.setOptions(options);
        } catch (Exception e) {
            LOG.warn("endpoint " + s3ConnectionInfo.endpoint + " not valid ", e);
        }
        storageConnectionInfoS3.setSecretAccessKey(s3ConnectionInfo.secretKey);
        return storageConnectionInfoS3;

    }


    /**
     * This override and the next three pass their arguments straight to AbstractS3DataOperator and
     * return its result unchanged.
     */
    @Override
    public List<String> listEntitiesPathsByPrefix(String prefix) {
        return super.listEntitiesPathsByPrefix(prefix);
    }

    @Override
    public byte[] readEntitiesDataToByteArray(String entityPath) throws Exception {
        return super.readEntitiesDataToByteArray(entityPath);
    }

    @Override
    public void writeEntitiesDataFromByteArray(String entityPath, byte[] bytes) throws Exception {
        super.writeEntitiesDataFromByteArray(entityPath, bytes);
    }

    @Override
    public boolean isEntitiesExist(String keyName) {
        return super.isEntitiesExist(keyName);
    }


    @Override
    public byte[] extract2DCompactFile(File file, String password, int x, int y) {
        // Reduces the tile row and column to 0..127 inside the compact block. A negative remainder
        // is mirrored: y = -1 gives -1 % 128 = -1, which becomes 0, and y = -130 gives -2, which
        // becomes 1. A positive x = 300 gives 44.
        int d1 = y % 128, d2 = x % 128;
        if (d1 < 0) {
            d1 = Math.abs(d1) - 1;
        }
        if (d2 < 0) {
            d2 = Math.abs(d2) - 1;
        }
        // The first path segment is taken as the bucket and the rest as the key inside it.
        String[] bucketAndPrefix = splitPath(file.getPath());
        // The bucket check and the read hold the same lock, so that no read runs against a bucket
        // set by another thread. When the connection is null, as with forClient, no update is made.
        synchronized (this) {
            if (cloudStorageConnectionInfo != null
                    && !Objects.equals(cloudStorageConnectionInfo.getBucket(), bucketAndPrefix[0])) {
                updateBucket(bucketAndPrefix);
            }
            return CompactFile.getData("//" + timestampName + "/" + bucketAndPrefix[1], psd, d1, d2);
        }
    }

    /**
     * Only called while extract2DCompactFile already holds the lock on this object, so the
     * reentrant synchronized adds no wait. The repeated check updates only a bucket that really
     * differs, and the manager is told under the same registered name.
     */
    private synchronized void updateBucket(String[] bucketAndPrefix) {
        if (!Objects.equals(cloudStorageConnectionInfo.getBucket(), bucketAndPrefix[0])) {
            cloudStorageConnectionInfo.setBucket(bucketAndPrefix[0]);
            CloudStorageConnectionInfoManager.update(cloudStorageConnectionInfo.getName(), cloudStorageConnectionInfo);
        }
    }

    /**
     * Splits at the first slash only. For example \tiles\a\b.cf becomes tiles/a/b.cf and then the
     * pair tiles and a/b.cf.
     */
    private String[] splitPath(String path) {
        return normalizePath(path).split("/", 2);
    }

    private String normalizePath(String path) {
        String normalizedPath = StringUtils.replace(path, "\\", "/");
        // Strips every leading slash through recursion, so //tiles/x becomes tiles/x before
        // splitting.
        if (normalizedPath.startsWith("/")) {
            normalizedPath = normalizePath(normalizedPath.substring(1));
        }
        return normalizedPath;
    }

    private S3MapTileDataOperatorUseUgo withClient(MinioClient client) {
        this.client = client;
        return this;
    }

    @VisibleForTesting
    static S3MapTileDataOperatorUseUgo forClient(MinioClient client) {
        return new S3MapTileDataOperatorUseUgo().withClient(client);
    }

    /**
     * 设置密码
     */
    @Override
    public void setPassword(String psd) {
        // extract2DCompactFile passes this stored value to CompactFile, not its own password
        // argument.
        this.psd = psd;
    }

    /**
     * 获取密码
     */
    public String getPassword() {
        return this.psd;
    }
}
