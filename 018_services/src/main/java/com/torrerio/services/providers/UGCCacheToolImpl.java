/*
 * Builds, locates, names and removes map image tile caches under an output directory, using
 * MapCacheBuilder for the rendering and its own arithmetic for file paths and tile bounds. The
 * generate overloads each end in one call that validates arguments, configures a builder for a
 * single scale and writes tiles under outputDir/cache or outputDir/cache_t. The item methods build
 * a cache and list each tile file with its bounds. computeFileName, getFileBounds and
 * deleteTileFiles share one grid rule: tiles are grouped into folders of 2^(xLevel-level) by
 * 2^(yLevel-level) tiles, with level taken from getLevel. The only state is the output directory
 * and site set at construction, plus two subfolder names.
 */
package com.torrerio.services.providers;

import com.torrerio.data.SteppedListener;
import com.torrerio.data.processing.MapCacheBuilder;
import com.torrerio.data.processing.MapCacheVersion;
import com.torrerio.data.processing.TileFormat;
import com.torrerio.data.processing.TileSize;
import com.torrerio.mapping.Map;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.StorageType;
import com.torrerio.services.util.LargeDouble;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.cache.CacheItem;
import com.torrerio.services.util.cache.ImageCacheUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * <p>
 * UGC 缓存工具的实现。
 * </p>
 */
public class UGCCacheToolImpl implements UGCCacheTool {
    /**
     * Message bundle for this class; the logger below and the debug message in cacheable read
     * their text from it.
     */
    private static final ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.providers.util.UGCCacheTool");

    /**
     * Static, so the static cacheable method can log through it as well.
     */
    private static final LocLogger logger = LogUtil.getLocLogger(UGCCacheToolImpl.class, resourceManager);

    /**
     * Message key used for every argument error in generate, whether the argument is null or
     * merely invalid.
     */
    private static final String nullArgumentKey = "CommonUtil.checkArgument.null";

    /**
     * Root of every cache path built here; the constructor replaces it and strips one trailing
     * separator.
     */
    private String outputDir = "output";

    private String outputSite = "http://localhost:8090/output";

    /**
     * Subfolder used by generate and buildCacheItems for opaque tiles; buildCachePath writes the
     * literal "cache" instead, so changing this field does not move the paths it builds.
     */
    private String cacheFolder = "cache";

    /**
     * Subfolder for transparent tiles; buildCachePath likewise uses its own literal "cache_t".
     */
    private String transparentCacheFolder = "cache_t";

    /**
     * 构造函数
     * 
     * @param outputDir
     *            工具类输出目录
     * @param outputSite
     *            工具类输出目录所在的网络站点
     */
    public UGCCacheToolImpl(String outputDir, String outputSite) {
        // A null argument keeps the default, so a caller can override only one of the two values.
        if (outputDir != null) {
            this.outputDir = outputDir;
            // Only one trailing separator is removed, so "out//" becomes "out/"; later code
            // appends its own separator.
            if (this.outputDir.endsWith(File.separator) || this.outputDir.endsWith("/")) {
                this.outputDir = outputDir.substring(0, outputDir.length() - 1);
            }
        }
        // The site is kept as given and is used only when pathToUrl turns a file path into a URL.
        if (outputSite != null) {
            this.outputSite = outputSite;
        }
    }

    /**
     * Forwards with no progress listener.
     */
    @Override
    public boolean generate(Rectangle2D indexBounds, Rectangle2D viewBounds, Rectangle size, OutputFormat format,
            StorageType storeType, double scale, com.torrerio.mapping.Map map, boolean transparent) {
        return generate(indexBounds, viewBounds, size, format, storeType, scale, map, transparent, null);
    }

    /**
     * Forwards with no cache version, so the full overload falls back to VERSION_50.
     */
    @Override
    public boolean generate(Rectangle2D indexBounds, Rectangle2D viewBounds, Rectangle size, OutputFormat format,
            StorageType storeType, double scale, Map map, boolean transparent, SteppedListener listener) {
        return generate(indexBounds, viewBounds, size, format, storeType, scale, map, transparent, listener, null);
    }

