/*
 * Declares the operations of an image tile cache: storing a rendered map image for a request,
 * reading it back, listing and clearing a map's tilesets, finding the origin of a compatible
 * stored cache, and releasing resources. DefaultImageTileCache implements it, and requests are
 * identified by a MapParameter together with an ImageOutputOption.
 */
package com.torrerio.services.components.tilecache;

import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.ImageTileInfo;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.TilesetInfo;

public interface ImageTileCache<T extends TileSourceInfo> {

    /**
    * 缓存图片
    */

    void cacheImage(MapParameter mapParameter, ImageOutputOption outputOption, byte[] mapImage) throws MapException;

    /**
     * 获取缓存地图的图片
     */

    ImageTileInfo getImageCache(MapParameter mapParameter, ImageOutputOption outputOption) throws MapException;

    /**
     * 获取指定地图的所有切图源的信息
     *
     * @param mapName
     * @return
     */
    TilesetInfo[] getTilesetInfos(String mapName);

    /**
     * 清除指定地图名称和指定范围的缓存
     *
     * @param mapName 指定的地图名称
     * @param bounds 要清除的切片缓存的地理范围
     */
    void clear(String mapName, Rectangle2D bounds) throws MapException;

    /**
     * 清除指定地图名称的所有缓存
     * @param mapName
     * @throws MapException
     */
    void clearAll(String mapName) throws MapException;

    /**
     *  释放缓存
     */
    void dispose();

    /**
     * 根据当前请求参数，获取与之兼容的缓存的原点.
     * 若缓存不存在，这返回null.
     *
     * @param mapParameter 请求参数
     * @return 返回缓存的原点，若缓存不存在，则返回null
     */
    Point2D getCompatibleTileOrigin(MapParameter mapParameter, ImageOutputOption outputOption);

    /**
     * 切图缓存是否可用
     *
     * @return
     */
    boolean isAvailable();

    /**
     * Finds stored tileset metadata of the map that suits a request. rr is map units per pixel,
     * which DefaultImageTileCache computes as view width over viewer pixel width, and null means
     * no suitable tileset was found.
     */
    ImageMetaData getImageMetaData(String mapName, MapParameter mapParameter, double rr);

}
