/*
 * Contract for naming and locating cached map images. Each lookup takes a map parameter and an
 * image output option and returns a file name, URL or cache key. pathToUrl maps a path to a URL,
 * and clearCache drops a map's cached images, optionally limited to one cache folder.
 */
package com.torrerio.services.util.cache;

import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapParameter;

/**
 * 按地图参数和图片输出选项定位缓存图片（文件名、URL、缓存键），以及清除缓存。
 */
public interface ImageCacheHelper {

    String getImageFileName(MapParameter mapParam, ImageOutputOption outputOption);

    String getTempImageFileName(MapParameter mapParam, ImageOutputOption outputOption);

    String getImageURL(MapParameter mapParameter, ImageOutputOption outputOption);

    String getCacheKey(MapParameter mapParam, ImageOutputOption outputOption);

    String getTempKey(MapParameter mapParam, ImageOutputOption outputOption);

    String pathToUrl(String path);

    void clearCache(String mapName);

    void clearCache(String mapName, String cacheFolderName);
}
