/*
 * Describes a tile source whose type is fixed to UTFGrid and whose only own state is a root output
 * path. getType always reports UTFGrid and setType rejects any other value, so the type part of
 * equality and hashing never varies. Equality and hash codes otherwise depend on the output path
 * after it passes through Tool.getUniqueAbsoluteFilePath. copy builds a fresh instance that holds
 * the same path string.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.util.Tool;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class UTFGridTileSourceInfo extends TileSourceInfo {

    /**
     * UTFGrid文件保存的根路径
     */
    private String outputPath;

    private static final long serialVersionUID = 1L;

    public UTFGridTileSourceInfo() {
    }

    public UTFGridTileSourceInfo(String outputPath) {
        this.outputPath = outputPath;
    }

    public String getOutputPath() {
        return this.outputPath;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    /**
     * 返回类型固定
     *
     * @return 服务类型
     */
    @Override
    public TileSourceType getType() {
        // Ignores whatever the superclass field holds, so every instance reports UTFGrid even
        // before setType is called.
        return TileSourceType.UTFGrid;
    }

    @Override
    public void setType(TileSourceType type) {
        // The check is made on the constant, so a null argument is rejected with
        // IllegalArgumentException rather than stored.
        if (!TileSourceType.UTFGrid.equals(type)) {
            throw new IllegalArgumentException();
        }
        super.setType(type);
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder needs non-zero odd seeds, and both of these are odd. Changing either
        // value changes every hash this class produces.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(120000031, 120000033);
        if (this.outputPath != null) {
            // The path goes through the same Tool call that equals uses, which keeps hashCode
            // consistent with equals. A null path adds nothing to the hash.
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
        if ((obj instanceof UTFGridTileSourceInfo) == false) {
            return false;
        } else {
            UTFGridTileSourceInfo compareObj = (UTFGridTileSourceInfo) obj;
            // Both getType calls return UTFGrid, so in practice the result depends only on the two
            // paths as returned by Tool.getUniqueAbsoluteFilePath.
            return new EqualsBuilder().append(this.getType(), compareObj.getType()).
                    append(Tool.getUniqueAbsoluteFilePath(this.getOutputPath()), Tool.getUniqueAbsoluteFilePath(compareObj.getOutputPath())).isEquals();
        }
    }

    @Override
    public TileSourceInfo copy() {
        UTFGridTileSourceInfo copyInfo = new UTFGridTileSourceInfo();
        copyInfo.setType(TileSourceType.UTFGrid);
        // A String is immutable, so sharing the reference is enough. The setType call above passes
        // its check because it is given UTFGrid.
        copyInfo.outputPath = this.outputPath;
        return copyInfo;
    }

    /**
     * UTFGrid数据源目前只支持UTFGrid类型的tile
     *
     * @return 服务类型
     */
    @Override
    public TileType[] getSupportedTileTypes() {
        // A new array is built on each call, so a caller can change the returned array without
        // affecting later calls.
        return new TileType[]{TileType.UTFGrid};
    }
}
