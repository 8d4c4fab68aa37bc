/*
 * Maps a map request to the absolute path of its cached tile image under outputPath/cache,
 * converts such paths to URLs, and deletes a map's cached tiles. getCachedFilePath finds the tile
 * through ImageCacheUtil and formats the path with CacheV5PathParameter. clearCache removes the
 * folder that this path places directly under the cache directory.
 */
package com.torrerio.services.util.cache;

import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.StorageType;
import com.torrerio.services.tilesource.Tile;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class CachedFileHelper {

    private static final String cacheDirName = "cache";

    private String outputPath;
    private String cachePath;
    private String outputSite;

    public CachedFileHelper(String outputPath, String outputSite) {
        this.outputPath = outputPath;
        File cacheDir = new File(outputPath, cacheDirName);
        this.cachePath = cacheDir.getAbsolutePath();
        this.outputSite = outputSite;
    }


    public String getCachedFilePath(MapParameter mapParam, ImageOutputOption outputOption) {
        // The tile is looked up from the bounds' left-top corner; when no tile is found, the
        // method returns null instead of a path.
        Point2D targetCenter = new Point2D(mapParam.bounds.getLeft(), mapParam.bounds.getTop());
        Tile tile = ImageCacheUtil.getTile(targetCenter, mapParam.viewBounds, mapParam.viewer, null);
        if (tile == null) {
            return null;
        }
        // Tile x becomes the column and y the row, and intValue keeps only the low 32 bits of
        // each. The scale is inverted into a denominator, so scale 0.0001 gives the folder 10000;
        // tiles are always stored as separate Original files.
        CacheV5PathParameter pathParameter = new CacheV5PathParameter()
                .cacheName(mapParam.name)
                .col(Long.valueOf(tile.x).intValue())
                .mapStatusHashCode(String.valueOf(mapParam.toMapStatusHashCode()))
                .outputFolder(cachePath)
                .row(Long.valueOf(tile.y).intValue())
                .scaleDenominator(1 / mapParam.scale)
                .tileFormat(outputOption.format)
                .tileSize(mapParam.viewer.getWidth())
                .tileStorageType(StorageType.Original);
        return new File(pathParameter.getCachePath()).getAbsolutePath();
    }

    public String pathToUrl(String cachedFilePath) {
        return ImageCacheUtil.pathToUrl(cachedFilePath, outputPath, outputSite);
    }

    public void clearCache(String mapName) {


        StringBuilder builder = new StringBuilder();
        builder.append(outputPath);
        if (!outputPath.endsWith(File.separator) && !outputPath.endsWith("/")) {
            builder.append('/');
        }
        builder.append(cacheDirName);
        File dir = new File(builder.toString());
        if (dir.exists()) {
            File[] cacheDirs = dir.listFiles();
            if (cacheDirs != null) {
                for (File file : cacheDirs) {
                    // Only an exact name match is deleted. Because getCachedFilePath uses the map
                    // name as the folder just below cache, this removes every tile of that map.
                    // Deletion errors are ignored.
                    if (file.getName().equals(mapName)) {
                        FileUtils.deleteQuietly(file);
                    }
                }
            }
        }
    }
}
