/*
 * Describes one version in a tile version chain: its name, its parent's name, the update made
 * relative to that parent, and a creation time. Equality compares all five fields, and both
 * constructors go through assignFields, which gives the new version its own VersionUpdate.
 */
package com.torrerio.services.tilesource;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 版本描述及更新内容
 *
 */
public class TileVersion {
    /**
     * 版本名称（或版本号）。<br>
     * 名称不同，版本必定不同。<br>
     */
    public String name;
    /**
     * 版本描述，简要的版本内容介绍<br>
     */
    public String desc;
    /**
     * 父版本号。<br>
     * 原始版本的父版本为空
     */
    public String parent;
    /**
     * 该版本相对于其父版本的更新内容<br>
     * 原始版本的更新内容为空
     */
    public VersionUpdate update;
    /**
     * 创建该版本的时间戳(ms)
     */
    public long timestamp;

    public TileVersion() {
    }

    /**
     * 切片版本描述构造函数
     *
     * @param tileVersion 切片版本描述对象
     * @exception IllegalArgumentException tileVersion 为 null
     */
    public TileVersion(TileVersion tileVersion) {
        // A null source is rejected instead of producing an empty version.
        if (tileVersion == null) {
            throw new IllegalArgumentException();
        }

        assignFields(tileVersion.name, tileVersion.desc, tileVersion.parent, tileVersion.update, tileVersion.timestamp);
    }

    /**
     * 版本初始化参数
     *
     * @param name      版本名称
     * @param desc      版本描述
     * @param parent    父版本
     * @param update    更新信息
     * @param timestamp 创建版本时的时间戳
     */
    public TileVersion(String name, String desc, String parent, VersionUpdate update, long timestamp) {
        assignFields(name, desc, parent, update, timestamp);
    }

    private void assignFields(String name, String desc, String parent, VersionUpdate update, long timestamp) {
        this.name = name;
        this.desc = desc;
        this.parent = parent;
        // Builds a new VersionUpdate from the given one instead of storing the argument itself;
        // null stays null.
        this.update = update == null ? null : new VersionUpdate(update);
        this.timestamp = timestamp;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(120000009, 120000011);
        builder.append(this.name);
        builder.append(this.desc);
        builder.append(this.parent);
        // A null update is left out of the hash; equals still compares it, and equal versions have
        // equal updates, so the hash stays consistent with equals.
        if (this.update != null) {
            builder.append(this.update);
        }
        builder.append(this.timestamp);
        return builder.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (!(obj instanceof TileVersion)) {
            return false;
        }

        TileVersion rhs = (TileVersion) obj;

        final EqualsBuilder eb = new EqualsBuilder();
        eb.append(this.name, rhs.name);
        eb.append(this.desc, rhs.desc);
        eb.append(this.parent, rhs.parent);
        eb.append(this.update, rhs.update);
        eb.append(this.timestamp, rhs.timestamp);
        return eb.isEquals();
    }

    /**
     * Same as the copy constructor, including the separate VersionUpdate.
     */
    public TileVersion copy() {
        return new TileVersion(this);
    }
}
