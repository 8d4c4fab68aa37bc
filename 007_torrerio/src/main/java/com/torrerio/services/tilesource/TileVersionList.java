/*
 * Keeps tile versions as one linear chain that starts at a single original version with a null
 * parent and runs from parent to child, stored in that order. rebuildChain enforces and restores
 * this order after construction from an array and after each add. add may only extend the chain
 * from its last version, and remove may only drop the last one. getActualVersion walks from a
 * tile's version up through its parents to the nearest version whose update touched the tile.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 瓦片版本序列
 *
 */
public class TileVersionList {
    private List<TileVersion> versions = new ArrayList<TileVersion>();

    /**
     * 瓦片版本列表构造函数
     */
    public TileVersionList() {
    }

    /**
     * A null or empty array leaves no original version, so rebuildChain throws
     * IllegalStateException; only the no-argument constructor yields an empty list.
     */
    public TileVersionList(TileVersion[] versionArray) {
        if (versionArray != null) {
            versions.addAll(Arrays.asList(versionArray));
        }
        rebuildChain();
    }

    /**
     * 瓦片版本增加新的版本
     *
     * @param tileVersion 要添加的版本
     */
    public void add(TileVersion tileVersion) {
        // 1，设置该版本的父版本
        String parent = tileVersion.parent;
        // An explicit parent must exist and be the last version, e.g. with chain A, B, adding C
        // with parent A fails while parent B succeeds.
        if (parent != null) {
            boolean parentExists = get(parent) != null;
            if (!parentExists) {
                throw new IllegalArgumentException("parent version " + parent + " does not exists");
            }

            // 如果parent不是最后一个版本，则不能添加，不允许已有其他版本使用父版本
            if (!parent.equals(versions.get(versions.size() - 1).name)) {
                throw new IllegalArgumentException("version " + parent + " has more than one child version");
            }
        } else {
            // With no parent given, the new version is attached to the last version, or becomes
            // the original when the list is empty; the argument's parent field is overwritten.
            boolean getParentVersion = size() > 0;
            if (getParentVersion) {
                parent = versions.get(versions.size() - 1).name;
            }
            tileVersion.parent = parent;
        }

        versions.add(tileVersion);
        rebuildChain();
    }

    /**
     * 移除指定的瓦片版本
     *
     * @param tileVersion 要移除的瓦片版本
     */
    public void remove(TileVersion tileVersion) {
        // 1，要删除的版本必须存在
        if (!versions.contains(tileVersion)) {
            // contains matches with TileVersion.equals over every field, so the argument must
            // equal the stored version, not merely share its name.
            throw new IllegalArgumentException("version " + tileVersion.name + " does not exists ");
        }
        // 2，要删除的版本必须是最后一个版本
        if (versions.indexOf(tileVersion) != versions.size() - 1) {
            // Only the last version may go, which keeps the rest of the chain valid without
            // rebuildChain; removing the sole version leaves an empty list.
            throw new IllegalArgumentException("it is not supported to remove a middile version ");
        }
        // 3，删除本结点
        versions.remove(tileVersion);
    }

    /**
     * 返回瓦片版本的个数
     *
     * @return 瓦片版本的个数
     */
    public int size() {
        return versions.size();
    }

    /**
     * 根据指定版本的名称，获取一个对应的副本
     *
     * @param version 指定版本名称
     * @return 指定版本名称对应的瓦片版本描述对象
     */
    public TileVersion get(String version) {
        // Returns a copy, so changes to the result do not reach the stored version; a null name
        // matches nothing.
        for (TileVersion tileVersion : versions) {
            if (tileVersion == null || tileVersion.name == null) {
                continue;
            }

            if (tileVersion.name.equals(version)) {
                return new TileVersion(tileVersion);
            }
        }
        return null;
    }

    public void replace(String name, TileVersion newVersion) {
        // Unknown names are ignored; the replacement is stored as given without rebuilding the
        // chain, so order and links are whatever the new version carries.
        int index = indexOf(name);
        if (index == -1) {
            return;
        }
        this.versions.set(index, newVersion);
    }

    /**
     * 将瓦片版本头信息列表转换为对应的数组
     *
     * @return 瓦片版本描述对象数组
     */
    public TileVersion[] toArray() {
        // The array holds the stored objects themselves, unlike get, which hands out copies.
        TileVersion[] array = new TileVersion[versions.size()];
        return versions.toArray(array);
    }

