/*
 * Adapts a tile-cache writer to the service-level cache writer contract. Most getters and setters
 * forward to one wrapped CacheWriter, converting enums by constant name and converting coordinate
 * systems and rectangles through CommontypesConversion. A config loaded through fromConfigFile
 * records its path, which getTilePath later uses to relocate tile paths beside an ".sci" file.
 * Tiles are written into 128x128 compact bundles kept open in an access-expiring cache shared by
 * all writing threads. Writers lock each bundle, and the cache's removal listener locks it too
 * before closing, so a write and a close never overlap. When a data operator is set, tile reads go
 * through it, and S3-backed operators also load configs.
 */
package com.torrerio.services.tilesource.ugcv5;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.github.benmanes.caffeine.cache.RemovalCause;
import com.github.benmanes.caffeine.cache.RemovalListener;
import com.torrerio.data.processing.CacheWriter;
import com.torrerio.data.processing.CompactFile;
import com.torrerio.data.processing.TileFormat;
import com.torrerio.data.processing.TileSize;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.StorageType;
import com.torrerio.services.components.spi.UseUgo;
import com.torrerio.services.providers.util.CommontypesConversion;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.UGCCacheWriter;
import com.torrerio.services.util.AbstractS3DataOperator;
import com.torrerio.services.util.DataOperator;
import com.torrerio.services.util.MapTileDataOperatorUseUgo;

import java.io.File;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

@UseUgo
public class CacheWriterUseUgo implements UGCCacheWriter {

    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(messageConveyor);
    private static LocLogger logger = locLoggerFactory.getLocLogger(CacheWriterUseUgo.class);

    // 一般用来作为cache的key
    private static final int cacheExpireMinutes = 5;
    /**
     * Joined with keyPrefix in buildCacheKey to form the keys of compactFileCache entries.
     */
    private static final String keySeparator = "@@";
    private static final String keyPrefix = "CompactUGCV5File";
    private CacheWriter cacheWriter;
    /**
     * Path of the last config that loaded successfully. It stays null until then and is read only
     * by getTilePath.
     */
    private String configFilePath;

    /**
     * Open compact bundles keyed by their path: at most 1000 entries, dropped 5 minutes
     * after last access. Any removal closes and disposes the file, so a caller must not hold a
     * CompactFile after it leaves the cache.
     */
    private Cache<String, CompactFile> compactFileCache = Caffeine.newBuilder().maximumSize(1000)
            .expireAfterAccess(cacheExpireMinutes, TimeUnit.MINUTES)
            .removalListener(new RemovalListener<String, Object>() {
                @Override
                public void onRemoval(@Nullable String key, @Nullable Object value,
                                      @NonNull RemovalCause removalCause) {
                    // Synchronizing on the bundle makes the close wait for any
                    // writeTileToCompactFile call that already holds the same lock.
                    if (value != null && value instanceof CompactFile) {
                        synchronized (value) {
                            ((CompactFile) value).Close();
                            ((CompactFile) value).dispose();
                        }
                    }
                }
            })
            .build();

    /**
     * When null, compact tiles are read straight from disk. When it is an AbstractS3DataOperator,
     * fromConfigFile also reads configs through it.
     */
    private MapTileDataOperatorUseUgo mapTileDataOperator;

    public CacheWriterUseUgo() {
        cacheWriter = new CacheWriter();
    }

    @Override
    public String getMapName() {
        // Falls back to the cache name when the map name is null, empty or whitespace.
        if(StringUtils.isBlank(cacheWriter.getMapName())){
            return cacheWriter.getCacheName();
        }
        return cacheWriter.getMapName();
    }

    @Override
    public void setMapName(String name) {
        cacheWriter.setMapName(name);
    }

    @Override
    public String getCacheName() {
        return cacheWriter.getCacheName();
    }

    @Override
    public void setCacheName(String name) {
        cacheWriter.setCacheName(name);
    }

    @Override
    public OutputFormat getTileFormat() {
        // Maps by constant name, so a processing format with no OutputFormat constant of the same
        // name makes Enum.valueOf throw IllegalArgumentException.
        return Enum.valueOf(OutputFormat.class, cacheWriter.getTileFormat().toString());
    }

    @Override
    public void setTileFormat(OutputFormat tileFormat) {
        cacheWriter.setTileFormat((TileFormat) com.torrerio.data.processing.TileFormat.parse(TileFormat.class, tileFormat.toString()));
    }

