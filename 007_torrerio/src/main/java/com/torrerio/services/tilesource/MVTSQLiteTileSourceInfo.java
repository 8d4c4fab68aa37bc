/*
 * Describes a tile source that offers only MVT tiles and is located by an output path. Its type is
 * fixed: getType always returns MVTSQLite and setType rejects any other value. Equality and
 * hashing use the type and the output path as mapped by Tool.getUniqueAbsoluteFilePath. Two
 * instances whose paths map to the same string therefore count as the same source.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.util.Tool;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class MVTSQLiteTileSourceInfo extends TileSourceInfo {

    private static final long serialVersionUID = -381356365272894364L;
    private String outputPath;

    public String getOutputPath() {
        return this.outputPath;
    }


    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    @Override
    public TileSourceType getType() {
        return TileSourceType.MVTSQLite;
    }

    @Override
    public void setType(TileSourceType tileSourceType) {
        // Any other type, including null, throws IllegalArgumentException before the parent setter
        // is reached.
        if (!TileSourceType.MVTSQLite.equals(tileSourceType)) {
            throw new IllegalArgumentException();
        }
        super.setType(tileSourceType);
    }

    @Override
    public TileType[] getSupportedTileTypes() {
        return new TileType[]{TileType.MVTTile};
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hashcodeBuilder = new HashCodeBuilder(120000027, 120000029);
        // A null path is left out of the hash instead of being passed to
        // Tool.getUniqueAbsoluteFilePath.
        if (outputPath != null) {
            hashcodeBuilder.append(Tool.getUniqueAbsoluteFilePath(outputPath));
        }
        // getType here always returns MVTSQLite, so this branch always appends it.
        if (getType() != null) {
            hashcodeBuilder.append(this.getType());
        }
        return hashcodeBuilder.toHashCode();
    }


    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        if (object == this) {
            return true;
        } else {
            if (!(object instanceof MVTSQLiteTileSourceInfo)) {
                return false;
            }
            MVTSQLiteTileSourceInfo rhs = (MVTSQLiteTileSourceInfo) object;
            EqualsBuilder equalsBuilder = new EqualsBuilder()
                    .append(this.getType(), rhs.getType())
                    .append(Tool.getUniqueAbsoluteFilePath(this.getOutputPath()), Tool.getUniqueAbsoluteFilePath(rhs.getOutputPath()));
            return equalsBuilder.isEquals();
        }
    }

    @Override
    public TileSourceInfo copy() {
        MVTSQLiteTileSourceInfo tileSourceInfo = new MVTSQLiteTileSourceInfo();
        // setType gets the only value it accepts, so building the copy cannot throw; outputPath is
        // a String and is shared as is.
        tileSourceInfo.setType(TileSourceType.MVTSQLite);
        tileSourceInfo.outputPath = this.outputPath;
        return tileSourceInfo;
    }

}
