package com.torrerio.services.util.cache;

import com.torrerio.services.components.commontypes.Rectangle2D;

/**
 * 图片缓存接口
 */
public interface ImageCache {

    /**
     * 是否存在
     *
     * @param item 缓存元素
     * @return 是否存在结果
     */
    boolean cacheExists(CacheItem item, int viewWidth, int viewHeight);

    /**
     * 将图片添加到缓存中
     *
     * @param item       元素
     * @param viewWidth  宽度
     * @param viewHeight 高度
     */
    void add(CacheItem item, int viewWidth, int viewHeight);

    /**
     * 指定空间范围和图片尺寸获取可复用的图片
     *
     * @param bounds     目标区域
     * @param viewWidth  请求的图片宽度
     * @param viewHeight 请求的图片高度
     * @param scale      地图比例尺
     * @return 缓存的图片
     */
    CacheItem[] getCacheItems(Rectangle2D bounds, int viewWidth, int viewHeight, double scale);

    /**
     * 指定空间范围获取可复用的图片
     *
     * @param bounds 目标区域
     * @param scale  地图比例尺
     * @return 缓存的图片
     */
    CacheItem[] getCacheItems(Rectangle2D bounds, double scale);

    /**
     * 移除指定缓存
     *
     * @param item 要移除的缓存
     */
    void remove(CacheItem item);

    /**
     * 清除指定范围内缓存
     *
     * @param bounds 指定区域
     */
    void clear(Rectangle2D bounds);

    /**
     * 清除所有缓存
     */
    void clearAll();

    /**
     * 清除指定图片尺寸、指定区域的缓存
     *
     * @param bounds     指定区域
     * @param viewWidth  指定图片宽度
     * @param viewHeight 指定图片高度
     */
    void clear(Rectangle2D bounds, int viewWidth, int viewHeight);
}
