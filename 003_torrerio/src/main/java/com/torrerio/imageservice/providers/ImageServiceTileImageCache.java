/*
 * Serves map tiles from an in-memory cache of rendered 3x3 tile groups and writes newly rendered
 * groups to a persistent tile store. getKey snaps a request onto the group of nine neighbouring
 * tiles around it and builds a TileGroupKey. getTileImage looks that key up in the static Guava
 * cache shared by all callers; on a miss it runs ComputeCacheAndUpdateTask, which renders the
 * whole group once, cuts it into nine tiles with splitIntoTiles and stores them as a CacheContent.
 * extractTileImage then picks the requested tile from its offset to the group's top-left corner.
 * When caching is enabled the task also encodes the nine tiles and, on a background thread, writes
 * them to object storage, a compact block file or one file per tile under the path from
 * getCachedFilePath.
 */
package com.torrerio.imageservice.providers;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.torrerio.data.processing.CompactFile;
import com.torrerio.data.processing.MapCacheFile;
import com.torrerio.data.processing.Tile;
import com.torrerio.imageservice.components.TileStoreConnectInfo;
import com.torrerio.imageservice.resource.ImageServiceResource;
import com.torrerio.services.components.commontypes.Color;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.ImageServiceImage;
import com.torrerio.services.components.commontypes.ImageServiceParameter;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RectifyType;
import com.torrerio.services.components.commontypes.RenderingRule;
import com.torrerio.services.providers.ImageProviderSetting;
import com.torrerio.services.providers.UGCImageServiceProvider;
import com.torrerio.services.util.LargeDouble;
import com.torrerio.services.util.PngjWriter;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class ImageServiceTileImageCache {
    /**
     * Tiles per side of a group. The nine-slot arrays and the 3.0 multipliers in getKey are
     * written out separately, so they must change together with this value.
     */
    private static final int GROUP_SIZE = 3;
    protected static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    protected static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(messageConveyor);
    /**
     * Logs under the UGCImageServiceProvider category, so messages from this class appear under
     * that provider's logger.
     */
    private static final LocLogger logger = locLoggerFactory.getLocLogger(UGCImageServiceProvider.class);
    /**
     * Maps the provider's image hashcode for a request to the map hashcode used in cache paths, so
     * getMapHashCode runs once per distinct image hashcode; entries are never removed here, and
     * clearCache leaves this map as it is.
     */
    private static final Map<String, String> hashcodeCache = new ConcurrentHashMap<>();
    /**
     * Holds up to 256 rendered groups, each dropped two minutes after it was written whether or
     * not it has been read since.
     */
    private static final Cache<TileGroupKey, CacheContent> tileCache = CacheBuilder.newBuilder().expireAfterWrite(2L, TimeUnit.MINUTES).maximumSize(256).build();

    /**
     * Only static members are used, and the class is never instantiated.
     */
    private ImageServiceTileImageCache() {
    }

    /**
     * Builds the cache key for the 3x3 group containing the requested tile. The tile's column and
     * row are counted from the parameter's bounds (left and top) in units of the view size, then
     * rounded down to a multiple of three to find the group's first column and row. The group
     * rectangle is derived from the request's own viewBounds, so tiles of one group requested
     * separately give the same rectangle only up to floating-point noise, which TileGroupKey
     * absorbs by rounding the centre.
     */
    public static ImageServiceTileImageCache.TileGroupKey getKey(ImageServiceParameter imageServiceParameter, ImageOutputOption imageoutputOption) {
        Rectangle2D viewBounds = imageServiceParameter.viewBounds;
        Point2D center = imageServiceParameter.center;
        // For BYCENTERANDMAPSCALE the parameter's own viewBounds object is rewritten in place,
        // keeping its width and height but centred on center; extractTileImage and the cache
        // writer later read these moved bounds.
        if (imageServiceParameter.rectifyType == RectifyType.BYCENTERANDMAPSCALE) {
            double width = viewBounds.width();
            double height = viewBounds.height();
            viewBounds.leftBottom.x = center.x - width / 2.0;
            viewBounds.leftBottom.y = center.y - height / 2.0;
            viewBounds.rightTop.x = center.x + width / 2.0;
            viewBounds.rightTop.y = center.y + height / 2.0;
        } else if (imageServiceParameter.rectifyType == RectifyType.BYVIEWBOUNDS) {
            // For BYVIEWBOUNDS the centre is taken from the bounds; any other rectify type uses
            // center and viewBounds as given.
            center = viewBounds.center();
        }

        // Example: bounds left 0, view width 100 and centre x 750 give col 7. A centre exactly on
        // a tile edge falls into the tile to its right or below, because of floor.
        int col = (int) Math.floor((center.x - imageServiceParameter.bounds.getLeft()) / viewBounds.width());
        int row = (int) Math.floor((imageServiceParameter.bounds.getTop() - center.y) / viewBounds.height());
        // Java's % keeps the sign of the dividend, so for negative indices colMod and rowMod are
        // 0, -1 or -2, and those indices need the separate branch below.
        int colMod = col % GROUP_SIZE;
        int rowMod = row % GROUP_SIZE;
        int x;
        if (colMod == 0) {
            x = col;
        } else if (col >= 0) {
            x = col - colMod;
        } else {
            // Rounds a negative index down to a multiple of three. Col -1 gives colMod -1 and x =
            // -1 - 3 + 1 = -3, so the group spans columns -3 to -1; col -4 gives x = -6.
            x = col - GROUP_SIZE - colMod;
        }

        int y;
        if (rowMod == 0) {
            y = row;
        } else if (row >= 0) {
            y = row - rowMod;
        } else {
            y = row - GROUP_SIZE - rowMod;
        }

        Point point = new Point(x, y);
        // Moves the request's edges outward by the number of tiles between it and the group's
        // first column and row. Example: col 7 and row 4 give x 6 and y 3, so left is one view
        // width further left and top one view height higher, and the requested tile sits in the
        // middle of the 3x3 rectangle.
        double left = viewBounds.getLeft() + (x - col) * viewBounds.width();
        double top = viewBounds.getTop() + (row - y) * viewBounds.height();
        double right = left + viewBounds.width() * 3.0D;
        double bottom = top - viewBounds.height() * 3.0D;
        Rectangle2D groupBounds = new Rectangle2D(left, bottom, right, top);
        return new ImageServiceTileImageCache.TileGroupKey(point, groupBounds, imageServiceParameter, imageoutputOption);
    }

    /**
     * Memory-only lookup that returns the tile if its group is cached and null otherwise, and
     * never renders. outputTime is measured from this call, so it covers only the extraction.
     */
    public static ImageServiceTileImageCache.TileImageContent getTileImage(ImageServiceTileImageCache.TileGroupKey key, ImageServiceParameter imageServiceParameter) {
        return extractTileImage(tileCache.getIfPresent(key), key, imageServiceParameter, true, System.currentTimeMillis());
    }

    /**
     * Returns the requested tile from its group and renders the group on a miss. Guava's get(key,
     * Callable) runs the task only if no other thread is already loading that key, and other
     * threads wait for that result. A group is therefore rendered once, however many of its nine
     * tiles are asked for at the same time.
     */
    public static ImageServiceTileImageCache.TileImageContent getTileImage(ImageServiceTileImageCache.TileGroupKey tilegroupkey, ImageServiceParameter imageServiceParameter, ImageOutputOption option, InnerUGCImageServiceProvider provider, Callable<ImageServiceImage> computeCache) {
        ImageServiceTileImageCache.TileImageContent tileImage = getTileImage(tilegroupkey, imageServiceParameter);
        if (tileImage != null) {
            return tileImage;
        } else {
            CacheContent content = null;
            // Taken before rendering, so the outputTime of a freshly computed tile includes the
            // render and split time.
            long currentTimeMillis = System.currentTimeMillis();
            ImageServiceTileImageCache.ComputeCacheAndUpdateTask task = new ImageServiceTileImageCache.ComputeCacheAndUpdateTask(computeCache, tilegroupkey, imageServiceParameter, option, provider);

            try {
                content = tileCache.get(tilegroupkey, task);
            } catch (ExecutionException e) {
                logger.debug("ImageServiceTileImageCache.getTileImage.ExecutionException ", e);
            }

            return extractTileImage(content, tilegroupkey, imageServiceParameter, false, currentTimeMillis);
        }
    }

    /**
     * Empties only the in-memory tile groups; hashcodeCache and tiles already written to storage
     * are kept.
     */
    public static void clearCache() {
        tileCache.invalidateAll();
    }

    /**
     * Finds the requested tile's slot from its offset to the group's top-left corner in view
     * widths and heights, rounding to absorb floating-point error. Example: viewBounds left two
     * widths right of the group's left and top one height below the group's top give col 2, row 1
     * and slot 1*3+2 = 5. The timing fields are set on the array element held in the cache, not on
     * a copy.
     */
    private static ImageServiceTileImageCache.TileImageContent extractTileImage(CacheContent content, ImageServiceTileImageCache.TileGroupKey key, ImageServiceParameter parameter, Boolean isMemoryCached, Long startTime) {
        // A failed render leaves content null, and this gives a null result.
        if (content != null && content.tileImages != null) {
            int col = (int) Math.round((parameter.viewBounds.getLeft() - key.groupBounds.getLeft()) / parameter.viewBounds.width());
            int row = (int) Math.round((key.groupBounds.getTop() - parameter.viewBounds.getTop()) / parameter.viewBounds.height());
            ImageServiceImage image = content.tileImages[row * key.getGroupSize() + col];
            image.isMemoryCached = isMemoryCached;
            image.outputTime = System.currentTimeMillis() - startTime;
            return new ImageServiceTileImageCache.TileImageContent(content.ugcHashcode, image);
        } else {
            return null;
        }
    }

    /**
     * Cuts the rendered group image into nine tiles of the key's viewer size in row-major order,
     * the order extractTileImage indexes. The source must be at least three tiles wide and high,
     * or getSubimage throws. getSubimage shares the parent's pixel buffer, so each tile's pixels
     * are copied into a fresh compatible raster and the tiles do not keep the large group image
     * alive.
     */
    static ImageServiceImage[] splitIntoTiles(ImageServiceTileImageCache.TileGroupKey key, ImageServiceImage image) {
        ImageServiceImage[] images = new ImageServiceImage[9];
        Dimension tileSize = key.viewerSize;

        for (int tileRow = 0; tileRow < GROUP_SIZE; ++tileRow) {
            for (int tileCol = 0; tileCol < GROUP_SIZE; ++tileCol) {
                BufferedImage subimage = image.image.getSubimage(tileCol * tileSize.width, tileRow * tileSize.height, tileSize.width, tileSize.height);
                ImageServiceImage tile = new ImageServiceImage();
                tile.image = new BufferedImage(image.image.getColorModel(), image.image.getRaster().createCompatibleWritableRaster(tileSize.width, tileSize.height), image.image.isAlphaPremultiplied(), null);
                subimage.copyData(tile.image.getRaster());
                // Every tile carries the render timings of the whole group.
                tile.drawTime = image.drawTime;
                tile.getRawRasterDataTime = image.getRawRasterDataTime;
                images[tileRow * GROUP_SIZE + tileCol] = tile;
            }
        }

        return images;
    }

    /**
     * Builds the storage path of the tile described by the parameter. It returns null when the
     * request's coordinate system does not match the provider's default, or when no map hashcode
     * can be found. The path is the base, then formatCode_viewerWidth_hashcode, then either the
     * level or the rounded scale denominator, then the tile's 128-tile block, and last either a
     * .cf compact file or one image file named rowxcolumn.
     */
    public static String getCachedFilePath(ImageServiceParameter imageServiceParameter, ImageOutputOption outputOption, com.torrerio.mapping.Map mapObj, String ugcHashcode, InnerUGCImageServiceProvider provider) {
        String cachePath = null;
        String outputPath = provider.getOutputPath();
        Rectangle2D indexBounds = provider.getIndexBounds();
        ImageProviderSetting providerSetting = provider.getProviderSetting();
        String collectionName = provider.getCollectionName();
        if (matchesDefaultCoordSys(imageServiceParameter.prjCoordSys, provider)) {
            String imageHashcode = provider.getImageHashcode(imageServiceParameter, outputOption);
            String hashcode;
            // Hashcode priority: the memoised value for this image hashcode, then one computed
            // from mapObj and memoised, then the caller's ugcHashcode. An empty ugcHashcode means
            // no path.
            if (hashcodeCache.containsKey(imageHashcode)) {
                hashcode = hashcodeCache.get(imageHashcode);
            } else if (mapObj != null) {
                hashcode = InnerUGCImageServiceProvider.getMapHashCode(mapObj, imageServiceParameter.dpi, supportTransparent(outputOption));
                hashcodeCache.put(imageHashcode, hashcode);
            } else {
                if (ugcHashcode.isEmpty()) {
                    return null;
                }

                hashcode = ugcHashcode;
            }


            // Tile indices here are counted from the provider's index bounds, not from the
            // request's bounds as in getKey.
            double leftOffset = (imageServiceParameter.viewBounds.getLeft() - indexBounds.getLeft()) / imageServiceParameter.viewBounds.width();
            double topOffset = (indexBounds.getTop() - imageServiceParameter.viewBounds.getTop()) / imageServiceParameter.viewBounds.height();
            int tileX = (int) Math.floor(leftOffset);
            int tileY = (int) Math.floor(topOffset);
            // Rounds the offset up unless it is less than one pixel past a whole tile. Example
            // with a 256-pixel viewer: 5.001 is under 1/256 past 5 and stays 5, while 4.9999
            // becomes 5 and 5.5 becomes 6.
            if (leftOffset - (double) tileX >= 1.0D / (double) imageServiceParameter.viewer.getWidth()) {
                ++tileX;
            }

            if (topOffset - (double) tileY >= 1.0D / (double) imageServiceParameter.viewer.getHeight()) {
                ++tileY;
            }

            StringBuilder builder = new StringBuilder();
            TileStoreConnectInfo tileStoreConnectInfo = providerSetting.getTileStoreConnectInfo();
            String cacheTypeName = tileStoreConnectInfo.getCacheType().toString();
            String connectionInfo = tileStoreConnectInfo.getConnectionInfo();
            String[] split;
            // When the connection info has a --server= option, the base is the text after it, with
            // a slash added if missing. Each whitespace-separated token carrying the option is
            // appended in turn. Otherwise the provider's output path is the base.
            if (connectionInfo != null && connectionInfo.contains("--server=")) {
                split = connectionInfo.split("\\s");
                for (String s : split) {
                    if (s.contains("--server=")) {
                        // 9 is the length of "--server=".
                        String substring = s.substring(s.indexOf("--server=") + 9);
                        if (!substring.endsWith("/")) {
                            builder.append(substring).append("/").append(providerSetting.getId()).append("/").append(cacheTypeName.toLowerCase()).append("/").append(collectionName);
                        } else {
                            builder.append(substring).append(providerSetting.getId()).append("/").append(cacheTypeName.toLowerCase()).append("/").append(collectionName);
                        }
                    }
                }
            } else {
                // outputPath is joined directly to the provider id, with no separator added.
                builder.append(outputPath).append(providerSetting.getId()).append("/").append(cacheTypeName.toLowerCase()).append("/").append(
                        collectionName);
            }

            // Short code for the output format that becomes part of the directory name, so tiles
            // of different formats do not share a folder; formats not listed map to O.
            String formatCode;
            switch (outputOption.format) {
                case PNG: {
                    formatCode = "P";
                    break;
                }

                case PNG8: {
                    formatCode = "P8";
                    break;
                }

                case JPG: {
                    formatCode = "J";
                    break;
                }

                case BMP: {
                    formatCode = "B";
                    break;
                }

                case JPG_PNG: {
                    formatCode = "JP";
                    break;
                }
                case GIF: {
                    formatCode = "G";
                    break;
                }
                case WEBP: {
                    formatCode = "WP";
                    break;
                }
                default: {
                    formatCode = "O";
                }
            }

            // Example: PNG at 256 pixels with hashcode h adds /P_256_h.
            builder.append("/").append(formatCode).append("_").append(imageServiceParameter.viewer.getWidth()).append("_").append(hashcode);
            int groupX;
            // Groups tiles into 128x128 blocks by floor division. Plain / would round -1 toward
            // zero, so negative indices are shifted first: tileX -1 gives (-1 - 127) / 128 = -1,
            // and tileX -129 gives -2.
            if (tileX >= 0) {
                groupX = tileX / 128;
            } else {
                groupX = (tileX - 128 + 1) / 128;
            }

            int groupY;
            if (tileY >= 0) {
                groupY = tileY / 128;
            } else {
                groupY = (tileY - 128 + 1) / 128;
            }

            // Three customParams are read as level, row and column; level replaces the scale
            // folder, and row and column name the tile file. The block directory still comes from
            // tileX and tileY, which are computed from viewBounds, so both must describe the same
            // tile.
            if (imageServiceParameter.customParams != null && imageServiceParameter.customParams.length == 3) {
                builder.append("/").append(imageServiceParameter.customParams[0]);
                // 压缩缓存的特殊处理
                if (useCompactCache(providerSetting)) {
                    builder.append("/").append(groupY).append("/").append(groupX).append(".cf");
                } else {
                    builder.append("/").append(groupY).append("/").append(groupX).append("/")
                            .append(imageServiceParameter.customParams[1]).append("x").append(imageServiceParameter.customParams[2])
                            .append(".").append(outputOption.format.postfix());
                }
            } else {
                // Without tile parameters the level folder is the scale denominator, 1/scale
                // rounded to a whole number (scale 0.0001 gives 10000), and the file name uses the
                // tile indices computed above.
                builder.append("/").append(Math.round(LargeDouble.divide(1.0D, imageServiceParameter.scale)));
                builder.append("/").append(groupY).append("/").append(groupX).append("/").append(tileY).append("x").append(tileX)
                        .append(".").append(outputOption.format.postfix());
            }

            cachePath = builder.toString();
        }

        return cachePath;
    }


    //透明开关
    public static boolean supportTransparent(ImageOutputOption option) {
        // Other formats report false even when transparent is set. The result is passed to
        // getMapHashCode together with the map and dpi.
        return option.transparent && (option.format == OutputFormat.PNG || option.format == OutputFormat.WEBP);
    }

    //计算坐标系是否匹配
    private static boolean matchesDefaultCoordSys(PrjCoordSys sys, InnerUGCImageServiceProvider provider) {
        // A request without a coordinate system counts as using the default one. Equal EPSG codes
        // match when positive; a code of zero or less, or two differing codes, fall back to full
        // equality of the two objects.
        ImageServiceParameter defaultParameter = provider.getDefaultParameter();
        if (sys == null) {
            return true;
        } else if (sys.epsgCode > 0 && sys.epsgCode == defaultParameter.prjCoordSys.epsgCode) {
            return true;
        } else {
            return sys.equals(defaultParameter.prjCoordSys);
        }
    }

    /**
     * True only when a tile store is configured and its type is MongoDB; call() then skips every
     * tile write.
     */
    public static boolean useMongoCache(ImageProviderSetting providerSetting) {
        if (providerSetting.getTileStoreConnectInfo() != null) {
            return TileStoreConnectInfo.CacheType.MONGODB.equals(providerSetting.getTileStoreConnectInfo().getCacheType());
        }
        return false;
    }

    /**
     * Detected from a --type=ObjectStorage option in the connection text, independent of the cache
     * type.
     */
    public static boolean useObjectStorageCache(ImageProviderSetting providerSetting) {
        if (providerSetting.getTileStoreConnectInfo() != null
                && providerSetting.getTileStoreConnectInfo().getConnectionInfo() != null) {
            return providerSetting.getTileStoreConnectInfo().getConnectionInfo().contains("--type=ObjectStorage");
        }
        return false;
    }
    /**
     * Compact caches store tiles in 128x128 block files; both getCachedFilePath and
     * writeTileToCache branch on this.
     */
    public static boolean useCompactCache(ImageProviderSetting providerSetting) {
        if (providerSetting.getTileStoreConnectInfo() != null) {
            return TileStoreConnectInfo.CacheType.COMPACT.equals(providerSetting.getTileStoreConnectInfo().getCacheType());
        }
        return false;
    }


    /**
     * Identifies a rendered group by its position, scale, image status hash, layers, colours,
     * transparency, display filter, rendering rule, viewer size, coordinate system type, rounded
     * group centre and ugcHashcode. groupBounds itself is not compared, so bounds that differ only
     * past the tenth decimal of the centre share one entry.
     */
    static class TileGroupKey {
        private final Point group;
        private final double scale;
        private final int imageStatusHashCode;
        private final List<Layer> layers;
        private final Color foreColor;
        private final Color backColor;
        private final boolean transparent;
        private final String displayFilter;
        private final RenderingRule renderingRule;
        Dimension viewerSize;
        PrjCoordSysType prjCoordSysType;
        Rectangle2D groupBounds;
        /**
         * Part of equals and hashCode, so it must be set before the key is used in tileCache;
         * changing it afterwards leaves the stored entry unreachable by hash.
         */
        String ugcHashcode = "";
        Point2D roundedCenter;

        public TileGroupKey(Point group, Rectangle2D groupbounds, ImageServiceParameter imageServiceParameter, ImageOutputOption imageoutputOption) {
            this.groupBounds = groupbounds;
            // Rounds the group centre to ten decimals, half up. Example: 100.00000000001 and
            // 99.99999999999 both become 100.0, so those keys compare equal.
            this.roundedCenter = new Point2D(BigDecimal.valueOf(groupbounds.center().x).setScale(10, RoundingMode.HALF_UP).doubleValue(), BigDecimal.valueOf(groupbounds.center().y).setScale(10, RoundingMode.HALF_UP).doubleValue());
            this.group = group;
            this.viewerSize = new Dimension(imageServiceParameter.viewer.getWidth(), imageServiceParameter.viewer.getHeight());
            this.scale = imageServiceParameter.scale;
            this.imageStatusHashCode = imageServiceParameter.getImageStatusHashCode();
            this.prjCoordSysType = imageServiceParameter.customPrjCoordSysType;

            // The layer list is held by reference and compared with equals, so changing that list
            // after caching changes this key's hash.
            this.layers = imageServiceParameter.layers;
            this.foreColor = imageoutputOption.foreColor;
            this.backColor = imageoutputOption.backColor;
            this.transparent = imageoutputOption.transparent;
            this.displayFilter = imageServiceParameter.displayFilter;

            this.renderingRule = imageServiceParameter.imageRenderingRule;
        }

        /**
         * Compares every field that hashCode uses, which keeps the two consistent. Double.compare
         * treats 0.0 and -0.0 as different and NaN as equal to itself.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            } else if (o != null && this.getClass() == o.getClass()) {
                ImageServiceTileImageCache.TileGroupKey key = (ImageServiceTileImageCache.TileGroupKey) o;
                return Double.compare(key.scale, this.scale) == 0 && this.imageStatusHashCode == key.imageStatusHashCode && this.transparent == key.transparent && Objects.equals(this.group, key.group) && Objects.equals(this.layers, key.layers) && Objects.equals(this.foreColor, key.foreColor) && Objects.equals(this.backColor, key.backColor) && Objects.equals(this.displayFilter, key.displayFilter) && Objects.equals(this.renderingRule, key.renderingRule) && Objects.equals(this.viewerSize, key.viewerSize) && this.prjCoordSysType == key.prjCoordSysType && Objects.equals(this.roundedCenter, key.roundedCenter) && Objects.equals(this.ugcHashcode, key.ugcHashcode);
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            return Objects.hash(this.group, this.scale, this.imageStatusHashCode, this.layers, this.foreColor, this.backColor, this.transparent, this.displayFilter, this.renderingRule, this.viewerSize, this.prjCoordSysType, this.roundedCenter, this.ugcHashcode);
        }

        public int getGroupSize() {
            // The 9-element tile arrays hold GROUP_SIZE by GROUP_SIZE tiles.
            return GROUP_SIZE;
        }
    }

    /**
     * Returned to callers: one tile plus the hashcode of the group it came from.
     */
    protected static class TileImageContent {
        ImageServiceImage tileImage;
        String ugcHashcode;

        public TileImageContent(String ugcHashcode, ImageServiceImage tileImage) {
            this.ugcHashcode = ugcHashcode;
            this.tileImage = tileImage;
        }
    }

    /**
     * Value stored in tileCache: the nine tiles of a group in row-major order and the hashcode
     * they belong to.
     */
    static class CacheContent {
        ImageServiceImage[] tileImages;
        String ugcHashcode;

        public CacheContent(String ugcHashcode, ImageServiceImage[] tileImages) {
            this.tileImages = tileImages;
            this.ugcHashcode = ugcHashcode;
        }
    }

    /**
     * Loader passed to tileCache.get. It renders a group, splits it and, when enabled, starts the
     * background writes; what it returns is what the cache stores.
     */
    static class ComputeCacheAndUpdateTask implements Callable<CacheContent> {
        private final Callable<ImageServiceImage> computeCacheTask;
        private final ImageServiceTileImageCache.TileGroupKey tileGroupKey;
        private final ImageServiceParameter imageServiceParameter;
        private final ImageOutputOption outputOption;
        private final InnerUGCImageServiceProvider provider;

        ComputeCacheAndUpdateTask(Callable<ImageServiceImage> computeCacheTask, ImageServiceTileImageCache.TileGroupKey tilegroupkey, ImageServiceParameter imageServiceParameter, ImageOutputOption option, InnerUGCImageServiceProvider provider) {
            this.computeCacheTask = computeCacheTask;
            this.tileGroupKey = tilegroupkey;
            this.imageServiceParameter = imageServiceParameter;
            this.outputOption = option;
            this.provider = provider;
        }

        /**
         * The render callable must return an image covering the whole group, three viewer sizes
         * wide and high. Encoded bytes are set only on the copies made for storage. The writes run
         * on CompletableFuture's default executor after this method returns, so the cache entry is
         * available before the tiles reach storage, and write failures do not affect the result.
         */
        @Override
        public CacheContent call() throws Exception {
            ImageServiceImage image = this.computeCacheTask.call();
            ImageServiceImage[] images = ImageServiceTileImageCache.splitIntoTiles(this.tileGroupKey, image);
            //放入缓存
            ImageProviderSetting providerSetting = this.provider.getProviderSetting();
            // No tiles are persisted when the request has returnImage or cacheEnabled off or no
            // customParams, or when the tile store is MongoDB. The group is still returned and
            // cached in memory.
            if (isCacheEnabled(this.imageServiceParameter) && !ImageServiceTileImageCache.useMongoCache(providerSetting)) {
                final ImageServiceImage[] encodedImages = new ImageServiceImage[9];

                for (int idx = 0; idx < images.length; ++idx) {
                    ImageServiceImage image1 = new ImageServiceImage(images[idx]);
                    image1.imageData = encodeImage(image1.image, this.outputOption);
                    encodedImages[idx] = image1;
                }

                MapCacheFile cacheFile = provider.getCacheFile();
                // Slot of the requested tile in the group, computed as in extractTileImage;
                // offsetParameter uses it to turn the request's tile coordinates into those of the
                // group's top-left tile.
                int col = (int) Math.round((this.imageServiceParameter.viewBounds.getLeft() - this.tileGroupKey.groupBounds.getLeft()) / this.imageServiceParameter.viewBounds.width());
                int index = (int) Math.round((this.tileGroupKey.groupBounds.getTop() - this.imageServiceParameter.viewBounds.getTop()) / this.imageServiceParameter.viewBounds.height()) * this.tileGroupKey.getGroupSize() + col;
                ImageServiceParameter parameter = offsetParameter(this.imageServiceParameter, index);
                // isCacheEnabled has already checked that customParams is not null; three entries
                // are read here.
                final int level = parameter.customParams[0];
                final int baseRow = parameter.customParams[1];
                final int baseColumn = parameter.customParams[2];
                //写入对象存储
                if (ImageServiceTileImageCache.useObjectStorageCache(providerSetting) && cacheFile != null) {
                    // Each tile goes to the provider's cache file with absolute row baseRow +
                    // rowIdx, column baseColumn + colIdx and the request's scale. With object
                    // storage set but no cache file, the else branch writes files instead.
                    CompletableFuture.runAsync(()->{
                        for (int rowIdx = 0; rowIdx < GROUP_SIZE; ++rowIdx) {
                            for (int colIdx = 0; colIdx < GROUP_SIZE; ++colIdx) {
                                ImageServiceImage groupImage = encodedImages[rowIdx * GROUP_SIZE + colIdx];
                                // Encodes again only when the first encoding left no bytes.
                                if (groupImage.imageData == null && groupImage.image != null) {
                                    groupImage.imageData = encodeImage(groupImage.image, outputOption);
                                }
                                Tile tile = new Tile();
                                tile.setColumn(baseColumn + colIdx);
                                tile.setRow(baseRow + rowIdx);
                                tile.setData(groupImage.imageData);
                                tile.setScale(imageServiceParameter.scale);
                                cacheFile.setTile(tile);
                            }
                        }
                    });
                } else {
                    //压缩缓存单独处理
                    CompletableFuture.runAsync(() -> {
                        // 写图片到缓存
                        double width = parameter.viewBounds.width();
                        double height = parameter.viewBounds.height();
                        for (int rowIdx = 0; rowIdx < GROUP_SIZE; ++rowIdx) {
                            for (int colIdx = 0; colIdx < GROUP_SIZE; ++colIdx) {
                                // getCachedFilePath and the compact-cache index both read the tile
                                // position from customParams, and getCachedFilePath takes the
                                // 128-tile block from viewBounds. Both are therefore reset on this
                                // task's own copy before each of the nine writes.
                                parameter.customParams = new int[]{level, baseRow + rowIdx, baseColumn + colIdx};
                                // Tile rectangles are laid out from the group's top-left corner
                                // using the offset request's view size: column colIdx starts
                                // colIdx widths right of the group's left, and row rowIdx starts
                                // rowIdx heights below its top.
                                double left = this.tileGroupKey.groupBounds.getLeft() + colIdx * width;
                                double top = this.tileGroupKey.groupBounds.getTop() - rowIdx * height;
                                parameter.viewBounds = new Rectangle2D(left, top - height, left + width, top);
                                writeTileToCache(this.outputOption, parameter, this.tileGroupKey, encodedImages[rowIdx * GROUP_SIZE + colIdx], this.provider);
                            }
                        }
                    });
                }
            }

            // The unencoded tiles are cached and returned at once, without waiting for the writes
            // started above.
            return new CacheContent(this.tileGroupKey.ugcHashcode, images);
        }

        /**
         * Shifts the tile coordinates in customParams from the requested tile to the group's
         * top-left tile, given the requested tile's slot (row*3 + column). Example: slot 5 is row
         * 1, column 2, so the result is row - 1 and column - 2. Slot 0 and any value outside 1 to
         * 8 keep the coordinates. Only the copy gets the new array, so the caller's customParams
         * stay unchanged.
         */
        private static ImageServiceParameter offsetParameter(ImageServiceParameter parameter, int offset) {
            ImageServiceParameter parameter1 = new ImageServiceParameter(parameter);
            int level = parameter.customParams[0];
            int row = parameter.customParams[1];
            int column = parameter.customParams[2];
            switch (offset) {
                case 1: {
                    parameter1.customParams = new int[]{level, row, column - 1};
                    break;
                }
                case 2: {
                    parameter1.customParams = new int[]{level, row, column - 2};
                    break;
                }
                case 3: {
                    parameter1.customParams = new int[]{level, row - 1, column};
                    break;
                }
                case 4: {
                    parameter1.customParams = new int[]{level, row - 1, column - 1};
                    break;
                }
                case 5: {
                    parameter1.customParams = new int[]{level, row - 1, column - 2};
                    break;
                }
                case 6: {
                    parameter1.customParams = new int[]{level, row - 2, column};
                    break;
                }
                case 7: {
                    parameter1.customParams = new int[]{level, row - 2, column - 1};
                    break;
                }
                case 8: {
                    parameter1.customParams = new int[]{level, row - 2, column - 2};
                    break;
                }
                default: {
                    parameter1.customParams = new int[]{level, row, column};
                    break;
                }
            }
            return parameter1;
        }

        /**
         * Writes one encoded tile to the location getCachedFilePath gives for the parameter's
         * customParams and viewBounds; without a path, because of a coordinate system mismatch or
         * no hashcode, nothing is written.
         */
        private static void writeTileToCache(ImageOutputOption option,
                                             ImageServiceParameter parameter,
                                             ImageServiceTileImageCache.TileGroupKey key, ImageServiceImage image, InnerUGCImageServiceProvider provider) {
            // 编码图片字节数据
            if (image.imageData == null && image.image != null) {
                image.imageData = encodeImage(image.image, option);
            }

            ImageProviderSetting providerSetting = provider.getProviderSetting();
            String cachedFilePath = ImageServiceTileImageCache.getCachedFilePath(parameter, option, null, key.ugcHashcode, provider);
            if (cachedFilePath != null && cachedFilePath.length() > 0) {
                //压缩缓存
                if (ImageServiceTileImageCache.useCompactCache(providerSetting)) {
                    // Compact files are created, opened, written and closed under the provider's
                    // monitor, so tasks sharing one provider never work on block files at the same
                    // time.
                    synchronized (provider) {
                        CompactFile file = new CompactFile();
                        if (!new File(cachedFilePath).exists()) {
                            // A missing block file is first created for 128 by 128 tiles.
                            file.Creat(cachedFilePath, 128, 128, "");
                        }
                        int result = file.Open(cachedFilePath, "");
                        // Writes and closes only when Open returns 0; any other result leaves the
                        // tile unwritten and logs nothing.
                        if (result == 0) {
                            byte[] bs = new byte[12];
                            // The tile's place in the block is its row and column modulo 128,
                            // matching the 128-tile block chosen in the path. The stored data is
                            // 12 zero bytes followed by the encoded image.
                            file.SetAt(parameter.customParams[1] % 128, parameter.customParams[2] % 128, ArrayUtils.addAll(bs, image.imageData));
                            file.Close();
                        }
                    }
                    //其他缓存
                } else {
                    //生成文件夹
                    File parentFile = new File(cachedFilePath).getParentFile();
                    // A failed mkdirs is logged at debug level, and the write is still attempted.
                    if (parentFile != null && !parentFile.exists() && !parentFile.mkdirs()) {
                        ImageServiceTileImageCache.logger.debug(ImageServiceResource.OUTPUTMAP_CREATEFILEDIR_FAILD, parentFile
                                .getAbsolutePath());
                    }
                    //写入本地缓存
                    if (!new File(cachedFilePath).exists()) {
                        // An existing tile file is left as it is.
                        writeBytesToFile(cachedFilePath, image.imageData);
                    }
                }
            }
        }


        /**
         * Truncates the file and writes it; an IOException is logged and swallowed, so the caller
         * cannot tell the write failed.
         */
        private static void writeBytesToFile(String path, byte[] bytes) {
            try (FileOutputStream fos = new FileOutputStream(path, false)) {
                fos.write(bytes);
            } catch (IOException e) {
                logger.error("FileOutputStream write failed.", e);
            }
        }

        /**
         * PNG, PNG8 and JPG_PNG go through PngjWriter; every other format is handed to ImageIO
         * under its lower-cased enum name. Any exception is logged and gives null. If ImageIO has
         * no writer for the name, it writes nothing and the result is an empty array.
         */
        private static byte[] encodeImage(BufferedImage image, ImageOutputOption option) {
            byte[] bs = null;
            try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
                OutputFormat format = option.format;
                if (OutputFormat.PNG.equals(format) || OutputFormat.PNG8.equals(format) || OutputFormat.JPG_PNG.equals(format)) {
                    PngjWriter.write(image, byteArrayOutputStream);
                } else if (OutputFormat.WEBP.equals(format)) {
                    ImageIO.write(image, format.name().toLowerCase(), byteArrayOutputStream);
                } else {
                    ImageIO.write(image, format.name().toLowerCase(), byteArrayOutputStream);
                }
                bs = byteArrayOutputStream.toByteArray();
            } catch (Exception e) {
                ImageServiceTileImageCache.logger.error(ImageServiceResource.IMAGEIO_WRITEIMAGE_FAIL, e);
            }
            return bs;
        }

        //判断当前切片写缓存条件
        private static boolean isCacheEnabled(ImageServiceParameter parameter) {
            // Persisting needs all three: the caller wants an image returned, caching is on, and
            // tile coordinates are supplied.
            return parameter.returnImage && parameter.cacheEnabled && parameter.customParams != null;
        }
    }
}
