/*
 * Declares cache operations over a map: three generate overloads, each adding one argument to the
 * previous one (first a SteppedListener, then a MapCacheVersion). It also declares methods that
 * compute a cache file's bounds, build or list CacheItems for an output folder, dpi, scale and
 * view bounds, compose a file name, turn a path into a URL, and clear cached files. The interface
 * has no default methods, so an implementation must supply every one of them.
 */
package com.torrerio.services.providers;

import com.torrerio.data.SteppedListener;
import com.torrerio.data.processing.MapCacheVersion;
import com.torrerio.mapping.Map;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.StorageType;
import com.torrerio.services.util.cache.CacheItem;

import java.util.List;

/**
 * <p>
 * UGC 缓存工具：把地图输出为缓存图片，并计算缓存文件的名称、范围及访问地址。
 * </p>
 */
public interface UGCCacheTool {

    boolean generate(Rectangle2D indexBounds, Rectangle2D viewBounds, Rectangle size, OutputFormat format,
            StorageType storeType, double scale, Map map, boolean transparent);

    boolean generate(Rectangle2D indexBounds, Rectangle2D viewBounds, Rectangle size, OutputFormat format,
            StorageType storeType, double scale, Map map, boolean transparent, SteppedListener listener);

    boolean generate(Rectangle2D indexBounds, Rectangle2D viewBounds, Rectangle size, OutputFormat format,
            StorageType storeType, double scale, Map map, boolean transparent, SteppedListener listener,
            MapCacheVersion mapCacheVersion);

    Rectangle2D getFileBounds(Rectangle2D indexBound, int colIndex, int rowIndex, int fileXIndex, int fileYIndex,
            double width);

    /**
     * Unlike the other methods, viewBounds here is the engine's com.torrerio.data.Rectangle2D, not
     * the commontypes Rectangle2D, so callers must pass the engine type.
     */
    List<CacheItem> buildCacheItems(String outputFolder, int dpi, double scale, com.torrerio.data.Rectangle2D viewBounds,
            String imageFormat, boolean transparent, Map theMap);

    CacheItem[] getImageCacheItems(String outputFolder, int dpi, double scale, Rectangle2D viewBounds,
            String imageFormat, Map theMap);

    String computeFileName(String mapName, String hashCode, String format, Rectangle2D indexBounds,
            Rectangle2D viewBounds, int width, double scale);

    String pathToUrl(String path);

    void clearCache(String outputFolder, int dpi, double scale, Rectangle2D viewBounds, Rectangle2D indexBounds);
}