    /**
     * 获取瓦片对应的版本号，如果不存在则抛出异常；
     * 如果瓦片的版本号为null，则利用最新版本号进行补充
     *
     * @param original       原点坐标
     * @param tileWidthInPix 瓦片像素宽度
     * @param tile           瓦片对象
     * @return 瓦片的版本号
     */
    public String getActualVersion(Point2D original, int tileWidthInPix, Tile tile) {
        // A tile without a version is given the last version's name, which changes the tile passed
        // in.
        if (tile.version == null) {
            TileVersion lastVersion = getLastVersion();
            if (lastVersion == null) {
                throw new IllegalStateException("no version found");
            }
            tile.version = lastVersion.name;
        }

        boolean exists = contain(tile.version);
        if (!exists) {
            throw new IllegalArgumentException("tile version " + tile.version + " does not exists");
        }

        String actualVersion = null;
        TileVersion tileVersion = get(tile.version);
        // Example: chain V1, V2, V3 where V2's update misses the tile and V3's covers it; a tile
        // at V3 yields V3, while a tile at V2 moves past V2 and then V1, which has no update, to
        // get(null), which returns null and ends the loop, so the original V1 is used.
        while (tileVersion != null) {
            VersionUpdate update = tileVersion.update;
            // 如果版本没有更新情况记录，则继续向上查找
            if (update == null) {
                tileVersion = get(tileVersion.parent);
                continue;
            }
            boolean updated = update.tileUpdated(original, tileWidthInPix, tile);
            if (updated) {
                actualVersion = tileVersion.name;
                break;
            }
            // 当前版本未更新，继续向上查找
            tileVersion = get(tileVersion.parent);
        }

        if (actualVersion == null) {
            // 原始版本时，未更新情况为空
            actualVersion = getOriginalVersion().name;
        }

        return actualVersion;
    }

    /**
     * 判断瓦片列表中是否包含指定的瓦片版本
     *
     * @param versionName 瓦片版本
     * @return 如果包含指定瓦片版本，则为true，否则为false
     */
    public boolean contain(String versionName) {
        return get(versionName) != null;
    }

    public int indexOf(String versionName) {
        for (int i = 0; i < versions.size(); i++) {
            TileVersion tileVersion = versions.get(i);
            if (tileVersion == null || tileVersion.name == null) {
                continue;
            }
            if (tileVersion.name.equals(versionName)) {
                return i;
            }

        }
        return -1;
    }

    /**
     * 瓦片版本的首个版本
     *
     * @return 「未经编辑的」 原始版本
     */
    public TileVersion getOriginalVersion() {
        // Index 0 holds the original because rebuildChain places it first; null when the list is
        // empty.
        if (size() == 0) {
            return null;
        }
        return versions.get(0);
    }

    /**
     * 瓦片版本列表的最新版本
     *
     * @return 最新版本
     */
    public TileVersion getLastVersion() {
        int size = versions.size();
        if (size == 0) {
            return null;
        }
        return versions.get(size - 1);
    }

    /**
     * 查询指定范围内更新过的瓦片版本列表
     *
     * @param bounds 查询范围
     * @return 范围内更新过的瓦片版本列表
     */
    public List<String> queryUpdatedVersion(Rectangle2D bounds) {
        // Returns, in chain order, the names of versions whose update bounds intersect the given
        // bounds, skipping versions without an update or bounds; the local list shadows the field,
        // so the field is read through this.
        if (bounds == null) {
            throw new IllegalArgumentException("bounds null");
        }
        if (!bounds.isValid()) {
            throw new IllegalArgumentException("bounds not valid");
        }

        List<String> versions = new ArrayList<String>();
        int size = this.versions.size();
        for (int i = 0; i < size; i++) {
            TileVersion tileVersion = this.versions.get(i);
            if (tileVersion == null || tileVersion.update == null || tileVersion.update.bounds == null) {
                continue;
            }
            if (Rectangle2D.isIntersected(bounds, tileVersion.update.bounds)) {
                versions.add(tileVersion.name);
            }
        }
        return versions;
    }

    // 确保版本更新链结构的可靠性，按父子关系从原始版本开始重新排列
    private void rebuildChain() {
        List<TileVersion> tmpVersions = new ArrayList<TileVersion>();
        List<TileVersion> newVersions = new ArrayList<TileVersion>();
        tmpVersions.addAll(versions);

        TileVersion originalVersion = null;
        int originalCount = 0;
        // Exactly one version may have a null parent; zero or several throw IllegalStateException.
        for (TileVersion tileVersion : tmpVersions) {
            if (tileVersion.parent == null) {
                originalVersion = tileVersion;
                originalCount++;
            }
        }
        if (originalCount == 0) {
            throw new IllegalStateException("no original version found");
        }
        if (originalCount > 1) {
            throw new IllegalStateException("more than one original version found");
        }

        TileVersion tileVersion = originalVersion;
        // Follows each version to its first child until all are placed; a leftover version means a
        // branch or an orphan, e.g. B and C both with parent A give A, B and then throw because C
        // remains.
        while (tmpVersions.size() > 0 && tileVersion != null) {
            newVersions.add(tileVersion);
            tmpVersions.remove(tileVersion);

            String tileVersionName = tileVersion.name;
            tileVersion = findChildVersion(tileVersionName, tmpVersions);
            if (tileVersion == null && tmpVersions.size() > 0) {
                throw new IllegalStateException("no child version of version " + tileVersionName + " found ");
            }
        }
        versions = newVersions;
    }

    // 根据指定的父版本名称查找其子版本
    private TileVersion findChildVersion(String parentVersionName, List<TileVersion> tmpVersions) {
        // Returns the first version whose parent is the given name, or null; versions with a null
        // parent never match.
        for (TileVersion tileVersion : tmpVersions) {
            if (parentVersionName.equals(tileVersion.parent)) {
                return tileVersion;
            }
        }
        return null;
    }
}
