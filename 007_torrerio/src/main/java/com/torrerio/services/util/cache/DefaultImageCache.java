/*
 * Keeps an index of rendered map images in Ehcache, with one cache per map and image size named
 * mapName_width_height. Keys describe an image by state hash, bounds and scale, and values are the
 * image file paths. add and cacheExists work on a single size, the getCacheItems overloads find
 * images whose center lies close to a requested area, and clear(Rectangle2D), clearAll and remove
 * also delete image files on disk. getOrCreateCache creates size caches lazily under a lock, and
 * the methods without a size walk every cache whose name starts with mapName_.
 */
package com.torrerio.services.util.cache;

import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.rest.repository.CacheException;
import com.torrerio.services.rest.repository.CacheManagerCreator;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.File;
import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.ehcache.Cache;
import org.ehcache.CacheManager;
import org.ehcache.Status;
import org.ehcache.config.builders.CacheConfigurationBuilder;
import org.ehcache.config.builders.ExpiryPolicyBuilder;
import org.ehcache.config.builders.ResourcePoolsBuilder;
import org.ehcache.config.units.MemoryUnit;
import org.ehcache.impl.serialization.PlainJavaSerializer;
import org.slf4j.cal10n.LocLogger;

public class DefaultImageCache implements ImageCache {

    private static final ResourceManager resourceManager = new ResourceManager(ImageCache.class.getName());
    private CacheManager cacheManager = null;
    private String mapName = null;
    private String outputDir = null;

    private ReentrantLock lock = new ReentrantLock();

    protected static final LocLogger logger = LogUtil.getLocLogger(DefaultImageCache.class);

    public DefaultImageCache(String mapName, String outputDir) {
        if (outputDir != null) {
            this.outputDir = outputDir;
        }
        this.mapName = mapName;
        try {
            // The manager name carries the current time in milliseconds, so each instance gets its
            // own manager, and it is given the JVM temp directory. A CacheException is only
            // logged, not thrown.
            cacheManager = CacheManagerCreator.create("dataImplCache_" + System.currentTimeMillis(), System.getProperty("java.io.tmpdir"));
            if (cacheManager.getStatus() == Status.UNINITIALIZED) {
                cacheManager.init();
            }
        } catch (CacheException ex) {
            logger.warn(ex.getMessage(), ex);
        }
    }

    /**
     * 将图片添加到缓存中
     *
     * @param item       元素
     * @param viewWidth  宽度
     * @param viewHeight 高度
     */
    @Override
    public void add(CacheItem item, int viewWidth, int viewHeight) {
        // The cache for this size is created if missing, even when the item is then rejected for a
        // null file path. filePath is stored as the value, not in the key, so adding an item with
        // the same hash, bounds and scale replaces the earlier path.
        Cache<Entry, String> cache = this.getOrCreateCache(viewWidth, viewHeight);
        Entry entry = new Entry(item);
        if (item.filePath != null) {
            cache.put(entry, item.filePath);
        } else {
            throw new IllegalArgumentException(resourceManager.getMessage("InvalidCacheFilePath"));
        }
    }

    /**
     * 获取或创建缓存
     *
     * @param viewWidth  图片宽度
     * @param viewHeight 图片高度
     * @return 缓存
     */
    private Cache<Entry, String> getOrCreateCache(int viewWidth, int viewHeight) {
        StringBuilder builder = new StringBuilder();
        builder.append(mapName);
        builder.append('_');
        builder.append(viewWidth);
        builder.append('_');
        builder.append(viewHeight);
        // Example: map World at 256 by 256 uses the cache World_256_256.
        String cacheName = builder.toString();
        // The lock makes the check and the create one step. createCache rejects a name that
        // already exists, and without the lock two threads could both see null.
        lock.lock();
        try {
            Cache<Entry, String> cache = cacheManager.getCache(cacheName, Entry.class, String.class);
            if (cache == null) {
                // Reads reset an entry's expiry to 30 seconds from the read, so an entry read soon
                // after being written can expire earlier than one never read. Keys go to the disk
                // tier too, which Entry supports by being Serializable.
                cache = cacheManager.createCache(cacheName,
                        CacheConfigurationBuilder.newCacheConfigurationBuilder(Entry.class, String.class,
                                ResourcePoolsBuilder
                                        .heap(10)// 将缓存存储在堆内存中，将条目数设置为10，可根据实际进行调整
                                        .disk(100000, MemoryUnit.MB))// 将缓存存储在磁盘上
                                .withExpiry(ExpiryPolicyBuilder.expiry()
                                        .create(Duration.ofSeconds(60))// 如果超过多少秒，删除多余条目
                                        .access(Duration.ofSeconds(30))// 如果闲置了多少秒，立即失效
                                        .update(Duration.ofSeconds(60))
                                        .build())
                                .withValueSerializer(new PlainJavaSerializer<>(getClass().getClassLoader()))// 自定义序列化器，默认使用的是java序列化器，如果存在序列化问题，可以使用该语句覆盖。
                                .build());
            }
            return cache;
        } finally {
            lock.unlock();
        }
    }

