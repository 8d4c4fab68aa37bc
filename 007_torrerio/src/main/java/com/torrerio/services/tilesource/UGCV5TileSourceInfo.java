/*
 * Connection details for a UGCV5 tile source: the SMTiles source info plus a storage type and
 * optional S3 connection settings. Most of the work happens in the overridden outputPath setter. A
 * value starting with http, https or s3 is parsed into an endpoint, a path, a region and keys. A
 * local-style path loses an /s3/ or /vsis3/ prefix, but only when S3 settings are already present.
 * toString writes the S3 settings back out in query-string form, and copy rebuilds an instance by
 * calling these setters again. The type is always UGCV5.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.S3ConnectionInfo;
import com.torrerio.services.components.commontypes.StorageType;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * UGCV5 瓦片源信息
 *
 */
public class UGCV5TileSourceInfo extends SMTilesTileSourceInfo {

    /**
     * serial version.
     */
    private static final long serialVersionUID = 6909879412922503774L;

    /**
     * 存储类型
     */
    private StorageType       storageType      = StorageType.Original;

    /**
     * Null means the source is not S3-backed; the value is set directly or by parsing a URL in
     * outputPath.
     */
    private S3ConnectionInfo  s3ConnectionInfo;

    /**
     * 默认的构造函数。
     */
    public UGCV5TileSourceInfo() {
        assignType(TileSourceType.UGCV5);
    }

    /**
     * s3ConnectionInfo is still null here, so only a URL path triggers S3 parsing, and an /s3/
     * prefix is kept as given.
     */
    public UGCV5TileSourceInfo(String outputPath) {
        super(outputPath);
        this.outputPath(outputPath);
        assignType(TileSourceType.UGCV5);
    }

    /**
     * The S3 settings are assigned before outputPath runs, so a path such as "/s3/bucket/cache" is
     * stored as "bucket/cache".
     */
    public UGCV5TileSourceInfo(String outputPath, S3ConnectionInfo s3ConnectionInfo) {
        super(outputPath);
        assignType(TileSourceType.UGCV5);
        this.s3ConnectionInfo = s3ConnectionInfo;
        this.outputPath(outputPath);
    }

    /**
     * 获得瓦片源的类型。
     *
     * @return 瓦片源类型。
     * @see #setType
     */
    @Override
    public TileSourceType getType() {
        // Always UGCV5, whatever assignType last stored.
        return TileSourceType.UGCV5;
    }

    /**
     * 设置瓦片源的类型，只能设置为 UGCV5，否则抛出 IllegalArgumentException。
     *
     * @param type 瓦片源的类型。
     * @see #getType
     */
    @Override
    public void setType(TileSourceType type) {
        if (!TileSourceType.UGCV5.equals(type)) {
            throw new IllegalArgumentException();
        }
        assignType(type);
    }

    public UGCV5TileSourceInfo setS3ConnectionInfo(S3ConnectionInfo s3ConnectionInfo) {
        this.s3ConnectionInfo = s3ConnectionInfo;
        return this;
    }

    public S3ConnectionInfo getS3ConnectionInfo() {
        return s3ConnectionInfo;
    }

    public StorageType getStorageType() {
        return this.storageType;
    }