    @Override
    public int getTileSize() {
        return cacheWriter.getTileSize().value();
    }

    @Override
    public void setTileSize(int tileSize) {
        cacheWriter.setTileSize((TileSize) TileSize.parse(TileSize.class, tileSize));
    }

    @Override
    public String getHashCode() {
        return cacheWriter.getHashCode();
    }

    @Override
    public void setHashCode(String hashCode) {
        cacheWriter.setHashCode(hashCode);
    }

    @Override
    public HashMap<Double, String> getCacheScaleCaptions() {
        return cacheWriter.getCacheScaleCaptions();
    }

    @Override
    public void setCacheScaleCaptions(Double[] scales) {
        cacheWriter.setCacheScaleCaptions(scales);
    }

    @Override
    public void setCacheScaleCaptions(HashMap<Double, String> newScaleCaptions) {
        cacheWriter.setCacheScaleCaptions(newScaleCaptions);
    }

    @Override
    public PrjCoordSys getPrjCoordSys() {
        return CommontypesConversion.getPrjCoordSys(cacheWriter.getPrjCoordSys());
    }

    @Override
    public void setPrjCoordSys(PrjCoordSys prjCoordSys) {
        cacheWriter.setPrjCoordSys(CommontypesConversion.getUGOPrjCoordSys(prjCoordSys));
    }

    @Override
    public void setDPI(double dpi) {
        cacheWriter.setDPI(dpi);
    }

    @Override
    public double getDPI() {
        return cacheWriter.getDPI();
    }

    public void setStorageType(StorageType storageType) {
        cacheWriter.setStorageType((com.torrerio.data.processing.StorageType) com.torrerio.data.processing.StorageType.parse(com.torrerio.data.processing.StorageType.class, storageType.toString()));
    }

    public StorageType getStorageType() {
        return Enum.valueOf(StorageType.class, cacheWriter.getStorageType().toString());
    }

    @Override
    public Rectangle2D getCacheBounds() {
        return CommontypesConversion.getRectangle2D(cacheWriter.getCacheBounds());
    }

    @Override
    public void setCacheBounds(Rectangle2D bounds) {
        cacheWriter.setCacheBounds(CommontypesConversion.getUGORectangle2D(bounds));
    }

    @Override
    public Rectangle2D getIndexBounds() {
        return CommontypesConversion.getRectangle2D(cacheWriter.getIndexBounds());
    }

    @Override
    public String getOutputFolder() {
        return cacheWriter.getOutputFolder();
    }

    @Override
    public void setOutputFolder(String folder) {
        cacheWriter.setOutputFolder(folder);
    }

    @Override
    public Boolean getTransparent() {
        return cacheWriter.getTransparent();
    }

    @Override
    public void setTransparent(Boolean transparent) {
        cacheWriter.setTransparent(transparent);
    }

    @Override
    public String getTilePath(Double scale, int row, int col) {
        // Only an ".sci" config triggers relocation: the trailing directories and file name chosen
        // by getActualTilePath are resolved against the config file's folder. Otherwise the
        // writer's own path is returned as is.
        if(configFilePath!=null && configFilePath.trim().endsWith(".sci")) {
            return Paths.get(configFilePath).getParent().resolve(getActualTilePath(cacheWriter.getTilePath(scale, row, col))).toString();
        }else{
            return cacheWriter.getTilePath(scale, row, col);
        }
    }

    /**
     * 获取改写后的实际tilePath
     *
     * @param tilePathFromUgo
     * @return
     */
    public String getActualTilePath(String tilePathFromUgo) {
        // Keeps the file name plus 3 parent directories for compact storage and 4 for any other
        // storage, after adding the WEBP directory prefix. For example, a compact path
        // a/b/c/d/e/f.cf becomes c/d/e/f.cf joined with the platform separator.
        int hierarchyClass;
        switch (getStorageType()) {
            case Compact:
                hierarchyClass = 3;
                break;
            default:
                hierarchyClass = 4;
                break;
        }

        String relativePath = "";
        tilePathFromUgo = addTileFormatShortHand(tilePathFromUgo, cacheWriter.getTileFormat());
        File subDirFile = new File(tilePathFromUgo);
        String fileName = subDirFile.getName();

        relativePath = fileName;
        // Each pass climbs one directory and prepends its name, so the path needs at least
        // hierarchyClass parent directories.
        for (int i = 0; i < hierarchyClass; i++) {
            subDirFile = subDirFile.getParentFile();
            relativePath = subDirFile.getName() + File.separator + relativePath;
        }
        return relativePath;
    }