    /**
     * 
     * 功能：API 制图缓存生成方法。
     * <p>
     * 该方法用于生成缓存数据。
     * <p>
     * 和 {@link UGCCacheToolImpl#getImageCacheItems(String, int, double, Rectangle2D, String, Map)}
     * 配合使用可以获取各个制图缓存切片的路径。
     * <p>
     * 
     * @see UGCCacheToolImpl#getImageCacheItems(String, int, double, Rectangle2D, String, Map)
     * 
     * @param indexBounds
     *            切片索引范围
     * @param viewBounds
     *            切片范围
     * @param size
     *            切片尺寸
     * @param format
     *            切片输出格式
     * @param storeType
     *            切片存储类型
     * @param scale
     *            切片比例尺
     * @param map
     *            切片数据源地图对象
     * @param transparent
     *            是否背景透明
     * @param listener
     *            制图处理进度监听器
     * @param mapCacheVersion
     *            地图缓存的版本
     * 
     * @return 是否成功生成切片。
     */
    @Override
    public boolean generate(Rectangle2D indexBounds, Rectangle2D viewBounds, Rectangle size, OutputFormat format,
            StorageType storeType, double scale, Map map, boolean transparent, SteppedListener listener,
            MapCacheVersion mapCacheVersion) {
        // Validation runs before any builder is created, so bad arguments throw instead of
        // returning false.
        if (indexBounds == null || !indexBounds.isValid()) {
            throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage(nullArgumentKey,
                    "indexBounds"));
        }

