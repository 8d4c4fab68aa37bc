/*
 * Connection info for a vector tile source rooted at an output path. It stands alone rather than
 * extending the SMTiles info, fixes its type to SVTiles and reports only vector tiles. Equality
 * and hashing combine the type with the path passed through Tool.getUniqueAbsoluteFilePath.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.util.Tool;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * SVTiles 瓦片源信息：矢量瓦片保存在输出路径下的 SQLite 文件中。
 */
public class SVTilesTileSourceInfo extends TileSourceInfo {

    private static final long serialVersionUID = 1L;

    private String outputPath;

    public SVTilesTileSourceInfo() {
        // Calls the base setter directly, skipping this class's type check.
        super.setType(TileSourceType.SVTiles);
    }

    public SVTilesTileSourceInfo(String outputPath) {
        // Chains to the no-argument constructor so the type is stored before the path is set.
        this();
        this.outputPath = outputPath;
    }

    public String getOutputPath() {
        return this.outputPath;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    @Override
    public TileSourceType getType() {
        return TileSourceType.SVTiles;
    }

    /**
     * 只能设置为 SVTiles，否则抛出 IllegalArgumentException。
     */
    @Override
    public void setType(TileSourceType type) {
        // Example: setType(SMTiles) throws, while setType(SVTiles) stores the value; getType
        // returns SVTiles in both cases.
        if (!TileSourceType.SVTiles.equals(type)) {
            throw new IllegalArgumentException();
        }
        super.setType(type);
    }

    @Override
    public TileType[] getSupportedTileTypes() {
        return new TileType[]{TileType.Vector};
    }

    @Override
    public int hashCode() {
        // A null path is skipped rather than resolved; the seeds differ from those of
        // SMTilesTileSourceInfo.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(120000025, 120000027);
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
        if (!(obj instanceof SVTilesTileSourceInfo)) {
            return false;
        }
        SVTilesTileSourceInfo rhs = (SVTilesTileSourceInfo) obj;
        // The paths are compared after resolution, so two path strings that
        // Tool.getUniqueAbsoluteFilePath maps to the same result count as equal.
        return new EqualsBuilder().append(this.getType(), rhs.getType())
                .append(Tool.getUniqueAbsoluteFilePath(this.getOutputPath()), Tool.getUniqueAbsoluteFilePath(rhs.getOutputPath()))
                .isEquals();
    }

    @Override
    public TileSourceInfo copy() {
        // Copies only the output path and the datastore type.
        SVTilesTileSourceInfo tileSourceInfo = new SVTilesTileSourceInfo(this.outputPath);
        tileSourceInfo.setDatastoreType(this.getDatastoreType());
        return tileSourceInfo;
    }
}
