/*
 * Describes a GDP tile cache on disk by its directory, cache version (default "5.0"), DPI (default
 * 96) and first-level scale denominator. Both constructors fix the type through the checking
 * setType. Equality and hashing compare the directory after Tool.getUniqueAbsoluteFilePath
 * together with type, version, scale denominator and DPI, so two path strings that this tool maps
 * to the same value count as one source. copy() builds a new instance holding the same field
 * values.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.util.Tool;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * GDP 切片描述信息
 */
public class GDPTileSourceInfo extends TileSourceInfo {

    private static final long serialVersionUID = 1L;

    private String directoryPath;
    private String cacheVersion = "5.0";
    private double dpi = 96;

    private double firstScaleDenominator = 5.916587109091312E08;

    public GDPTileSourceInfo() {
        // The overridden setType accepts GDP, so this stores the type in the base class.
        this.setType(TileSourceType.GDP);
    }

    /**
     * The arguments are stored unchecked; a null version replaces the "5.0" default.
     */
    public GDPTileSourceInfo(String directoryPath, String cacheVersion) {
        this.directoryPath = directoryPath;
        this.cacheVersion = cacheVersion;
        this.setType(TileSourceType.GDP);
    }

    /**
     * 返回 GDP 切片库文件夹路径。
     *
     * @return Tile 存储目录路径。
     */
    public String getDirectoryPath() {
        return directoryPath;
    }

    /**
     * 设置 GDP 切片库文件夹路径。
     *
     * @param directoryPath Tile 存储目录路径。
     */
    public void setDirectoryPath(String directoryPath) {
        this.directoryPath = directoryPath;
    }

    /**
     * 返回 GDP 切片库版本号。
     *
     * @return GDP 切片库版本号。
     */
    public String getCacheVersion() {
        return cacheVersion;
    }

    /**
     * 设置 GDP 切片库版本号。
     *
     * @param version GDP 切片库版本号。
     */
    public void setCacheVersion(String version) {
        this.cacheVersion = version;
    }

    /**
     * 返回切片数据源类型，GDP 切片描述信息中为 "GDP"
     */
    @Override
    public TileSourceType getType() {
        return TileSourceType.GDP;
    }

    /**
     * 设置切片数据源类型，如果与 GDP 对应的类型不匹配则会报错
     */
    @Override
    public void setType(TileSourceType type) {
        // Null or any non-GDP type throws IllegalArgumentException.
        if (!TileSourceType.GDP.equals(type)) {
            throw new IllegalArgumentException();
        }
        // After the check the argument can only be GDP, so passing the constant stores the same
        // value.
        super.setType(TileSourceType.GDP);
    }

    @Override
    public TileType[] getSupportedTileTypes() {
        return new TileType[]{TileType.Image};
    }

    /**
     * 返回所使用的 DPI 值。
     *
     * @return 输出 DPI。
     */
    public double getDpi() {
        return dpi;
    }

    /**
     * 设置所使用的 DPI 值。
     *
     * @param dpi 输出 DPI。
     */
    public void setDpi(double dpi) {
        this.dpi = dpi;
    }

    /**
     * 返回第一层切片对应的地图比例尺分母。
     *
     * @return 第一层比例尺分母。
     */
    public double getFirstScaleDenominator() {
        return firstScaleDenominator;
    }

    /**
     * 设置第一层切片对应的比例尺分母。
     *
     * @param firstScaleDenominator 第一层比例尺分母。
     */
    public void setFirstScaleDenominator(double firstScaleDenominator) {
        this.firstScaleDenominator = firstScaleDenominator;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(12000005, 12000007);
        // A null directory adds nothing, leaving the hash to the type, version, scale denominator
        // and DPI.
        if (this.directoryPath != null) {
            builder.append(Tool.getUniqueAbsoluteFilePath(this.directoryPath));
        }
        if (getType() != null) {
            builder.append(getType());
        }
        // HashCodeBuilder accepts a null version.
        builder.append(this.getCacheVersion());
        builder.append(this.getFirstScaleDenominator());
        builder.append(this.getDpi());
        return builder.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        if (!(obj instanceof GDPTileSourceInfo)) {
            return false;
        }

        GDPTileSourceInfo mdds = (GDPTileSourceInfo) obj;

        // The directory is compared in the same normalised form that hashCode uses, which keeps
        // equal objects on equal hashes for non-null paths.
        return new EqualsBuilder()
                .append(getType(), mdds.getType())
                .append(Tool.getUniqueAbsoluteFilePath(this.getDirectoryPath()), Tool.getUniqueAbsoluteFilePath(mdds.getDirectoryPath()))
                .append(this.cacheVersion, mdds.getCacheVersion())
                .append(this.firstScaleDenominator, mdds.getFirstScaleDenominator())
                .append(this.dpi, mdds.getDpi())
                .isEquals();
    }

    @Override
    public TileSourceInfo copy() {
        // The no-arg constructor already sets the type, so the setType call that follows repeats
        // it.
        GDPTileSourceInfo metadata = new GDPTileSourceInfo();
        metadata.setType(TileSourceType.GDP);
        metadata.directoryPath = this.directoryPath;
        metadata.cacheVersion = this.cacheVersion;
        metadata.firstScaleDenominator = this.firstScaleDenominator;
        metadata.dpi = this.dpi;

        return metadata;
    }
}
