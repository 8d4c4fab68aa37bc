/*
 * Describes a tile source kept in a FastDFS cluster as a list of tracker addresses and a list of
 * storage-node groups. Equality and hashing compare the type and both arrays element by element
 * through the commons-lang builders, so two instances with the same contents work as the same map
 * key. The setters store copies of the given arrays, the getters return the stored arrays, and
 * copy() gives the new instance the same array objects. The type is fixed: getType always returns
 * FastDFS and setType throws for any other value.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.TileType;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * FastDFS切片描述信息
 */
public class FastDFSTileSourceInfo extends TileSourceInfo {

    private static final long serialVersionUID = 1L;

    private String[] fdfsTrackers;
    private String[][] fdhtGroups;

    @Override
    public int hashCode() {
        // HashCodeBuilder walks arrays by content, nested ones included, so the hash follows the
        // tracker and group strings rather than array identity.
        HashCodeBuilder builder = new HashCodeBuilder(120000001, 120000003)
                .append(fdfsTrackers)
                .append(fdhtGroups);

        // getType is overridden to return FastDFS, so the type always takes part in the hash.
        if (getType() != null) {
            builder.append(getType());
        }
        return builder.toHashCode();
    }

    @Override
    public TileType[] getSupportedTileTypes() {
        // Only image tiles can be served from this source.
        return new TileType[] { TileType.Image };
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        if (!(obj instanceof FastDFSTileSourceInfo)) {
            return false;
        }

        FastDFSTileSourceInfo dtsi = (FastDFSTileSourceInfo) obj;

        // EqualsBuilder compares the arrays element by element, recursing into the inner group
        // arrays, and two null arrays count as equal.
        return new EqualsBuilder()
                .append(getType(), dtsi.getType())
                .append(fdfsTrackers, dtsi.fdfsTrackers)
                .append(fdhtGroups, dtsi.fdhtGroups)
                .isEquals();
    }

    /**
     * 返回 FastDFS 集群中 tracker 服务器。
     * 
     * @return FastDFS 集群中 tracker 服务器。
     */
    public String[] getFdfsTrackers() {
        return fdfsTrackers;
    }

    /**
     * 设置 FastDFS 集群中 tracker 服务器。
     * 
     * @param fdfsTrackers FastDFS 集群中 tracker 服务器。
     */
    public void setFdfsTrackers(String[] fdfsTrackers) {
        // A null argument leaves the current trackers in place rather than clearing them;
        // otherwise a copy is stored, so later edits to the caller's array do not reach this
        // object.
        if (fdfsTrackers != null) {
            this.fdfsTrackers = new String[fdfsTrackers.length];
            System.arraycopy(fdfsTrackers, 0, this.fdfsTrackers, 0, fdfsTrackers.length);
        }
    }

    /**
     * 返回 FastDFS 集群中所有分组 group 的名称，每个分组中包含的存储节点放在同一个数组中以对外提供读服务。
     * 
     * @return FastDFS 集群中所有分组 group 的信息。
     */
    public String[][] getFdhtGroups() {
        return fdhtGroups;
    }

    /**
     * 设置 FastDFS 集群中所有分组 group 的名称，每个分组中包含的存储节点放在同一个数组中以对外提供读服务。
     * 
     * @param fdhtGroups FastDFS 集群中所有分组 group 的信息。
     */
    public void setFdhtGroups(String[][] fdhtGroups) {
        // Null or empty input keeps the current groups. Each inner array is copied on its own, so
        // every inner element must be non-null or reading its length throws NullPointerException.
        if (fdhtGroups != null && fdhtGroups.length > 0) {
            this.fdhtGroups = new String[fdhtGroups.length][];
            for (int i = 0; i < fdhtGroups.length; i++) {
                this.fdhtGroups[i] = new String[fdhtGroups[i].length];
                System.arraycopy(fdhtGroups[i], 0, this.fdhtGroups[i], 0, fdhtGroups[i].length);
            }
        }
    }

    /**
     * 返回切片数据源类型，即 FastDFS 存储。
     */
    @Override
    public TileSourceType getType() {
        return TileSourceType.FastDFS;
    }

    /**
     * 设置切片数据源类型，如果与 FastDFS 对应的类型不匹配则会报错
     */
    @Override
    public void setType(TileSourceType type) {
        // FastDFS.equals(null) is false, so null is rejected with IllegalArgumentException just
        // like any other type.
        if (!TileSourceType.FastDFS.equals(type)) {
            throw new IllegalArgumentException();
        }
        super.setType(type);
    }

    @Override
    public String toString() {
        StringBuffer result = new StringBuffer();

        result.append("(");
        result.append("fdfsTrackers=");
        // ArrayUtils.toString renders an array as "{a,b}" and a null array as "{}".
        result.append(ArrayUtils.toString(fdfsTrackers));
        result.append(",");
        result.append("fdhtGroups=");
        result.append(ArrayUtils.toString(fdhtGroups));
        result.append(")");
        return result.toString();
    }

    @Override
    public TileSourceInfo copy() {
        FastDFSTileSourceInfo metadata = new FastDFSTileSourceInfo();
        // This call passes the check in setType because it supplies FastDFS.
        metadata.setType(TileSourceType.FastDFS);
        // The arrays are assigned directly rather than through the copying setters, so the copy
        // and this object hold the same array objects.
        metadata.fdfsTrackers = this.fdfsTrackers;
        metadata.fdhtGroups = this.fdhtGroups;

        return metadata;
    }
}