        if (viewBounds == null || !viewBounds.isValid()) {
            throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage(nullArgumentKey,
                    "viewBounds"));
        }

        if (size == null || !size.isValid()) {
            throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage(nullArgumentKey,
                    "size"));
        }
        if (format == null) {
            throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage(nullArgumentKey,
                    "format"));
        }

        // A missing storage type defaults to Original before its name is mapped to the data-layer
        // enum.
        if (storeType == null) {
            storeType = StorageType.Original;
        }

        // The conversion matches by enum name, so both StorageType enums must share constant
        // names.
        com.torrerio.data.processing.StorageType providerStoreType = (com.torrerio.data.processing.StorageType) com.torrerio.data.processing.StorageType
                .parse(com.torrerio.data.processing.StorageType.class, storeType.name());
        // Created outside the try so that the finally block can always dispose it, on success,
        // failure or exception.
        MapCacheBuilder mapCacheBuilder = new MapCacheBuilder();
        try {
            mapCacheBuilder.setBounds(new com.torrerio.data.Rectangle2D(viewBounds.getLeft(), viewBounds.getBottom(),
                    viewBounds.getRight(), viewBounds.getTop()));
            mapCacheBuilder
                    .setIndexBounds(new com.torrerio.data.Rectangle2D(indexBounds.getLeft(), indexBounds.getBottom(),
                            indexBounds.getRight(), indexBounds.getTop()));
            mapCacheBuilder.setCacheName(map.getName());
            // Null selects VERSION_50; any other version is passed through unchanged.
            if (mapCacheVersion == null) {
                mapCacheBuilder.setVersion(MapCacheVersion.VERSION_50);
            } else {
                mapCacheBuilder.setVersion(mapCacheVersion);
            }
            // A tile size is set only for square tiles; a 256 by 256 size parses "SIZE256", and
            // non-square sizes leave the builder's own setting in place.
            if (size.getWidth() == size.getHeight()) {
                mapCacheBuilder.setTileSize((TileSize) TileSize.parse(TileSize.class, "SIZE" + size.getWidth()));
            }

            mapCacheBuilder.setTileFormat((TileFormat) TileFormat.parse(TileFormat.class, format.name()));
            mapCacheBuilder.setMap(map);

            // When outputDir already ends with the subfolder name, it is used as is, so no
            // cache/cache nesting appears; otherwise the subfolder is created beforehand.
            String outputFolder = outputDir;
            String subFolder = transparent ? transparentCacheFolder : cacheFolder;
            if (!outputDir.endsWith(subFolder)) {
                outputFolder = outputDir + File.separator + subFolder;
                new File(outputFolder).mkdirs();
            }
            // Backslashes become forward slashes, so the builder always receives a forward-slash
            // path.
            mapCacheBuilder.setOutputFolder(outputFolder.replace("\\", "/"));
            mapCacheBuilder.setOutputScales(new double[] { scale });
            mapCacheBuilder.setStorageType(providerStoreType);
            mapCacheBuilder.setTransparent(transparent);
            // Margin filling is always enabled for these generated tiles.
            mapCacheBuilder.setFillMargin(true);
            if (listener != null) {
                mapCacheBuilder.addSteppedListener(listener);
            }

            // Builds without writing a configuration file; its boolean is the result.
            return mapCacheBuilder.buildWithoutConfigFile();
        } catch (Exception e) {
            // Any exception, including a null map reaching map.getName(), is logged and reported
            // as false instead of being thrown.
            logger.error(e.getMessage(), e);
            return false;
        } finally {
            mapCacheBuilder.dispose();
        }

    }

    /**
     * Inverts computeFileName's folder split. Example: an index width of 1000 and a tile width of
     * 100 give xCount 10 and xLevel 4; with the same height, level is 2 and xMaxFileCount is 16/4
     * = 4, so colIndex 1 and fileXIndex 3 give tile column 7, spanning left+700 to left+800.
     */
    @Override
    public Rectangle2D getFileBounds(Rectangle2D indexBound, int colIndex, int rowIndex, int fileXIndex, int fileYIndex,
            double width) {
        // Unlike computeFileName, counts are rounded here rather than computed with
        // computeTileIndex, so a remainder of half a tile or more counts as one more tile.
        long xCount = Math.round(indexBound.width() / width);
        long yCount = Math.round(indexBound.height() / width);
        int xLevel = getLevel((int) xCount);
        int yLevel = getLevel((int) yCount);
        // Dividing the summed levels by 3 and clamping to at least 1 keeps every folder grouping a
        // power of two.
        int level = (xLevel + yLevel) / 3;
        level = level < 1 ? 1 : level;

        // When the axis level is below the shared level the integer division gives 0; the next
        // lines raise it to 1.
        int xMaxFileCount = (1 << xLevel) / (1 << level);
        int yMaxFileCount = (1 << yLevel) / (1 << level);
        xMaxFileCount = xMaxFileCount <= 1 ? 1 : xMaxFileCount;
        yMaxFileCount = yMaxFileCount <= 1 ? 1 : yMaxFileCount;

        // Only the last four digits are used, matching the four-digit offsets that computeFileName
        // writes.
        int xFileIndex = fileXIndex % 10000;
        int yFileIndex = fileYIndex % 10000;
        // Global tile index is the folder index times the tiles per folder plus the offset inside
        // the folder.
        int xIndex = xMaxFileCount * colIndex + xFileIndex;
        int yIndex = yMaxFileCount * rowIndex + yFileIndex;

        // Columns grow rightward from the index left edge and rows grow downward from its top
        // edge.
        double left = LargeDouble.add(indexBound.getLeft(), xIndex * width);
        double top = LargeDouble.sub(indexBound.getTop(), yIndex * width);
        double right = LargeDouble.add(left, width);
        double bottom = LargeDouble.sub(top, width);

        return new Rectangle2D(left, bottom, right, top);
    }

    /**
     * Returns the smallest L with 2^L >= fileCount for positive counts: 10 gives 4, 8 gives 3 and
     * 1 gives 0; zero or negative counts give 1.
     */
    protected int getLevel(int fileCount) {
        int level = 1;
        int num = 0;
        int tmp = fileCount;
        // Counts the halvings until the value reaches zero, which is floor(log2) for positive
        // input.
        while ((tmp /= 2) > 0) {
            num++;
        }
        level = num + 1;
        // Shift binds looser than minus, so this tests 1 << (level - 1); an exact power of two
        // drops back one level.
        if (1 << level - 1 == fileCount) {
            level -= 1;
        }
        return level;
    }

    /**
     * Builds a cache over the whole map and returns one item per tile that computeImageFileName
     * yields for viewBounds. The list is empty when the build fails or no names come back, and
     * exceptions propagate after the builder is disposed.
     */
    @Override
    public List<CacheItem> buildCacheItems(String outputFolder, int dpi, double scale, com.torrerio.data.Rectangle2D viewBounds,
            String imageFormat, boolean transparent, Map theMap) {
        CacheItem item = null;
        List<CacheItem> cacheItems = new ArrayList<CacheItem>();
        MapCacheBuilder builder = new MapCacheBuilder();
        try {
            builder.setMap(theMap);
            // Both the drawing and the index bounds are the full map bounds, unlike generate,
            // which takes them from the caller.
            builder.setBounds(theMap.getBounds());
            builder.setIndexBounds(theMap.getBounds());
            builder.setCacheName(outputFolder);
            builder.setTransparent(transparent);
            // Same subfolder choice as generate, but the folder is not created here and there is
            // no check against an existing suffix.
            String subFolder = transparent?transparentCacheFolder:cacheFolder;
            builder.setOutputFolder((this.outputDir + File.separator+ subFolder).replace("\\", "/"));
            builder.setOutputScales(new double[] { scale });
            builder.setTileSize(getTileSize(dpi));
            builder.setTileFormat(toTileFormat(imageFormat));

            // File names are read only after a successful build; a failed build leaves the list
            // empty.
            if (builder.build()) {
                String[] fileNames = builder.computeImageFileName(viewBounds, scale);
                com.torrerio.data.Rectangle2D fileBounds = null;
                if (fileNames != null && fileNames.length > 0) {
                    String filename = fileNames[0];
                    // The text between the last '_' and the last '.' of the first name becomes the
                    // hash of every item; a name with neither character makes substring throw.
                    String subName = filename.substring(filename.lastIndexOf('_') + 1, filename.lastIndexOf('.'));
                    for (String name : fileNames) {
                        item = new CacheItem();
                        fileBounds = builder.getImageBounds(name);
                        // Converts the data-layer rectangle into the services Rectangle2D stored
                        // on the item.
                        item.bounds = new Rectangle2D(fileBounds.getLeft(), fileBounds.getBottom(), fileBounds.getRight(),
                                fileBounds.getTop());
                        item.hashCode = subName;
                        item.filePath = name;
                        item.scale = scale;
                        cacheItems.add(item);
                    }
                }
            }
        } finally {
            // Disposed even when a getter or substring throws.
            builder.dispose();
        }
        return cacheItems;
    }

    /**
     * Unlike buildCacheItems, this uses viewBounds as the builder bounds, writes directly under
     * outputDir with no cache subfolder, and returns null rather than an empty array when the
     * build fails.
     */
    @Override
    public CacheItem[] getImageCacheItems(String outputFolder, int dpi, double scale, Rectangle2D viewBounds,
            String imageFormat, com.torrerio.mapping.Map theMap) {
        // Stays null unless build succeeds.
        CacheItem[] cacheItems = null;
        MapCacheBuilder builder = new MapCacheBuilder();
        try {
            builder.setMap(theMap);
            builder.setBounds(new com.torrerio.data.Rectangle2D(viewBounds.getLeft(), viewBounds.getBottom(), viewBounds
                    .getRight(), viewBounds.getTop()));
            builder.setCacheName(outputFolder);
            // The separator normalisation affects only the folder given to the builder;
            // createCacheItem later matches the unnormalised outputDir.
            builder.setOutputFolder(this.outputDir.replace("\\", "/"));
            builder.setOutputScales(new double[] { scale });
            builder.setTileSize(getTileSize(dpi));
            builder.setTileFormat(toTileFormat(imageFormat));
            if (builder.build()) {
                // Names are computed for the builder's bounds as stored after setBounds, not for
                // the caller's rectangle directly.
                String[] files = builder.computeImageFileName(builder.getBounds(), scale);
                cacheItems = new CacheItem[files.length];
                int i = 0;
                for (String file : files) {
                    CacheItem item = null;
                    com.torrerio.data.Rectangle2D imageBounds = builder.getImageBounds(file);

                    // The item path is reduced by createCacheItem; no hash or scale is set on
                    // these items.
                    item = createCacheItem(file, new Rectangle2D(imageBounds.getLeft(), imageBounds.getBottom(),
                            imageBounds.getRight(), imageBounds.getTop()));

                    cacheItems[i++] = item;
                }
            }
        } finally {
            builder.dispose();
        }
        return cacheItems;
    }

    /**
     * 
     * 功能：API 制图缓存切片命名方法。
     * <p>
     * 该方法根据特定的命名规则，生成文件名。
     * 
     * @param mapName
     *            切片数据源地图名称
     * @param hashCode
     *            切片编码
     * @param format
     *            切片格式
     * @param indexBounds
     *            切片索引范围
     * @param viewBounds
     *            生成的切片的范围
     * @param width
     *            切片的像素尺寸
     * @param scale
     *            切片的比例尺
     * @return 生成切片的文件名
     */
    @Override
    public String computeFileName(String mapName, String hashCode, String format, Rectangle2D indexBounds,
            Rectangle2D viewBounds, int width, double scale) {
        StringBuilder nameBuilder = new StringBuilder();
        double scaleWidth = viewBounds.width();
        double scaleHeight = viewBounds.height();
        // computeTileIndex adds a tile for any remainder above one pixel, so an index of 10.5
        // tiles counts as 11 before the level is taken.
        long xCount = computeTileIndex(indexBounds.width(), scaleWidth, width);
        long yCount = computeTileIndex(indexBounds.height(), scaleHeight, width);
        int xLevel = getLevel((int) xCount);
        int yLevel = getLevel((int) yCount);
        int level = (xLevel + yLevel) / 3;
        level = level < 1 ? 1 : level;
        int xMaxFileCount = (1 << xLevel) / (1 << level);
        int yMaxFileCount = (1 << yLevel) / (1 << level);
        xMaxFileCount = xMaxFileCount <= 1 ? 1 : xMaxFileCount;
        yMaxFileCount = yMaxFileCount <= 1 ? 1 : yMaxFileCount;
        // Tile column and row are rounded offsets from the index's left and top edges in whole
        // tiles; for example, a view left edge 300 units right of the index left edge with a
        // 100-unit tile gives column 3.
        long xIndex = Math.round(LargeDouble.sub(viewBounds.getLeft(), indexBounds.getLeft()) / scaleWidth);
        long yIndex = Math.round(LargeDouble.sub(indexBounds.getTop(), viewBounds.getTop()) / scaleHeight);
        // Integer division yields the folder; the remainder, written below, is the position inside
        // that folder.
        long fileXIndex = xIndex / xMaxFileCount;
        long fileYIndex = yIndex / yMaxFileCount;

        // Always builds the opaque path, so names produced here point under cache and never
        // cache_t.
        nameBuilder.append(buildCachePath(mapName, width, false));
        nameBuilder.append('/');

        long tempScale;
        // Scales up to 1 are written as their reciprocal, so 0.0002 gives "5000"; larger scales
        // are written rounded with an N prefix, so 50 gives "N50".
        if (scale <= 1) {
            // 1/scale
            tempScale = Math.round(LargeDouble.divide(1, scale));
        } else {
            // scale
            tempScale = Math.round(scale);
            nameBuilder.append('N');
        }
        nameBuilder.append(Long.toString(tempScale, 10));
        nameBuilder.append('/');

        nameBuilder.append(fileYIndex);
        nameBuilder.append('/');
        nameBuilder.append(fileXIndex);
        nameBuilder.append('/');

        // The variable is reused for the row offset inside the folder.
        tempScale = (yIndex) % yMaxFileCount;
        if (tempScale >= 0) {
            // Adding 10000 and dropping the first digit zero-pads to four places, so 7 becomes
            // "0007"; an offset of 10000 or more is not padded this way.
            nameBuilder.append(String.valueOf(tempScale + 10000).substring(1));
        } else {
            // A negative offset, from a view left of or above the index origin, is written
            // unpadded with its minus sign.
            nameBuilder.append(String.valueOf(tempScale));
        }

        nameBuilder.append('x');
        tempScale = (xIndex) % xMaxFileCount;
        if (tempScale >= 0) {
            nameBuilder.append(String.valueOf(tempScale + 10000).substring(1));
        } else {
            nameBuilder.append(String.valueOf(tempScale));
        }

        nameBuilder.append('_');
        nameBuilder.append(hashCode);
        // Name ends as {row}x{col}_{hashCode}.{format}, for example 0003x0001_abc.png, which
        // buildCacheItems later splits on the last '_' and '.'.
        nameBuilder.append('.');
        // 使用小写后缀
        nameBuilder.append(format.toLowerCase());

        return nameBuilder.toString();
    }

    /**
     * 计算索引范围在给定切片范围下所含的切片数。
     * 
     * @param indexLen
     *            索引范围的长度
     * @param viewLen
     *            切片范围的长度
     * @param tileSize
     *            切片的像素尺寸
     * @return 切片数
     */
    private static long computeTileIndex(double indexLen, double viewLen, int tileSize) {
        // Whole tiles come from the floor of the ratio. The fraction times tileSize is the
        // leftover in pixels, so 1050/100 with 256-pixel tiles leaves 0.5 x 256 = 128 pixels and
        // returns 11, while 1000.2/100 leaves 0.512 pixels and returns 10.
        double plen = LargeDouble.divide(indexLen, viewLen);
        // 取得plen的整数部分
        long indexPlen = (long) Math.floor(plen);
        // 取得plen的小数部分
        double temp = LargeDouble.sub(plen, indexPlen);
        // Multiplying and then dividing by viewLen leaves the fraction unchanged apart from
        // rounding in LargeDouble.
        double view = LargeDouble.multi(temp, viewLen);
        view = LargeDouble.divide(view, viewLen);
        double count = LargeDouble.multi(tileSize, view);

        // 剩余部分超过一个像素时再算一个切片
        if (temp >= 0 && count > 1) {
            // Counts the partial tile only when it spans more than one pixel.
            indexPlen++;
        }
        return indexPlen;
    }

    /**
     * Turns a builder path into the stored path: if outputDir occurs anywhere in file, the first
     * outputDir.length() characters are dropped; otherwise the full path is kept.
     */
    private CacheItem createCacheItem(String file, Rectangle2D bounds) {
        String subPath = null;
        int index = file.indexOf(this.outputDir);
        if (index != -1) {
            subPath = file.substring(this.outputDir.length());
        } else {
            subPath = file;
        }
        CacheItem item = new CacheItem();
        item.filePath = subPath;
        item.bounds = bounds;
        return item;
    }

    /**
     * Matches by upper-cased name, so "png" and "PNG" are treated alike; a null name throws here.
     */
    private TileFormat toTileFormat(String name) {
        return (TileFormat) TileFormat.parse(TileFormat.class, name.toUpperCase());
    }

    /**
     * URL mapping is left to ImageCacheUtil, using the directory and site set in the constructor.
     */
    @Override
    public String pathToUrl(String path) {
        return ImageCacheUtil.pathToUrl(path, this.outputDir, this.outputSite);
    }

    /**
     * 功能：获取图片切片的尺寸
     * <p>
     * 该方法获取图片切片的尺寸，如果dpi没有对应的TileSize，则返回null。
     * 
     * @param dpi
     *            Map 输出图片dpi
     * 
     * @return dpi 对应的 TileSize
     */
    public static TileSize getTileSize(int dpi) {
        // Looks the tile size up by its integer value; any exception from parse becomes null,
        // which callers then pass straight to the builder.
        TileSize tileSize;
        try {
            tileSize = (TileSize) TileSize.parse(TileSize.class, dpi);
        } catch (Exception e) {
            tileSize = null;
        }
        return tileSize;
    }

    /**
     * 功能：判断给定的出图尺寸, imageFormat, viewBounds, indexBounds，在当前制图 provider 中，是否可以
     * 使用缓存。
     * <p>
     * 
     * @param viewer
     *            出图尺寸
     * @param imageFormat
     *            图片格式
     * @param indexBounds
     *            地图缓存的索引范围
     * @param viewBounds
     *            制图图片要覆盖的地理范围
     * 
     * @return 当前Map是否可以使用缓存。
     */
    public static boolean cacheable(Rectangle viewer,String imageFormat, Rectangle2D indexBounds, Rectangle2D viewBounds) {
        // Each cheap rejection runs before the enum lookups; a null imageFormat is not guarded and
        // throws at the bmp check.
        if (viewer == null) {
            return false;
        }

        // Tiles are square, so only square outputs can be served from the cache.
        if (viewer.getWidth() != viewer.getHeight()) {
            return false;
        }

        // BMP is refused before any format lookup.
        if (imageFormat.equalsIgnoreCase("bmp")) {
            return false;
        }

        // The pixel width doubles as the value looked up as a TileSize, the same way getTileSize
        // does it.
        int dpi = viewer.getWidth();
        boolean cacheable = false;
        try {
            // A failed lookup either throws, which is caught below, or yields null; both leave
            // cacheable false.
            TileSize tileSize = (TileSize) TileSize.parse(TileSize.class, dpi);

            TileFormat tileFormat = (TileFormat) TileFormat.parse(TileFormat.class, imageFormat.toUpperCase());

            if (tileSize != null && tileFormat != null) {
                cacheable = true;
            }

        } catch (Exception e) {
            // Only a debug message is logged; the result simply stays false.
            logger.debug(UGCCacheToolImpl.resourceManager.getMessage("UGCCacheTool.cacheable.EnumValueIsError"));
        }

        // The grid-alignment test runs only when both enums resolved.
        if (cacheable) {
            cacheable = isTileBoundsValid(indexBounds, viewBounds, viewer);
        }
        return cacheable;
    }

    /**
     * Removes cached tiles for a project and tile size from both the opaque and transparent trees,
     * either entirely or only the folders that overlap viewBounds.
     */
    @Override
    public void clearCache(String outputFolder, int dpi, double scale, Rectangle2D viewBounds, Rectangle2D indexBounds) {
        //删除单张切片
        String[] mainDirs = new String[2];
        // Both trees are searched because the caller does not say which one holds the tiles.
        mainDirs[0] = buildCachePath(outputFolder, dpi, true);
        mainDirs[1] = buildCachePath(outputFolder, dpi, false);
        // When the view lies inside the index bounds, both whole trees are deleted and no
        // per-folder work is done.
        if (indexBounds.contains(viewBounds)) {
            // 指定的切片区域在缓存范围内，全部删除掉
            deleteCacheFiles(outputFolder, dpi);
            return;
        }

        // Each scale folder under an existing tree is cleared separately, using the tile width dpi
        // * scale.
        for (int i = 0; i < mainDirs.length;i++) {
            String maindir = mainDirs[i];
            File mainDir = new File(maindir);
            if (mainDir.exists()) {
                // listFiles returns null on an I/O error, so a null array skips that tree.
                File[] mapDirs = mainDir.listFiles();
                if (mapDirs != null) {
                    for (File mapDir : mapDirs) {
                        if (mapDir.isDirectory()) {
                            String cacheScale = mapDir.getName();
                            try {
                                // Folders whose names are not numbers, with or without the N
                                // prefix, throw NumberFormatException and are skipped.
                                deleteTileFiles(cacheScale, dpi, dpi * scale, maindir, viewBounds, indexBounds);
                            } catch (NumberFormatException e) {
                                // Moves on to the next folder after a non-numeric name.
                                continue;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 计算取图范围内可能存在缓存文件并删除掉。
     * <p>
     * 比例尺大于1的目录名前带有"N"标记，如 "N50"。
     * 
     * @param cacheScale
     *            缓存切片级数目标字符串 格式为'N50','50'
     * @param tileSize
     *            切片的像素尺寸
     * @param width
     *            切片大小
     * @param maindir
     *            切片路径
     * @param viewBounds
     *            删除的范围
     * @param indexBounds
     *            切片范围
     */
    private void deleteTileFiles(String cacheScale, int tileSize, double width, String maindir, Rectangle2D viewBounds,
            Rectangle2D indexBounds) {
        // Decodes computeFileName's scale folder into the reciprocal of the map scale: "N50" gives
        // 1/50 and "5000" gives 5000. realWidth is the passed width times that value.
        double scale = 0;
        if (cacheScale.startsWith("N")) {
            scale = Double.parseDouble(cacheScale.substring(1));
            scale = 1 / scale;
        } else {
            scale = Double.parseDouble(cacheScale);
        }
        // Tile width in map units for this folder; the folder grouping below follows the same rule
        // as computeFileName.
        double realWidth = width * scale;
        long xCount = computeTileIndex(indexBounds.width(), realWidth, tileSize);
        long yCount = computeTileIndex(indexBounds.height(), realWidth, tileSize);

        // 使用类似计算小图的方法 逻辑算法也相同
        int xLevel = getLevel((int) xCount);
        int yLevel = getLevel((int) yCount);
        // Same level rule as computeFileName and getFileBounds; if it changes in one place,
        // folders no longer line up with the names written there.
        int level = (xLevel + yLevel) / 3;
        level = level < 1 ? 1 : level;
        int xMaxFileCount = (1 << xLevel) / (1 << level);
        int yMaxFileCount = (1 << yLevel) / (1 << level);
        // Equivalent to the <= 1 clamp elsewhere, because this division is either 0 or at least 1.
        xMaxFileCount = xMaxFileCount == 0 ? 1 : xMaxFileCount;
        yMaxFileCount = yMaxFileCount == 0 ? 1 : yMaxFileCount;

        // Subtracting 0.5 before rounding takes the floor for the left and top tile indexes.
        long l = Math.round(LargeDouble.sub(viewBounds.getLeft(), indexBounds.getLeft()) / realWidth - 0.5D);
        long t = Math.round(LargeDouble.sub(indexBounds.getTop(), viewBounds.getTop()) / realWidth - 0.5D);
        // Adding 0.5 rounds the right and bottom indexes up; an edge that lies exactly on a tile
        // line includes one more tile.
        long r = Math.round(LargeDouble.sub(viewBounds.getRight(), indexBounds.getLeft()) / realWidth + 0.5D);
        long b = Math.round(LargeDouble.sub(indexBounds.getTop(), viewBounds.getBottom()) / realWidth + 0.5D);

        // Tile ranges become folder ranges, so whole folders are removed, possibly including tiles
        // just outside viewBounds.
        long fileStartXIndex = l / xMaxFileCount;
        long fileStartYIndex = t / yMaxFileCount;
        long fileEndXIndex = r / xMaxFileCount;
        long fileEndYIndex = b / yMaxFileCount;

        // The scale folder is joined with the platform separator, while the row and column parts
        // below use '/'.
        String childDir = maindir + File.separator + cacheScale;
        for (long i = fileStartXIndex; i <= fileEndXIndex; i++) {
            for (long j = fileStartYIndex; j <= fileEndYIndex; j++) {
                // Layout matches computeFileName: scale folder, then the row folder j, then the
                // column folder i.
                String file = childDir + '/' + j + '/' + i;
                File cacheFile = new File(file);
                if (cacheFile.exists()) {
                    // deleteQuietly removes the whole folder tree and does not throw on failure.
                    FileUtils.deleteQuietly(cacheFile);
                }
            }
        }
    }

    /**
     * 删除地图的全部缓存目录（透明和不透明）。
     * 
     * @param projectName
     *            地图工程名称
     * @param dpi
     *            切片尺寸
     */
    private void deleteCacheFiles(String projectName, int dpi) {
        // Both trees go, whatever transparency the tiles had.
        String[] mainDirs = new String[2];
        mainDirs[0] = buildCachePath(projectName, dpi, true);
        mainDirs[1] = buildCachePath(projectName, dpi, false);
        for (int i = 0; i < mainDirs.length; i++) {
            String mainDir = mainDirs[i];
            File cacheDir = new File(mainDir);
            if (cacheDir.exists()) {
                // Failures are silent, so the caller cannot tell whether deletion happened.
                FileUtils.deleteQuietly(cacheDir);
            }
        }
    }

    /**
     * 构造缓存存放的地址。
     * 
     * @param folderName
     *            地图工程名称
     * @param dpi
     *            切片尺寸
     * @param transparent
     *            是否为透明缓存
     * @return 缓存存放地址
     */
    private String buildCachePath(String folderName, int dpi, boolean transparent) {
        // Example: outputDir "output", folderName "World" and dpi 256 give
        // "output/cache/World_100x100", because the tile size is written in hexadecimal.
        StringBuilder builder = new StringBuilder();
        builder.append(this.outputDir);
        // Adds a '/' only when outputDir lacks a trailing separator, which the constructor
        // normally strips.
        if (!this.outputDir.endsWith(File.separator) && !this.outputDir.endsWith("/")) {
            builder.append('/');
        }
        // Literal folder names, not the cacheFolder fields, are used here.
        if(transparent){
            builder.append("cache_t");
        }else{
            builder.append("cache");
        }
        builder.append('/');
        builder.append(folderName);
        builder.append('_');
        builder.append("");
        // Hexadecimal keeps the tile-size suffix short; 512 becomes "200".
        String dpiStr = Integer.toHexString(dpi);
        builder.append(dpiStr);
        builder.append('x');
        builder.append(dpiStr);
        return builder.toString();
    }

    /**
     * 判断二个范围是否符合切片规则 判断原理需要把切片范围和索引范围按照切片大小分割 然后计算二边误差 按照误差可见像素判断误差是否在可见范围内
     * 
     * @param indexBounds
     *            切片索引范围
     * @param viewBounds
     *            切片范围
     * @param rc
     *            切片像素尺寸
     * @return 是否符合切片规则
     */
    public static boolean isTileBoundsValid(Rectangle2D indexBounds, Rectangle2D viewBounds, Rectangle rc) {
        // 小于10个像素的误差均可以忽略
        int pixelBias = 10;
        // The view's width and height define the tile size, and the view's top-left corner is
        // snapped to the nearest corner of the index grid.
        double sliceWidth = viewBounds.width();
        double sliceHeight = viewBounds.height();
        // Nearest tile index; an offset of 203 with a 100-unit tile rounds to 2.
        long xIndex = Math.round(LargeDouble.sub(viewBounds.getLeft(), indexBounds.getLeft()) / sliceWidth);
        long yIndex = Math.round(LargeDouble.sub(indexBounds.getTop(), viewBounds.getTop()) / sliceHeight);
        // Grid line nearest the view's left edge; the top edge is handled the same way.
        double left = LargeDouble.add(indexBounds.getLeft(), LargeDouble.multi(sliceWidth, xIndex));
        double top = LargeDouble.sub(indexBounds.getTop(), LargeDouble.multi(sliceHeight, yIndex));
        double diffX = Math.abs(LargeDouble.sub(left, viewBounds.getLeft()));
        double diffY = Math.abs(LargeDouble.sub(top, viewBounds.getTop()));
        // Dividing by units per pixel turns the gap into pixels: 100 units over 256 pixels is
        // 0.390625, so a 3-unit gap is 7.68 pixels.
        diffX = LargeDouble.divide(diffX, LargeDouble.divide(sliceWidth, rc.getWidth()));
        diffY = LargeDouble.divide(diffY, LargeDouble.divide(sliceHeight, rc.getHeight()));
        // Both axes must be within 10 pixels; in the example, a 5-unit gap is 12.8 pixels and
        // fails.
        return diffX <= pixelBias && diffY <= pixelBias;
    }

}
