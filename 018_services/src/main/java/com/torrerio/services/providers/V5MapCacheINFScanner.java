/*
 * Scans a cache root two directory levels deep for files whose names end in "inf", loads each one
 * through MapCacheBuilder, and records its build parameters keyed by the file's absolute path.
 * Instances are kept one per path string in a static registry. The constructor fills the cached
 * map once, scanNow replaces it, and getMatchedINFFile searches only that cached map, so lookups
 * reflect the last scan. scanAllInfs returns a fresh map without touching the cache, which lets
 * the monitor diff two consecutive scans. INFParameter carries the parameters: equals compares
 * every field, while match ignores scales and bounds.
 */
package com.torrerio.services.providers;

import com.torrerio.data.processing.MapCacheBuilder;
import com.torrerio.data.processing.MapTilingMode;
import com.torrerio.data.processing.TileFormat;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.StorageType;
import com.torrerio.services.providers.util.CommontypesConversion;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.filefilter.DirectoryFileFilter;
import org.apache.commons.io.filefilter.SuffixFileFilter;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 专用于主动扫描一个 MapCache 的 INF 文件并缓存扫描到的 INF 参数列表
 * 每个 V5MapCacheINFScanner 对象持有一个 MapCache 路径，单例模式，全局一个缓存路径只会存在一个实例对象
 */
public class V5MapCacheINFScanner {
    /**
     * Keyed by the exact string given to getInstance, with no path normalisation, so "a/b" and
     * "a/b/" map to two separate instances.
     */
    private static volatile ConcurrentHashMap<String, V5MapCacheINFScanner> scannerRegistry = new ConcurrentHashMap<String, V5MapCacheINFScanner>();
    /**
     * Holds the result of the last scan, keyed by absolute inf file path. It is written by the
     * constructor and scanNow and read by getMatchedINFFile.
     */
    private ConcurrentHashMap<String, INFParameter> infParams = new ConcurrentHashMap<String, INFParameter>();
    private File cacheDir;

    private V5MapCacheINFScanner(File output) {
        cacheDir = output;
        // Construction scans the disk right away, so the first getInstance for a path pays for
        // loading every inf file while holding the class lock.
        Map<String, INFParameter> scannedInfs = scanAllInfs();
        infParams.putAll(scannedInfs);
    }

    /**
     * 获取 V5MapCacheINFScanner 的单例对象
     *
     * @param output MapCache 路径
     * @return V5MapCacheINFScanner 的单例对象
     */
    public static V5MapCacheINFScanner getInstance(String output) {
        V5MapCacheINFScanner instance = scannerRegistry.get(output);
        if (instance != null) {
            return instance;
        }
        // Double-checked under the class lock. Only this block puts into the registry, so two
        // callers racing on a new path still end up sharing one instance.
        synchronized (V5MapCacheINFScanner.class) {
            instance = scannerRegistry.get(output);
            if (instance != null) {
                return instance;
            }
            instance = new V5MapCacheINFScanner(new File(output));
            scannerRegistry.put(output, instance);
        }

        return instance;
    }

    /**
     * get matched inf file from cache path
     *
     * @param mapName          map name
     * @param cacheVersion     cache version
     * @param transparent      transparent
     * @param tileFormat       tile format
     * @param tileSize         tile size
     * @param isGlobalTillMode is global mode
     * @param storageType      storage type
     * @return matched inf file, or null if none matches
     */
    public File getMatchedINFFile(String mapName, String cacheVersion, boolean transparent, OutputFormat tileFormat,
                                  int tileSize, boolean isGlobalTillMode, StorageType storageType) {
        // Scales and bounds are passed as null because match never compares them.
        String s = findIniFilePathByParam(new INFParameter(mapName, cacheVersion, transparent, tileFormat, tileSize,
                                                           isGlobalTillMode, storageType, null, null), infParams);
        return s == null ? null : new File(s);
    }

    /**
     * 基于 INF 参数，找到第一个匹配的 INF 文件路径
     *
     * @param param               基于 INF 构建参数
     * @param externalINFParamMap 基于 INF 文件路径的 INF 参数列表
     * @return 参数相符的 INF 文件路径
     */
    protected static String findIniFilePathByParam(INFParameter param,
                                                   ConcurrentHashMap<String, INFParameter> externalINFParamMap) {
        // ConcurrentHashMap iteration order is unspecified, so when several cached inf files
        // match, the path returned is simply the first one iterated.
        for (Map.Entry<String, INFParameter> entry : externalINFParamMap.entrySet()) {
            String key = entry.getKey();
            INFParameter value = entry.getValue();
            if (key != null && value != null && value.match(param)) {
                return key;
            }
        }

        return null;
    }