    public void setStorageType(StorageType storageType) {
        this.storageType = storageType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // The getClass check means a subclass instance never equals a UGCV5TileSourceInfo.
        if (o == null || getClass() != o.getClass())
            return false;

        UGCV5TileSourceInfo that = (UGCV5TileSourceInfo) o;

        return new EqualsBuilder().appendSuper(super.equals(o))
                .append(storageType, that.storageType)
                .append(s3ConnectionInfo, that.s3ConnectionInfo)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37).appendSuper(super.hashCode())
                .append(storageType)
                .append(s3ConnectionInfo)
                .toHashCode();
    }

    @Override
    public UGCV5TileSourceInfo outputPath(String outputPath) {
        // The raw value is stored first; the branches below may overwrite it with a parsed or
        // stripped form.
        super.outputPath(outputPath);
        if (outputPath.startsWith("http://") || outputPath.startsWith("https://")
                || outputPath.startsWith("s3://")) {
            // A URL replaces any existing s3ConnectionInfo with one built from that URL.
            initS3ConnectionInfoFromURL(outputPath);
        } else {
            if (s3ConnectionInfo != null) {
                if (outputPath.startsWith("/s3/")) {
                    // "/s3/" is 4 characters and "/vsis3/" is 7, so "/vsis3/bucket/cache" becomes
                    // "bucket/cache".
                    super.outputPath(outputPath.substring(4));
                } else if (outputPath.startsWith("/vsis3/")) {
                    super.outputPath(outputPath.substring(7));
                }
            }
        }

        return this;
    }

    @Override
    public TileSourceInfo copy() {
        // setS3ConnectionInfo runs before outputPath so that prefix handling sees the same S3
        // settings; the copy holds the same S3ConnectionInfo object as this instance.
        UGCV5TileSourceInfo info = (UGCV5TileSourceInfo) new UGCV5TileSourceInfo()
                .setS3ConnectionInfo(getS3ConnectionInfo())
                .outputPath(getOutputPath())
                .type(TileSourceType.UGCV5);
        info.setStorageType(storageType);
        return info;
    }

    private void initS3ConnectionInfoFromURL(String configUrl) {
        if (StringUtils.isEmpty(configUrl)) {
            return;
        }
        S3ConnectionInfo s3ConnectionInfo = new S3ConnectionInfo();
        try {
            URI uri = new URI(configUrl);
            s3ConnectionInfo.endpoint = new StringBuilder(uri.getScheme())
                    .append("://")
                    .append(uri.getAuthority())
                    .toString();
            super.outputPath(uri.getPath());
            String query = uri.getQuery();
            if (StringUtils.isEmpty(query)) {
                this.s3ConnectionInfo = s3ConnectionInfo;
                return;
            }
            // Keys are matched as written here, including "regin", and unrecognised query items
            // are ignored.
            String[] queries = query.split("&");
            for (String queryItem : queries) {
                if (queryItem.startsWith("regin=")) {
                    s3ConnectionInfo.region = queryItem.substring(6)
                            .split("/")[0];
                } else if (queryItem.startsWith("accessKey=")) {
                    s3ConnectionInfo.accessKey = queryItem.substring(10);
                } else if (queryItem.startsWith("secretKey=")) {
                    s3ConnectionInfo.secretKey = queryItem.substring(10);
                }
            }
        } catch (URISyntaxException e) {
            // On a malformed URL the stack trace is printed and the new S3ConnectionInfo, with no
            // fields filled, is still assigned below. The output path keeps the raw value stored
            // earlier.
            e.printStackTrace();
        }

        this.s3ConnectionInfo = s3ConnectionInfo;
    }

    @Override
    public String toString() {
        // Without s3ConnectionInfo, the superclass form is returned. Empty parts are omitted.
        if (s3ConnectionInfo == null) {
            return super.toString();
        }
        StringBuilder configURL = new StringBuilder();
        configURL.append(s3ConnectionInfo.endpoint);
        configURL.append("?");

        if(StringUtils.isNotEmpty(this.getOutputPath())) {
            configURL.append("path=");
            configURL.append(this.getOutputPath());
            configURL.append("&");
        }
        if(StringUtils.isNotEmpty(s3ConnectionInfo.region)) {
            configURL.append("regin=");
            configURL.append(s3ConnectionInfo.region);
            configURL.append("&");
        }
        if(StringUtils.isNotEmpty(s3ConnectionInfo.accessKey)) {
            configURL.append("accessKey=");
            configURL.append(s3ConnectionInfo.accessKey);
            configURL.append("&");
        }
        if(StringUtils.isNotEmpty(s3ConnectionInfo.secretKey)) {
            configURL.append("secretKey=");
            configURL.append(s3ConnectionInfo.secretKey);
            configURL.append("&");
        }
        configURL.deleteCharAt(configURL.length() - 1);
        return configURL.toString();
    }

}
