/*
 * Defines the contract each tile source implements: connecting and disconnecting with connection
 * info of type T, listing and looking up tilesets, refreshing, and registering listeners for
 * remote sources. The default getTilesets(query) builds on getTilesets(): it sorts all tilesets by
 * map name, filters them by the query's tileset name and map name, and returns the slice between
 * the query's from and to indexes.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.TilesetQueryParameter;

import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * TileSource提供者，统一所有TileSource的接口。<br>
 *
 * @param <T> 连接信息类型
 */
public interface TileSourceProvider<T> {

    /**
     * 返回是否已经连接。
     *
     * @return 如果连接，返回true，否则返回false。
     */
    public boolean isConnected();

    /**
     * 进行连接。
     *
     * @return 是否连接成功。
     */
    public boolean connect(T t);

    /**
     * 断开连接。
     *
     * @return 断开是否成功。
     */
    public boolean disConnect();

    /**
     * 获取此TileSource中所有的Tileset对象。
     *
     * @return Tileset数组，如果未连接或者连接出错，则返回null。
     */
    public Tileset<?, ?>[] getTilesets();

    /**
     * 根据查询条件获取此TileSource中的Tileset对象，按地图名排序并按索引截取。
     *
     * @return Tileset数组，没有任何Tileset时返回空数组。
     */
    public default Tileset<?, ?>[] getTilesets(TilesetQueryParameter tilesetQueryParameter) {
        // A null or empty result yields an empty array before any query field is read.
        Tileset<?, ?>[] allTilesets = getTilesets();
        if (allTilesets == null || allTilesets.length <= 0) {
            return new Tileset<?, ?>[0];
        }

        // Sorts the array returned by getTilesets() in place; blank map names compare as the empty
        // string and so come first, e.g. b, null, a orders as null, a, b. Each tileset's metadata
        // must be non-null.
        Arrays.sort(allTilesets, new Comparator<Tileset<?, ?>>() {
            @Override
            public int compare(Tileset<?, ?> o1, Tileset<?, ?> o2) {
                return mapNameOrEmpty(o1.getMetaData()).compareTo(mapNameOrEmpty(o2.getMetaData()));
            }

            private String mapNameOrEmpty(MetaData metaData) {
                return StringUtils.isNotBlank(metaData.mapName) ? metaData.mapName : "";
            }
        });

        List<Tileset<?, ?>> filteredTilesetList = new LinkedList<>();

        // With both fields set, a tileset must contain the tileset name as a substring and match
        // the map name exactly; with one set, only that test applies. The metadata fields being
        // tested must be non-null.
        if (StringUtils.isNotBlank(tilesetQueryParameter.tilesetName) && StringUtils.isNotBlank(tilesetQueryParameter.mapName)) {
            for (Tileset<?, ?> tileset : allTilesets) {
                if (tileset.getMetaData().tilesetName.contains(tilesetQueryParameter.tilesetName)
                        && tileset.getMetaData().mapName.equals(tilesetQueryParameter.mapName)) {
                    filteredTilesetList.add(tileset);
                }
            }

        } else if (StringUtils.isNotBlank(tilesetQueryParameter.tilesetName)) {

            for (Tileset<?, ?> tileset : allTilesets) {
                if (tileset.getMetaData().tilesetName.contains(tilesetQueryParameter.tilesetName)) {
                    filteredTilesetList.add(tileset);
                }
            }
        } else if (StringUtils.isNotBlank(tilesetQueryParameter.mapName)) {

            for (Tileset<?, ?> tileset : allTilesets) {
                if (tileset.getMetaData().mapName.equals(tilesetQueryParameter.mapName)) {
                    filteredTilesetList.add(tileset);
                }
            }
        } else {
            // With no filter, every tileset is kept, still in sorted order.
            filteredTilesetList = Arrays.stream(allTilesets).collect(Collectors.toCollection(LinkedList::new));
        }

        // A filter that matches nothing returns an empty array. Otherwise a fromIndex at or past
        // the match count throws.
        if (filteredTilesetList.isEmpty()) {
            return new Tileset<?, ?>[0];
        }
        if (tilesetQueryParameter.tilesetFromIndex >= filteredTilesetList.size()) {
            throw new IllegalArgumentException("tileset index out ouf bounds");
        }

        // The to index is clamped to the match count, e.g. 5 matches with from 2 and to 10 give
        // indexes 2 to 4, three tilesets; a negative from makes subList throw
        // IndexOutOfBoundsException, and a to below from makes it throw IllegalArgumentException.
        int realToIndex = Math.min(tilesetQueryParameter.tilesetToIndex, filteredTilesetList.size());

        return filteredTilesetList.subList(tilesetQueryParameter.tilesetFromIndex, realToIndex).toArray(new Tileset[0]);
    }

    /**
     * 计算符合查询条件的Tileset数量
     *
     * @param tilesetQueryParameter 查询模板
     * @return Tileset数量
     */
    default int getTilesetsCount(TilesetQueryParameter tilesetQueryParameter) {
        // Counts all tilesets, so the result can exceed the length of getTilesets(query) for the
        // same query; a null array counts as zero.
        Tileset<?, ?>[] allTilesets = getTilesets();//这里暂时不对tilesetQueryParameter作处理
        return allTilesets != null ? allTilesets.length : 0;
    }

    /**
     * 通知TileSource刷新。
     */
    public void refresh();

    /**
     * 根据元数据信息，获取对应的Tileset对象。<br>
     * 若查找不到符合条件的Tileset对象，返回null。
     *
     * @param metaData 元数据信息。
     * @return Tileset对象。
     */
    public Tileset<?, ?> getTileset(MetaData metaData, boolean checkCache);

    /**
     * 根据名称，获取对应的Tileset对象。<br>
     * 若查找不到符合条件的Tileset对象，返回null。
     *
     * @param mapName 名称。
     * @return Tileset对象。
     */
    public Tileset<?, ?> getTileset(String mapName);

    /**
     * 添加远程切图源重新上线监听器
     *
     * @param listener 远程切图源重新上线监听器
     */
    public void addAvailableListener(RemoteTileSourceAvailableListener listener);

    /**
     * 添加远程切图源变更监听器
     *
     * @param listener 远程切图源变更监听器
     */
    public void addChangedListener(RemoteTileSourceChangedListener listener);

    /**
     * 解除服务器重新上线监听器
     *
     * @param listener 远程切图源重新上线监听器
     */
    public void removeAvailableListener(RemoteTileSourceAvailableListener listener);

    /**
     * 移除一个远程切图源变更监听器
     *
     * @param listener 远程切图源变更监听器
     */
    public void removeChangedListener(RemoteTileSourceChangedListener listener);

}