    /**
     * Clears and refills the cache rather than merging it, so entries for deleted inf files drop
     * out. Returns this so a call can be chained, as in
     * getInstance(p).scanNow().getMatchedINFFile(...).
     */
    public V5MapCacheINFScanner scanNow() {
        Map<String, INFParameter> scannedInfs = scanAllInfs();
        infParams.clear();
        infParams.putAll(scannedInfs);

        return this;
    }

    /**
     * 扫描给定 MapCache 路径下两级子目录中的 INF 文件，每个目录取第一个 INF 文件
     *
     * @return 扫描到的所有 MapCache INF 文件列表
     */
    public Map<String, INFParameter> scanAllInfs() {
        Map<String, INFParameter> result = new HashMap<String, INFParameter>();
        // The first level holds the subdirectories of the cache root. listFiles returns null when
        // the root is missing or is not a directory, and isEmpty treats null and empty alike.
        File[] cacheNameDirs = cacheDir.listFiles((java.io.FileFilter) DirectoryFileFilter.INSTANCE);
        if (ArrayUtils.isEmpty(cacheNameDirs)) {
            return result;
        }

        // cache 文件夹目录
        List<File> cacheDirs = new ArrayList<File>();
        for (File cacheRoot : cacheNameDirs) {
            // cache 根目录下按 map name 分多个子目录存储 cache
            File[] cacheDirArray = cacheRoot.listFiles((java.io.FileFilter) DirectoryFileFilter.INSTANCE);
            if (ArrayUtils.isEmpty(cacheDirArray)) {
                continue;
            }

            cacheDirs.addAll(Arrays.asList(cacheDirArray));
        }

        for (File cache : cacheDirs) {
            // cache 文件夹目录下的 INF 文件
            File[] cacheFileArray = cache.listFiles((java.io.FileFilter) new SuffixFileFilter("inf"));
            File inffile = ArrayUtils.isEmpty(cacheFileArray) ? null : cacheFileArray[0];
            if (inffile == null) {
                continue;
            }

            MapCacheBuilder cacheBuilder = new MapCacheBuilder();
            try {
                // A config file that fails to load is skipped silently. An exception from
                // readBuildParameterFromBuilder, such as an unsupported tile format, instead
                // propagates and aborts the whole scan. The finally block disposes the builder in
                // every case.
                if (!cacheBuilder.fromConfigFile(inffile.getAbsolutePath())) {
                    continue;
                }

                INFParameter param = readBuildParameterFromBuilder(cacheBuilder);
                result.put(inffile.getAbsolutePath(), param);
            } finally {
                cacheBuilder.dispose();
            }
        }
        return result;
    }

    /**
     * 从 MapCacheBuilder 读取出初始的参数列表
     *
     * @param cacheBuilder MapCacheBuild 对象
     * @return 读取到的初始所有参数
     */
    protected INFParameter readBuildParameterFromBuilder(MapCacheBuilder cacheBuilder) {

        String cacheName = cacheBuilder.getCacheName();
        String cacheVersion = cacheBuilder.getVersion().toString();
        int tileSize = cacheBuilder.getTileSize().value();
        boolean isGlobalTillMode = MapTilingMode.GLOBAL.equals(cacheBuilder.getTilingMode());
        // Maps between the two enums by constant name.
        StorageType storageType = StorageType.valueOf(cacheBuilder.getStorageType().name());
        boolean transparent = cacheBuilder.isTransparent();
        OutputFormat tileFormat = toOutputFormat(cacheBuilder.getTileFormat());
        double[] outputScales = cacheBuilder.getOutputScales();
        Rectangle2D bounds = CommontypesConversion.getRectangle2D(cacheBuilder.getBounds());

        return new INFParameter(cacheName, cacheVersion, transparent, tileFormat, tileSize, isGlobalTillMode,
                                storageType, outputScales, bounds);
    }

