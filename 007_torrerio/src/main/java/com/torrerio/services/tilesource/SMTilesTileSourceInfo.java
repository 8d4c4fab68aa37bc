/*
 * Connection info for an image tile source rooted at an output path, and base class for other
 * sources that use that path as their workspace. getType is fixed per class and setType accepts
 * only that class's type, so constructors set the stored type through assignType, which bypasses
 * the overridden setType. Equality and hashing combine the type with the output path passed
 * through Tool.getUniqueAbsoluteFilePath, so two objects of the same class whose paths map to the
 * same result are equal.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.util.Tool;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * SMTiles 瓦片源信息：图片瓦片保存在输出路径下的 SQLite 文件中。也是其他以输出路径为工作空间的瓦片源信息的基类。
 */
public class SMTilesTileSourceInfo extends TileSourceInfo {

    private static final long serialVersionUID = 1L;

    private String outputPath;

    public SMTilesTileSourceInfo() {
        // Uses assignType, not setType: when a subclass such as ZXYTileSourceInfo is built, this
        // constructor runs first, and setType would dispatch to the subclass override and reject
        // SMTiles.
        assignType(TileSourceType.SMTiles);
    }

    public SMTilesTileSourceInfo(String outputPath) {
        this.outputPath = outputPath;
        assignType(TileSourceType.SMTiles);
    }

    public String getOutputPath() {
        return this.outputPath;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public SMTilesTileSourceInfo outputPath(String outputPath) {
        this.outputPath = outputPath;
        return this;
    }

    /**
     * 设置类型而不经过子类对 setType 的限制，供构造和子类的 setType 使用。
     */
    protected void assignType(TileSourceType type) {
        super.setType(type);
    }

    @Override
    public TileSourceType getType() {
        // Returns a constant whatever assignType stored; subclasses override it to report their
        // own type.
        return TileSourceType.SMTiles;
    }

    /**
     * 只能设置为 SMTiles，否则抛出 IllegalArgumentException。
     */
    @Override
    public void setType(TileSourceType type) {
        if (!TileSourceType.SMTiles.equals(type)) {
            throw new IllegalArgumentException();
        }
        assignType(type);
    }

    @Override
    public TileType[] getSupportedTileTypes() {
        return new TileType[]{TileType.Image};
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(120000021, 120000023);
        // A null path is left out of the hash instead of being passed to
        // Tool.getUniqueAbsoluteFilePath.
        if (this.outputPath != null) {
            hashCodeBuilder.append(Tool.getUniqueAbsoluteFilePath(this.outputPath));
        }
        if (this.getType() != null) {
            hashCodeBuilder.append(this.getType());
        }
        return hashCodeBuilder.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // A ZXYTileSourceInfo passes this check but reports ZXY as its type, so it never equals an
        // SMTiles info with the same path.
        if (!(obj instanceof SMTilesTileSourceInfo)) {
            return false;
        }
        SMTilesTileSourceInfo rhs = (SMTilesTileSourceInfo) obj;
        return new EqualsBuilder().append(this.getType(), rhs.getType())
                .append(Tool.getUniqueAbsoluteFilePath(this.getOutputPath()), Tool.getUniqueAbsoluteFilePath(rhs.getOutputPath()))
                .isEquals();
    }

    @Override
    public TileSourceInfo copy() {
        // Only the output path and the datastore type are carried over to the new object.
        SMTilesTileSourceInfo tileSourceInfo = new SMTilesTileSourceInfo(this.outputPath);
        tileSourceInfo.setDatastoreType(this.getDatastoreType());
        return tileSourceInfo;
    }
}