    /**
     * 增加前缀
     *
     * @param tilePathFromUgo
     * @return
     */
    protected String addTileFormatShortHand(String tilePathFromUgo, TileFormat tileFormat) {
        // Only WEBP caches are changed; every other format returns the path untouched.
        if (!TileFormat.WEBP.equals(tileFormat)) {
            return tilePathFromUgo;
        }
        String dirName = "";
        File subDirFile = new File(tilePathFromUgo);
        // The directory checked sits 4 levels above a ".webp" tile and 3 levels above a ".cf"
        // bundle. Any other extension leaves dirName empty, which fails the pattern below.
        if (subDirFile.getName().toLowerCase().endsWith(".webp")) {
            dirName = subDirFile.getParentFile().getParentFile().getParentFile().getParentFile().getName().trim();
        } else if (subDirFile.getName().toLowerCase().endsWith(".cf")) {
            dirName = subDirFile.getParentFile().getParentFile().getParentFile().getName().trim();
        }
        // The name must be an underscore, digits, an underscore and word characters, such as
        // "_256_abc", which becomes "WP_256_abc". String.replace rewrites every occurrence of that
        // name in the path, not only the one directory.
        if (!dirName.matches("_[\\d]+_[\\w]+")) {
            return tilePathFromUgo;
        }

        return tilePathFromUgo.replace(dirName, "WP" + dirName);
    }

    @Override
    public String toConfigFile() {
        return null;
    }

    @Override
    public Boolean toConfigFile(String fileName) throws Exception {
        return cacheWriter.ToConfigFile(fileName);
    }

    @Override
    public void terrainInfo(TerrainInfo terrainInfo) {
    }

    @Override
    public void userExtendFields(Map<String, String> userExtendFields) {
    }

    /**
     * 判断infFile对象是否有效
     *
     */
    public Boolean infIsValid(String infPath) {
        // Loads the config from a local path into the wrapped writer. The result is whatever
        // FromConfigFile reports, not a separate check.
        return cacheWriter.FromConfigFile(infPath);
    }

    // 读取对应infPath的inf文件
    @Override
    public Boolean fromConfigFile(String fileName) {
        // instanceof is false for a null operator, so without an operator the config is read
        // locally.
        if ((mapTileDataOperator instanceof AbstractS3DataOperator)) {
            boolean entitiesExist = mapTileDataOperator.isEntitiesExist(fileName);
            // A missing object returns false without touching the wrapped writer or
            // configFilePath.
            if (!entitiesExist) {
                return false;
            }
            try {
                byte[] bytes = mapTileDataOperator.readEntitiesDataToByteArray(fileName);
                Boolean loaded = cacheWriter.FromConfigFile(bytes);
                if (Boolean.TRUE.equals(loaded)) {
                    configFilePath = fileName;
                }
                return loaded;
            } catch (Exception e) {
                // Read or parse errors are reported as false, not thrown. configFilePath is
                // only set after a successful load.
                e.printStackTrace();
                return false;
            }
        } else {
            Boolean loaded = infIsValid(fileName);
            if (Boolean.TRUE.equals(loaded)) {
                configFilePath = fileName;
            }
            return loaded;
        }

    }

    public void setIndexBounds(Rectangle2D rectangle2d) {
        cacheWriter.setIndexBounds(CommontypesConversion.getUGORectangle2D(rectangle2d));
    }

    public boolean checkTileSizeAvailable(int tileWidth) {
        boolean isTileSizeLegal = false;
        int[] tileSizeValues = TileSize.getValues(TileSize.class);
        // Linear scan over every value TileSize defines; the result is true only on an exact
        // match.
        for (int value : tileSizeValues) {
            if (tileWidth == value) {
                isTileSizeLegal = true;
                break;
            }
        }
        return isTileSizeLegal;
    }