    /**
     * 将缓存瓦片图片格式转换为服务类 OutputFormat
     *
     * @param tileFormat 瓦片图片格式，有 PNG、JPG、GIF、PNG8、JPG_PNG、WEBP 这几种常用格式
     * @return 转换后的 OutputFormat
     */
    private OutputFormat toOutputFormat(TileFormat tileFormat) {
        // PNG8 and JPG_PNG both collapse to PNG, so two caches that differ only by these formats
        // get equal tileFormat and match the same query. Any other value, null included, reaches
        // the throw.
        if (TileFormat.PNG.equals(tileFormat)) {
            return OutputFormat.PNG;
        } else if (TileFormat.JPG.equals(tileFormat)) {
            return OutputFormat.JPG;
        } else if (TileFormat.GIF.equals(tileFormat)) {
            return OutputFormat.GIF;
        } else if (TileFormat.PNG8.equals(tileFormat)) {
            return OutputFormat.PNG;
        } else if (TileFormat.JPG_PNG.equals(tileFormat)) {
            return OutputFormat.PNG;
        } else if (TileFormat.WEBP.equals(tileFormat)) {
            return OutputFormat.WEBP;
        } else {
            throw new IllegalStateException(tileFormat + " is not supported now ");
        }
    }

    /**
     * Public mutable fields. equals and match both read them directly.
     */
    public static class INFParameter {
        // cache attributes
        public String mapName;
        public OutputFormat tileFormat;
        public int tileSize;
        public boolean transparent;
        public String cacheVersion;
        public boolean isGlobalTillMode;
        public StorageType storageType;
        public double[] outputScales;
        public Rectangle2D bounds;

        public INFParameter(String mapName, String cacheVersion, boolean transparent, OutputFormat tileFormat,
                            int tileSize, boolean isGlobalTillMode, StorageType storageType, double[] outputScales,
                            Rectangle2D bounds) {
            this.mapName = mapName;
            this.cacheVersion = cacheVersion;
            this.transparent = transparent;
            this.tileFormat = tileFormat;
            this.tileSize = tileSize;
            this.isGlobalTillMode = isGlobalTillMode;
            this.storageType = storageType;
            // A non-null scales array is cloned, so later changes to the caller's array do not
            // alter this parameter. bounds is stored as given.
            if (outputScales != null) {
                this.outputScales = outputScales.clone();
            }
            this.bounds = bounds;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof INFParameter)) {
                return false;
            }
            INFParameter another = (INFParameter) obj;

            // Compares all nine fields, with outputScales compared element by element. The monitor
            // relies on this to flag an inf as updated, so a change to scales or bounds alone
            // counts as an update.
            return new EqualsBuilder().append(mapName, another.mapName).append(cacheVersion,
                                                                               another.cacheVersion).append(
                    transparent, another.transparent).append(tileFormat, another.tileFormat).append(tileSize,
                                                                                                    another.tileSize)
                .append(isGlobalTillMode, another.isGlobalTillMode).append(storageType, another.storageType).append(
                    outputScales, another.outputScales).append(bounds, another.bounds).isEquals();
        }

        @Override
        public int hashCode() {
            // tileSize is not hashed and null fields are skipped. Equal objects still hash alike,
            // because every hashed field is also compared in equals.
            HashCodeBuilder builder = new HashCodeBuilder(10000001, 10000003);
            builder.append(mapName).append(transparent).append(cacheVersion).append(isGlobalTillMode);
            if (tileFormat != null) {
                builder.append(tileFormat.name());
            }
            if (storageType != null) {
                builder.append(storageType.name());
            }
            if (outputScales != null) {
                builder.append(outputScales);
            }
            if (bounds != null) {
                builder.append(bounds);
            }

            return builder.toHashCode();
        }

        /**
         * 给定查询的 INF 参数，判断是否为针对相同 MapCache 创建的 INF
         *
         * @param target 查询的 INF 参数
         * @return 是否匹配
         */
        public boolean match(INFParameter target) {
            // Compares seven fields and leaves out outputScales and bounds. For example, two inf
            // files with the same map, version, format, size, mode and storage but different
            // scales both match one query.
            return new EqualsBuilder().append(mapName, target.mapName).append(cacheVersion,
                                                                              target.cacheVersion).append(
                    transparent, target.transparent).append(tileFormat, target.tileFormat).append(tileSize,
                                                                                                  target.tileSize)
                .append(isGlobalTillMode, target.isGlobalTillMode).append(storageType, target.storageType).isEquals();
        }
    }
}
