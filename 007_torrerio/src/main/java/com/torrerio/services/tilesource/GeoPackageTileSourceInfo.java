/*
 * Describes tiles stored in a GeoPackage file, identified by its output path. getType always
 * returns GeoPackage. setType only validates its argument, while the package-private
 * setTypeUnchecked is what writes the base type. Equality and hashing use the type plus the output
 * path after Tool.getUniqueAbsoluteFilePath. outputPath(String) is the chainable form of the
 * setter.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.util.Tool;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 类功能：TileSourceInfo 基于 GeoPackage 的实现。 <br/>
 */
public class GeoPackageTileSourceInfo extends TileSourceInfo {
    private static final long serialVersionUID = 7546973744634795890L;
    private String outputPath;

    /**
     * No type is stored in the base class here; getType answers from its override.
     */
    public GeoPackageTileSourceInfo() {
    }

    /**
     * 构造函数
     * @param outputPath outputPath
     */
    public GeoPackageTileSourceInfo(String outputPath) {
        this.outputPath = outputPath;
    }

    /**
     * 获取瓦片包输出路径
     * @return 瓦片包输出路径
     */
    public String getOutputPath() {
        return outputPath;
    }

    /**
     * 设置瓦片包输出路径
     * @param outputPath 瓦片包输出路径
     */
    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    /**
     * 设置瓦片包输出路径
     * @param outputPath 瓦片包输出路径
     * @return GeoPackageTileSourceInfo
     */
    public GeoPackageTileSourceInfo outputPath(String outputPath) {
        setOutputPath(outputPath);
        return this;
    }

    @Override
    public TileSourceType getType() {
        return TileSourceType.GeoPackage;
    }

    /**
     * 设置切片类型，类型不是 GeoPackage 时报错
     * @param type 切片类型
     */
    @Override
    public void setType(TileSourceType type) {
        // This only validates: GeoPackage passes without reaching super.setType, and null or any
        // other type throws IllegalArgumentException.
        if (!TileSourceType.GeoPackage.equals(type)) {
            throw new IllegalArgumentException();
        }
    }

    // 不做校验，直接交给父类设置类型
    void setTypeUnchecked(TileSourceType type) {
        super.setType(type);
    }

    @Override
    public TileType[] getSupportedTileTypes() {
        return new TileType[]{TileType.Image};
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(120000003, 120000005);
        // A null path adds nothing, so every instance without a path gets the same hash.
        if (outputPath != null) {
            builder.append(Tool.getUniqueAbsoluteFilePath(outputPath));
        }
        if (getType() != null) {
            builder.append(getType());
        }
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
        if (!(obj instanceof GeoPackageTileSourceInfo)) {
            return false;
        }

        GeoPackageTileSourceInfo geoPackageTileSourceInfo = (GeoPackageTileSourceInfo) obj;

        return new EqualsBuilder()
                .append(getType(), geoPackageTileSourceInfo.getType())
                .append(Tool.getUniqueAbsoluteFilePath(getOutputPath()),
                        Tool.getUniqueAbsoluteFilePath(geoPackageTileSourceInfo.getOutputPath()))
                .isEquals();
    }

    @Override
    public TileSourceInfo copy() {
        GeoPackageTileSourceInfo geoPackageTileSourceInfo = new GeoPackageTileSourceInfo();
        // setType only checks the value here, so the base type field of the copy is not written.
        geoPackageTileSourceInfo.setType(TileSourceType.GeoPackage);
        geoPackageTileSourceInfo.outputPath = this.outputPath;

        return geoPackageTileSourceInfo;
    }
}
