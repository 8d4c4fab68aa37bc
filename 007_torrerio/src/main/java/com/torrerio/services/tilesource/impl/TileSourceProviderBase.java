/*
 * Keeps the tilesets of a file-based tile source and answers lookups against them. Subclasses fill
 * the list in open and may build new tilesets in create. connect closes and drops the current
 * tilesets before open runs again, and refresh repeats connect with the last info, so every
 * reconnect reopens the files. Lookups return null while not connected.
 */
package com.torrerio.services.tilesource.impl;

import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.RemoteTileSourceAvailableListener;
import com.torrerio.services.tilesource.RemoteTileSourceChangedListener;
import com.torrerio.services.tilesource.TileSourceProvider;
import com.torrerio.services.tilesource.Tileset;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * 本地文件切片源的公共部分：已连接的 Tileset 列表，按名称或元数据查找。本地文件源不会上下线，监听器不被调用。
 *
 * @param <T> 连接信息类型
 */
public abstract class TileSourceProviderBase<T> implements TileSourceProvider<T> {

    /**
     * Copy-on-write list: loops run over a snapshot, so a tileset added by getTileset does not
     * disturb a loop already running.
     */
    protected final List<Tileset<?, ?>> tilesets = new CopyOnWriteArrayList<>();
    protected volatile boolean connected;
    protected T info;

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean connect(T t) {
        if (t == null) {
            return false;
        }
        // The info is kept before opening so refresh can retry even after open fails; a null info
        // returns false and leaves everything as it was.
        this.info = t;
        disConnect();
        this.connected = open(t);
        return connected;
    }

    /**
     * 打开连接信息所指的文件，填充 tilesets。
     */
    protected abstract boolean open(T t);

    /**
     * 按元数据新建一个 Tileset；不支持新建时返回 null。
     */
    protected Tileset<?, ?> create(MetaData metaData) {
        return null;
    }

    @Override
    public boolean disConnect() {
        // Closes each tileset before emptying the list; always reports true.
        for (Tileset<?, ?> tileset : tilesets) {
            tileset.close();
        }
        tilesets.clear();
        connected = false;
        return true;
    }

    @Override
    public Tileset<?, ?>[] getTilesets() {
        // Null, not an empty array, when not connected.
        if (!connected) {
            return null;
        }
        return tilesets.toArray(new Tileset<?, ?>[0]);
    }

    @Override
    public void refresh() {
        if (info != null) {
            connect(info);
        }
    }

    @Override
    public synchronized Tileset<?, ?> getTileset(MetaData metaData, boolean create) {
        // The first existing match wins; when none matches and create is set, a new tileset is
        // added so the next call finds it. With the default create, nothing is added and null is
        // returned.
        if (!connected || metaData == null) {
            return null;
        }
        for (Tileset<?, ?> tileset : tilesets) {
            if (matches(tileset.getMetaData(), metaData)) {
                return tileset;
            }
        }
        if (!create) {
            return null;
        }
        Tileset<?, ?> tileset = create(metaData);
        if (tileset != null) {
            tilesets.add(tileset);
        }
        return tileset;
    }

    /**
     * 已有切片集的元数据与所求的是否为同一切片集：指定了切片集名称时按名称，否则按兼容性。
     */
    protected boolean matches(MetaData existing, MetaData wanted) {
        if (existing == null) {
            return false;
        }
        // A non-blank tilesetName must match exactly; without one, isCompatible decides.
        if (StringUtils.isNotBlank(wanted.tilesetName)) {
            return wanted.tilesetName.equals(existing.tilesetName);
        }
        return existing.isCompatible(wanted);
    }

    @Override
    public Tileset<?, ?> getTileset(String mapName) {
        if (!connected) {
            return null;
        }
        List<Tileset<?, ?>> found = new ArrayList<>();
        for (Tileset<?, ?> tileset : tilesets) {
            MetaData metaData = tileset.getMetaData();
            // Matches the tileset's own name or its metadata's mapName; when several match, the
            // first in list order is returned.
            if (StringUtils.equals(tileset.getName(), mapName) || (metaData != null && StringUtils.equals(metaData.mapName, mapName))) {
                found.add(tileset);
            }
        }
        return found.isEmpty() ? null : found.get(0);
    }

    @Override
    public void addAvailableListener(RemoteTileSourceAvailableListener listener) {
    }

    @Override
    public void addChangedListener(RemoteTileSourceChangedListener listener) {
    }

    @Override
    public void removeAvailableListener(RemoteTileSourceAvailableListener listener) {
    }

    @Override
    public void removeChangedListener(RemoteTileSourceChangedListener listener) {
    }
}
