/*
 * Holds the parameters of one map tile as fluent fields and turns them into the file path where
 * that tile is cached. Each field has a getter with no arguments and a setter of the same name
 * that returns this. A path is built by chaining the setters and then calling getCachePath, which
 * uses formatCode and fileExtension to encode the tile format.
 */
package com.torrerio.services.util.cache;

import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.StorageType;

import java.io.File;

/**
 * 缓存V5的地址参数类
 */
public class CacheV5PathParameter {
    /**
     * 路径的分隔符
     */
    private static final String separator = File.separator;
    /**
     * 输出文件夹
     */
    private String outputFolder;
    /**
     * 缓存名称
     */
    private String cacheName;
    /**
     * 瓦片输出格式
     */
    private OutputFormat tileFormat;
    /**
     * 瓦片大小
     */
    private int tileSize;
    /**
     * 地图状态哈希值
     */
    private String mapStatusHashCode;
    /**
     * 比例尺分母
     */
    private double scaleDenominator;
    /**
     * 瓦片存储类型
     */
    private StorageType tileStorageType;
    /**
     * 瓦片行号
     */
    private int row;
    /**
     * 瓦片列号
     */
    private int col;

    public String outputFolder() {
        return outputFolder;
    }

    public CacheV5PathParameter outputFolder(String outputFolder) {
        this.outputFolder = outputFolder;
        return this;
    }

    public String cacheName() {
        return cacheName;
    }

    public CacheV5PathParameter cacheName(String cacheName) {
        this.cacheName = cacheName;
        return this;
    }

    public OutputFormat tileFormat() {
        return tileFormat;
    }

    public CacheV5PathParameter tileFormat(OutputFormat tileFormat) {
        this.tileFormat = tileFormat;
        return this;
    }

    public int tileSize() {
        return tileSize;
    }

    public CacheV5PathParameter tileSize(int tileSize) {
        this.tileSize = tileSize;
        return this;
    }

    public String mapStatusHashCode() {
        return mapStatusHashCode;
    }

    public CacheV5PathParameter mapStatusHashCode(String mapStatusHashCode) {
        this.mapStatusHashCode = mapStatusHashCode;
        return this;
    }

    public double scaleDenominator() {
        return scaleDenominator;
    }

    public CacheV5PathParameter scaleDenominator(double scaleDenominator) {
        this.scaleDenominator = scaleDenominator;
        return this;
    }

    public StorageType tileStorageType() {
        return tileStorageType;
    }

    public CacheV5PathParameter tileStorageType(StorageType tileStorageType) {
        this.tileStorageType = tileStorageType;
        return this;
    }

    public int row() {
        return row;
    }

    public CacheV5PathParameter row(int row) {
        this.row = row;
        return this;
    }

    public int col() {
        return col;
    }

    public CacheV5PathParameter col(int col) {
        this.col = col;
        return this;
    }

    /**
     * 获取缓存路径
     *
     * @return 路径
     */
    public String getCachePath() {
        // A scale denominator of zero or below yields an empty path instead of throwing.
        if (scaleDenominator() <= 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        // outputFolder is dereferenced here, so it must be set before getCachePath is called. A
        // trailing '/' or '\' is kept as it is, so the separator is not doubled.
        sb.append(outputFolder);
        if (!outputFolder.endsWith("/") && !outputFolder.endsWith("\\")) {
            sb.append(separator);
        }
        sb.append(cacheName);
        sb.append(separator);
        sb.append(formatCode(tileFormat));
        sb.append("_");
        sb.append(tileSize);
        sb.append("_");
        sb.append(mapStatusHashCode);
        sb.append(separator);
        // The scale denominator is truncated toward zero, so 50000.7 becomes the folder 50000.
        sb.append((int) scaleDenominator);
        sb.append(separator);
        //负号时计算结果应为-1，因此需要-1
        sb.append(row < 0 ? row / 128 - 1 : row / 128);
        sb.append(separator);
        sb.append(col < 0 ? col / 128 - 1 : col / 128);
        // Example with '/' as the separator: folder /out/cache, cache World, PNG, size 256, hash
        // 123, denominator 50000, row 300 and col -5. Original storage gives
        // /out/cache/World/P_256_123/50000/2/-1/300x-5.png; any other storage type gives
        // /out/cache/World/P_256_123/50000/2/-1.cf.
        if (tileStorageType == StorageType.Original) {
            sb.append(separator);
            sb.append(row);
            sb.append("x");
            sb.append(col);
            sb.append(fileExtension(tileFormat));
        } else {
            sb.append(".cf");
        }
        return sb.toString();
    }

    /**
     * 获取图片名称的缩写
     *
     * @param outputFormat 输出类型
     * @return 名称缩写
     */
    private String formatCode(OutputFormat outputFormat) {
        // Any format outside the five listed yields an empty code, so the folder name then starts
        // with '_'.
        String name = "";
        switch (outputFormat) {
            case JPG:
                name = "J";
                break;
            case PNG:
                name = "P";
                break;
            case GIF:
                name = "G";
                break;
            case JPG_PNG:
                name = "JP";
                break;
            case WEBP:
                name = "W";
                break;
            default:
                break;
        }
        return name;
    }

    /**
     * 获取文件拓展名称
     *
     * @param outputFormat 输出类型
     * @return 拓展名称
     */
    private String fileExtension(OutputFormat outputFormat) {
        // JPG_PNG shares the .jpg extension with JPG; any other format gets no extension.
        String ext = "";
        switch (outputFormat) {
            case JPG:
                ext = ".jpg";
                break;
            case PNG:
                ext = ".png";
                break;
            case GIF:
                ext = ".gif";
                break;
            case JPG_PNG:
                ext = ".jpg";
                break;
            case WEBP:
                ext = ".webp";
                break;
            default:
                break;
        }
        return ext;
    }
}
