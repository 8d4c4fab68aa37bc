/*
 * Holds Ehcache repository settings as public fields, with two presets. defaultSetting fills
 * disk-backed values: a temp-directory store path, 10g disk, 200m heap, LRU. memoryStoreSetting
 * turns disk persistence off and caps elements at 100. getMaxBytesLocalDiskMB and
 * getMaxBytesOnHeapMB convert size strings such as "10g" or "200m" to megabytes through one shared
 * parser.
 */
package com.torrerio.services.rest.repository;

import com.torrerio.services.repository.RepositorySetting;
import com.torrerio.services.repository.RepositoryType;

import java.io.File;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class EhcacheRepoSetting extends RepositorySetting {
    private static final long serialVersionUID = 1668648886099847770L;

    protected static final String DEFAULT_CACHE_NAME = "smcache";
    protected static final String DIR_TMP = "java.io.tmpdir";
    /**
     * Computed once at class load, from java.io.tmpdir at that moment.
     */
    protected static final String DEFAULT_DISK_STORE_PATH = System.getProperty(DIR_TMP) + File.separator + "tmpResources";
    protected static final String DEFAULT_PERSISTENCE_STRATEGY = "localtempswap";
    protected static final String DEFAULT_MEMORY_STORE_EVITION_POLICY = "LRU";
    protected static final String DEFAULT_MAX_BYTES_LOCALDISK = "10g";
    protected static final int DEFAULT_DISK_EXPIRY_THREAD_INTERVAL_SECONDS = 120;
    // 缓存写入磁盘的缓冲区大小，默认为30MB。
    protected static final int DEFAULT_DISK_SPOOL_BUFFER_SIZE_MB = 30;
    /**
     * 缓存的名称，应能够标识资源的作用。
     *
     */
    public String name;
    /**
     * 缓存数据在硬盘上的存储策略，见{@link EhcacheRepoSetting#DEFAULT_PERSISTENCE_STRATEGY}
     */
    public String persistenceStrategy;
    /**
     * 缓存在硬盘上的持久化路径。默认把数据缓存在系统默认的临时文件夹内,即java.io.tmpdir变量值下。<br>
     *
     */
    public String diskStorePath;
    /**
     * 最大硬盘存储空间，默认10G
     *
     */
    public String maxBytesLocalDisk;

    /**
     * 磁盘缓存清理的时间间隔，默认120s
     *
     */
    public long diskExpiryThreadIntervalSeconds;

    /**
     * 内存的最大对象数
     */
    public int maxElementsPerGroupInMemory;

    /**
     * 在内存超出最大上限时采用那个算法，见{@link EhcacheRepoSetting#DEFAULT_MEMORY_STORE_EVITION_POLICY}
     */
    public String memoryStoreEvictionPolicy;
    /**
     * 每一次从内存换出缓存空间都位硬盘操作，应该设置较大的值以减少IO操作次数。
     */
    public int diskSpoolBufferSizeMB;

    /**
     * 内存的最大空间，如，100M 推荐使用MB为单位。<br>
     *
     */
    public String maxBytesOnHeap;

    /**
     * Only the type is set; other fields stay null or 0 unless a preset or caller fills them.
     */
    public EhcacheRepoSetting() {
        this.type = RepositoryType.Ehcache;
    }

    public static EhcacheRepoSetting defaultSetting() {
        EhcacheRepoSetting result = new EhcacheRepoSetting();
        result.name = "defaultcache";// 缓存名称，可能会用到
        result.persistenceStrategy = EhcacheRepoSetting.DEFAULT_PERSISTENCE_STRATEGY;
        result.diskStorePath = DEFAULT_DISK_STORE_PATH;
        result.maxBytesLocalDisk = DEFAULT_MAX_BYTES_LOCALDISK;
        result.diskExpiryThreadIntervalSeconds = DEFAULT_DISK_EXPIRY_THREAD_INTERVAL_SECONDS;
        result.diskSpoolBufferSizeMB = DEFAULT_DISK_SPOOL_BUFFER_SIZE_MB;
        result.maxBytesOnHeap = "200m";// 默认200MB
        result.maxElementsPerGroupInMemory = -1;// 不限大小
        result.memoryStoreEvictionPolicy = DEFAULT_MEMORY_STORE_EVITION_POLICY;
        return result;
    }

    public static RepositorySetting memoryStoreSetting() {
        EhcacheRepoSetting result = new EhcacheRepoSetting();
        result.name = "memoryCache";
        // This preset leaves the path and size strings null, so both MB getters return 0 for it.
        result.persistenceStrategy = "none";// 关闭磁盘缓存
        result.maxElementsPerGroupInMemory = 100;// 100个上限
        result.memoryStoreEvictionPolicy = DEFAULT_MEMORY_STORE_EVITION_POLICY;
        return result;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }

    @Override
    public boolean shareable() {
        return false;
    }

    public BigDecimal getMaxBytesLocalDiskMB() {
        return getStorageInMB(this.maxBytesLocalDisk);
    }

    public BigDecimal getMaxBytesOnHeapMB() {
        return getStorageInMB(this.maxBytesOnHeap);
    }

    /**
     * Returns 0 for null, empty or unrecognised input. The number is a plain decimal without
     * leading zeros, or a scientific form like 1.5e3, followed by at most one unit letter in
     * either case. Examples: "1.5g" gives 1.5 × 1024 = 1536 and "512k" gives 0.5.
     */
    private static BigDecimal getStorageInMB(String storage) throws ArithmeticException {
        BigDecimal value = new BigDecimal(0);
        if (storage == null || storage.isEmpty()) {
            return value;
        }
        Pattern p = Pattern.compile("^(((0|[1-9]\\d*)(\\.\\d+)?)|([1-9]\\.\\d+[Ee][+-]?\\d+))([BbKkMmGgTtPp]?)$");
        Matcher m = p.matcher(storage);
        if (!m.matches()) {
            return value;
        }
        String digit = storage.replaceAll("([BbKkMmGgTtPp]?$)", "");//获取数字部分
        // With no unit letter this takes the last digit, which getMultiple maps to 1, so "200"
        // reads as 200 MB.
        String unit = storage.substring(storage.length() - 1);//获取单位部分

        value = new BigDecimal(digit);
        BigDecimal multiple = getMultiple(unit);
        return value.multiply(multiple);
    }

    /**
     * Each unit is a power of 1024 relative to megabytes: b is 2^-20, k 2^-10, m 1, g 2^10, t
     * 2^20, p 2^30. Any other character keeps 1. DECIMAL64 holds these powers exactly, so
     * "1048576b" gives exactly 1.
     */
    private static BigDecimal getMultiple(String unit) {
        BigDecimal multiple = new BigDecimal("1");
        BigDecimal base2 = new BigDecimal("2");
        switch (unit.toLowerCase()) {
            case "b":
                multiple = base2.pow(-20, MathContext.DECIMAL64);
                break;
            case "k":
                multiple = base2.pow(-10, MathContext.DECIMAL64);
                break;
            case "m":
                multiple = base2.pow(0, MathContext.DECIMAL64);
                break;
            case "g":
                multiple = base2.pow(10, MathContext.DECIMAL64);
                break;
            case "t":
                multiple = base2.pow(20, MathContext.DECIMAL64);
                break;
            case "p":
                multiple = base2.pow(30, MathContext.DECIMAL64);
                break;
            default:
                break;
        }
        return multiple;
    }
}