    /**
     * 缓存是否存在
     *
     * @param item 缓存元素
     * @return 是否存在
     */
    @Override
    public boolean cacheExists(CacheItem item, int viewWidth, int viewHeight) {
        Cache<Entry, String> cache = this.getOrCreateCache(viewWidth, viewHeight);
        Entry entry = new Entry(item);
        // A hit counts as an access and restarts the entry's 30-second expiry.
        Object obj = cache.get(entry);
        if (obj != null) {
            return true;
        }
        return false;
    }

    /**
     * 获取key信息
     *
     * @param cache 缓存对象
     * @return key信息
     */
    public List<Entry> getCacheKeys(Cache<Entry, String> cache) {
        // The keys are copied into a list first, so callers can remove entries while looping
        // without changing the cache under a live iterator.
        List<Entry> result = new ArrayList<>();
        Iterator<?> iter = (Iterator<?>) cache.iterator();
        while (iter.hasNext()) {
            Cache.Entry<Entry, ?> entry = (Cache.Entry<Entry, ?>) iter.next();
            result.add(entry.getKey());
        }
        return result;
    }

    /**
     * 清除指定区域的缓存
     *
     * @param bounds 指定区域
     */
    @Override
    public void clear(Rectangle2D bounds) {
        // Cache names are copied into an array before the loop. Each intersecting entry's value is
        // read as a path relative to outputDir, and its file is deleted if present before the
        // entry is removed. An entry that expired after the keys were listed returns null, so only
        // the remove runs.
        Set<String> keySet = cacheManager.getRuntimeConfiguration().getCacheConfigurations().keySet();
        String[] keys = new String[keySet.size()];
        keySet.toArray(keys);
        String prefix = mapName + "_";// cache的名字：mapName_width_height，相同的mapName_，取不同的width和height。
        //遍历所有的缓存，找到其中的key，若key与bounds相交，就删除此对象，同时删除key对应的值代表的图片文件。
        for (String key : keys) {
            if (key.startsWith(prefix)) {
                Cache<Entry, String> cache = cacheManager.getCache(key, Entry.class, String.class);
                List<Entry> cacheKeys = getCacheKeys(cache);
                for (Object keyObj : cacheKeys) {
                    Entry cacheItem = (Entry) keyObj;
                    if (Rectangle2D.isIntersected(bounds, cacheItem.bounds)) {
                        String filePath = cache.get(cacheItem);
                        // 删除图片文件
                        if (filePath != null) {
                            File file = new File(outputDir + File.separator + filePath);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                        // 删除缓存
                        cache.remove(cacheItem);
                    }
                }
            }
        }
    }

    /**
     * 清除指定图片尺寸、指定区域的缓存
     *
     * @param bounds     指定区域
     * @param viewWidth  图片宽度
     * @param viewHeight 图片高度
     */
    @Override
    public void clear(Rectangle2D bounds, int viewWidth, int viewHeight) {
        // Only the cache of this size is searched, and it is created if it did not exist. Matching
        // entries are removed from the cache while their image files stay on disk.
        Cache<Entry, String> cache = this.getOrCreateCache(viewWidth, viewHeight);
        List<Entry> cacheKeys = getCacheKeys(cache);
        for (Object keyObj : cacheKeys) {
            Entry cacheItem = (Entry) keyObj;
            if (Rectangle2D.isIntersected(bounds, cacheItem.bounds)) {
                cache.remove(cacheItem);
            }
        }
    }

    /**
     * 清除所有缓存
     */
    @Override
    public void clearAll() {
        // Every size cache of this map is emptied, but the caches themselves stay registered with
        // the manager.
        Set<String> keySet = cacheManager.getRuntimeConfiguration().getCacheConfigurations().keySet();
        String[] keys = new String[keySet.size()];
        keySet.toArray(keys);
        String prefix = mapName + "_";// cache的名字：mapName_width_height，相同的mapName_，取不同的width和height。

        for (String key : keys) {
            if (key.startsWith(prefix)) {
                Cache<Entry, String> cache = cacheManager.getCache(key, Entry.class, String.class);
                cache.clear();
            }
        }

        // 清除图片存放的cache文件夹下的数据
        File baseFile = new File(outputDir + "/cache");
        File[] files = baseFile.listFiles();
        if (files != null) {
            for (File file : files) {
                String fileName = file.getName();
                // A folder under outputDir/cache is deleted only when its last '_' comes right
                // after the map name. For map World, World_256 is deleted, while World_256_256 and
                // World are kept.
                int posIndex = fileName.lastIndexOf('_');
                if (posIndex == -1 || posIndex != mapName.length()) {
                    continue;
                }
                if (fileName.startsWith(mapName)) {
                    FileUtils.deleteQuietly(file);
                }
            }
        }
        // 清除temp文件夹下的临时文件
        baseFile = new File(outputDir + "/temp");
        files = baseFile.listFiles();
        // Temporary files are matched by the map name's Java String hash code followed by '_', not
        // by the name itself.
        prefix = mapName.hashCode() + "_";
        if (files != null) {
            for (File file : files) {
                if (file.getName().startsWith(prefix)) {
                    FileUtils.deleteQuietly(file);
                }
            }
        }
    }

    /**
     * 指定空间范围和图片宽高获取可复用的图片
     *
     * @param bounds     目标区域
     * @param viewWidth  图片宽度
     * @param viewHeight 图片高度
     * @param scale      缓存缩放比例
     * @return 缓存元素
     */
    @Override
    public CacheItem[] getCacheItems(Rectangle2D bounds, int viewWidth, int viewHeight, double scale) {
        List<CacheItem> results = new ArrayList<>();
        Cache<Entry, String> cache = this.getOrCreateCache(viewWidth, viewHeight);
        List<Entry> cacheKeys = getCacheKeys(cache);
        double deltaX, deltaY;
        Point2D centerPoint1, centerPoint2;
        // An entry matches when its bounds center lies within one hundredth of the requested width
        // of the requested center on each axis, and its scale is exactly equal. For a request 1000
        // wide, a cached image whose center is 5 off in x and 3 off in y qualifies; one 12 off
        // does not.
        centerPoint1 = bounds.center();
        deltaX = bounds.width() / 100d;
        deltaY = bounds.width() / 100d;
        for (Entry cacheItem : cacheKeys) {
            centerPoint2 = cacheItem.bounds.center();
            if (Math.abs(centerPoint2.x - centerPoint1.x) < deltaX && Math.abs(centerPoint2.y - centerPoint1.y) < deltaY && cacheItem.scale == scale) {
                // toItem leaves filePath empty, so the path is taken from the cache value. An
                // entry that expired since the keys were listed yields null and is skipped.
                CacheItem item = cacheItem.toItem();
                Object obj = cache.get(cacheItem);// 取到的是filePath
                if (obj != null) {
                    item.filePath = (String) obj;
                    results.add(item);
                }
            }
        }
        // Returns an empty array when nothing matches.
        return results.toArray(new CacheItem[results.size()]);
    }

    /**
     * 指定空间范围和图片宽高获取可复用的图片
     *
     * @param bounds 目标区域
     * @param scale  缓存缩放比例
     * @return 缓存元素
     */
    @Override
    public CacheItem[] getCacheItems(Rectangle2D bounds, double scale) {
        List<CacheItem> results = new ArrayList<>();
        Set<String> keySet = cacheManager.getRuntimeConfiguration().getCacheConfigurations().keySet();
        String[] keys = new String[keySet.size()];
        keySet.toArray(keys);
        String prefix = mapName + "_";// cache的名字：mapName_width_height，相同的mapName_，取不同的width和height。

        // Searches every size cache of this map. Unlike the sized overload, it also requires the
        // cached bounds' width and height to be within the same tolerance of the request's: for a
        // 1000 by 800 request, cached bounds of 995 by 805 pass, while 980 by 800 do not.
        for (String key : keys) {
            if (key.startsWith(prefix)) {
                Cache<Entry, String> cache = cacheManager.getCache(key, Entry.class, String.class);
                double deltaX, deltaY;
                Point2D centerPoint1, centerPoint2;
                List<Entry> cacheKeys = getCacheKeys(cache);
                centerPoint1 = bounds.center();
                double boundsWidth = bounds.width();
                deltaX = boundsWidth / 100d;
                deltaY = boundsWidth / 100d;
                for (Entry cacheItem : cacheKeys) {
                    centerPoint2 = cacheItem.bounds.center();
                    if (Math.abs(centerPoint2.x - centerPoint1.x) < deltaX && Math.abs(centerPoint2.y - centerPoint1.y) < deltaY && Math.abs(boundsWidth - cacheItem.bounds.width()) < deltaX && Math.abs(bounds.height() - cacheItem.bounds.height()) < deltaY && cacheItem.scale == scale) {
                        CacheItem item = cacheItem.toItem();
                        Object obj = cache.get(cacheItem);// 取到的是filePath
                        if (obj != null) {
                            item.filePath = (String) obj;
                            results.add(item);
                        }
                    }
                }
            }
        }
        return results.toArray(new CacheItem[results.size()]);
    }

    /**
     * 移除指定的缓存
     *
     * @param item 指定缓存
     */
    @Override
    public void remove(CacheItem item) {
        Set<String> keySet = cacheManager.getRuntimeConfiguration().getCacheConfigurations().keySet();
        String[] keys = new String[keySet.size()];
        keySet.toArray(keys);
        String prefix = mapName + "_";// cache的名字：mapName_width_height，相同的mapName_，取不同的width和height。
        if (null != keys) {
            for (String key : keys) {
                if (key.startsWith(prefix)) {
                    Cache<Entry, String> cache = cacheManager.getCache(key, Entry.class, String.class);
                    // The key built from item ignores its filePath, so the stored path decides
                    // which file is deleted. The item is removed from every size cache of this map
                    // that holds it.
                    Entry entry = new Entry(item);
                    Object obj = cache.get(entry);
                    if (obj != null) {
                        String filePath = (String) obj;
                        // 删除图片文件
                        File file = new File(outputDir + File.separator + filePath);
                        if (file.exists()) {
                            file.delete();
                        }
                        // 删除缓存
                        cache.remove(entry);
                    }
                }
            }
        }
    }

    /**
     * Cache key form of a CacheItem without the file path, which lives in the cache value instead.
     * It is Serializable so the disk tier can store keys. equals and hashCode use the same three
     * fields, so a fresh Entry built from an item finds the stored key.
     */
    private static class Entry implements Serializable {

        private static final long serialVersionUID = 1L;
        public String hashCode;
        public Rectangle2D bounds;
        public double scale;

        public Entry(CacheItem item) {
            this.hashCode = item.hashCode;
            this.bounds = item.bounds;
            this.scale = item.scale;
        }

        public CacheItem toItem() {
            CacheItem item = new CacheItem();
            item.hashCode = this.hashCode;
            item.bounds = this.bounds;
            item.scale = this.scale;
            return item;
        }

        @Override
        public int hashCode() {
            HashCodeBuilder builder = new HashCodeBuilder();
            builder.append(this.hashCode)
                    .append(this.bounds)
                    .append(this.scale);
            return builder.toHashCode();
        }

        @Override
        public boolean equals(Object otherObj) {
            if (otherObj instanceof Entry) {
                Entry obj = (Entry) otherObj;
                final EqualsBuilder builder = new EqualsBuilder();
                builder.append(this.scale, obj.scale);
                builder.append(this.bounds, obj.bounds);
                builder.append(this.hashCode, obj.hashCode);
                return builder.isEquals();
            }
            return false;
        }
    }
}