    public byte[] getTileFromCompactFile(File file, String password, int x, int y) {
        if (mapTileDataOperator == null) {
            // A missing local bundle yields an empty array rather than null.
            if (!file.exists()) {
                return new byte[0];
            }
            String filepath = file.getAbsolutePath();
            // Position inside the 128x128 bundle. Negative indices map to |r|-1: x=-1 gives 0,
            // x=-130 gives remainder -2 and so 1.
            // Only the data operator receives password; this local read passes an empty one.
            return CompactFile.getData(filepath, "", bundleIndex(y), bundleIndex(x));
        } else {
            // With an operator, the raw x and y and the password are passed on unchanged.
            return mapTileDataOperator.extract2DCompactFile(file, password, x, y);
        }
    }

    private void disposeCompactFile(CompactFile compactFile) {
        if (compactFile != null) {
            try {
                compactFile.Close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                compactFile.dispose();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void writeTileToCompactFile(Tile tile, byte[] tileData) {
        // This key must equal the one getCompactFile builds for the same tile, so both use
        // identical getTilePath arguments, with scale 1/scaleDenominator.
        String cacheKey = buildCacheKey(cacheWriter.getTilePath(1.0 / tile.scaleDenominator, (int) tile.y, (int) tile.x));
        // Retries until the write lands in a bundle that is still cached. Between fetching and
        // locking, the entry may expire or be evicted and the removal listener may close its file,
        // so a write into it would be lost. The next pass reopens the bundle.
        while (true) {
            CompactFile compactFile = getCompactFile(tile);
            synchronized (compactFile) {
                // Identity comparison: a bundle reopened under the same key is a different object
                // and forces another pass.
                if (compactFileCache.asMap().get(cacheKey) == compactFile) {
                    // Row is y and column x modulo 128, matching the 128x128 grid from Creat.
                    // Negative coordinates use the same mapping as getTileFromCompactFile.
                    compactFile.SetAt(bundleIndex((int) tile.y), bundleIndex((int) tile.x), tileData);
                    return;
                }
            }
        }
    }

    private static int bundleIndex(int value) {
        // Java's remainder keeps the sign of the dividend: 300 gives 44, while -5 gives -5 and
        // becomes 4.
        int index = value % 128;
        return index < 0 ? Math.abs(index) - 1 : index;
    }

    @Override
    public void setDataOperator(DataOperator dataOperator) {
        // Any DataOperator that is not a MapTileDataOperatorUseUgo makes this cast throw
        // ClassCastException. Null is accepted and restores local reads.
        this.mapTileDataOperator = (MapTileDataOperatorUseUgo) dataOperator;
    }

    @Override
    public DataOperator getDataOperator() {
        return mapTileDataOperator;
    }

    private CompactFile getCompactFile(Tile tile) {
        String tilePath = cacheWriter.getTilePath(1.0 / tile.scaleDenominator, (int) tile.y, (int) tile.x);
        String cacheKey = buildCacheKey(tilePath);
        // Lock-free fast path; only a cache miss goes to the synchronized openCompactFile.
        CompactFile compactFile = compactFileCache.getIfPresent(cacheKey);
        if (compactFile == null) {
            return openCompactFile(tilePath);
        }
        return compactFile;
    }

    private synchronized CompactFile openCompactFile(String tilePath) {
        // 防止众多任务同一时刻并发抢占1->写，1是没有cache前面操作的，然后新建文件，另一个则shouldCache，新建后关闭掉前面了
        // 这样导致压缩文件空洞多了
        String cacheKey = buildCacheKey(tilePath);
        // Re-checked under the instance lock, since another thread may have opened and cached the
        // same bundle after this caller's miss.
        CompactFile compactFile = compactFileCache.getIfPresent(cacheKey);
        if (compactFile != null) {
            return compactFile;
        }
        compactFile = new CompactFile();
        // An existing bundle is opened, and a new one is created as a 128 by 128 grid; both use an
        // empty password.
        if (new File(tilePath).exists()) {
            compactFile.Open(tilePath, "");
        } else {
            compactFile.Creat(tilePath, 128, 128, "");
        }
        // The bundle is put into the cache only after it is opened, so other threads never see an
        // unopened one.
        compactFileCache.put(cacheKey, compactFile);
        return compactFile;
    }

    @Override
    public void dispose() {
        if (compactFileCache != null) {
            // Removing every entry fires the removal listener, which closes and disposes each
            // bundle. cleanUp then runs the cache's pending maintenance.
            compactFileCache.invalidateAll();
            compactFileCache.cleanUp();
        }
    }

    private String buildCacheKey(String tilePath) {
        // Key is prefix + "@@" + the path.
        return StringUtils.join(keyPrefix, keySeparator, tilePath);
    }
}
