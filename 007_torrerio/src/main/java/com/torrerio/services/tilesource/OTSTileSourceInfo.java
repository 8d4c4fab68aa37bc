/*
 * Holds connection settings for an Alibaba Cloud Tablestore tile source: instance name, region
 * node, a public-or-internal flag and an access key pair. The copy constructor and copy()
 * duplicate these five fields on top of the base-class copy. equals and hashCode use exactly these
 * five fields and ignore whatever the base class holds. getEndPoint builds the service URL from
 * the instance, node and network flag, and toString prints that URL instead of the key pair.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.TileType;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * @Description: 阿里云表格存储 瓦片类型 TileSourceType.OTS
 */
public class OTSTileSourceInfo extends TileSourceInfo {
    private static final long serialVersionUID = -1193141897172894176L;
    /**
     * Separator placed between the host-name parts in getEndPoint.
     */
    private static final String dot = ".";
    /**
     * 阿里云表格存储连接相关
     */
    //阿里云表格存储实例名
    public String instanceName;
    //实例所在区域
    public String nodeName;
    //实例是否标记为公网或者内网
    public boolean fromPublic;
    public String accessKeyId;
    public String accessKeySecret;

    public OTSTileSourceInfo() {
        super(TileSourceType.OTS);
    }

    public OTSTileSourceInfo(OTSTileSourceInfo tileSourceInfo) {
        super(tileSourceInfo);
        this.accessKeyId = tileSourceInfo.accessKeyId;
        this.accessKeySecret = tileSourceInfo.accessKeySecret;
        this.nodeName = tileSourceInfo.nodeName;
        this.fromPublic = tileSourceInfo.fromPublic;
        this.instanceName = tileSourceInfo.instanceName;
    }

    /**
     * The type is fixed and is not read from any stored value.
     */
    public TileSourceType getType() {
        return TileSourceType.OTS;
    }

    public void setType(TileSourceType type) {

    }

    /**
     * Only image tiles are reported as supported by this source.
     */
    public TileType[] getSupportedTileTypes() {
        return new TileType[]{TileType.Image};
    }

    public int hashCode() {
        return new HashCodeBuilder(120000017, 120000019)
                .append(this.fromPublic)
                .append(this.accessKeyId)
                .append(this.accessKeySecret)
                .append(this.nodeName)
                .append(this.instanceName).toHashCode();
    }

    /**
     * Because instanceof is used, a subclass instance with the same five fields compares equal;
     * the append order differs from hashCode, which does not change the result.
     */
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        } else if (this == object) {
            return true;
        } else if (object instanceof OTSTileSourceInfo) {
            OTSTileSourceInfo info = (OTSTileSourceInfo) object;
            EqualsBuilder builder = new EqualsBuilder();
            return builder.append(info.fromPublic, this.fromPublic)
                    .append(info.accessKeyId, this.accessKeyId)
                    .append(info.accessKeySecret, this.accessKeySecret)
                    .append(info.instanceName, this.instanceName)
                    .append(info.nodeName, this.nodeName)
                    .isEquals();
        }
        return false;

    }

    public TileSourceInfo copy() {
        return new OTSTileSourceInfo(this);
    }

    /**
     * Only non-secret fields are written, so the access key pair never appears in the string; a
     * null field prints as the text null.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("(");
        builder.append("instanceName=");
        builder.append(this.instanceName);
        builder.append(", nodeName=");
        builder.append(this.nodeName);
        builder.append(", fromPublic=");
        builder.append(this.fromPublic);
        builder.append(")");
        // 特殊处理 不想密钥通过日志打印出来
        builder.append(" endPoint : ");
        builder.append(getEndPoint(this));
        return builder.toString();
    }

    public static String getEndPoint(OTSTileSourceInfo tileSourceInfo) {
        if (null == tileSourceInfo) {
            return null;
        }
        StringBuilder endPointBuilder = new StringBuilder();
        endPointBuilder.append("http://");
        endPointBuilder.append(tileSourceInfo.instanceName);
        endPointBuilder.append(dot);
        endPointBuilder.append(tileSourceInfo.nodeName);
        endPointBuilder.append(dot);
        if (tileSourceInfo.fromPublic) {
            endPointBuilder.append("ots");
        } else {
            endPointBuilder.append("ots-internal");
        }
        endPointBuilder.append(dot);
        endPointBuilder.append("aliyuncs.com");
        return endPointBuilder.toString();
    }
}
