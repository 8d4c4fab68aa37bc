/*
 * Image metadata with one extra standardMBTiles flag. It can be built from another
 * SMTilesMetaData, keeping that object's flag, or from any ImageMetaData with the flag passed in;
 * copy uses the first. equals needs the parent's equality plus the same flag, and hashCode mixes
 * the flag into the parent hash.
 */
package com.torrerio.services.tilesource;

import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * .smtiles 切片存储源属性说明。
 *
 */
public class SMTilesMetaData extends ImageMetaData {
    public boolean standardMBTiles;

    /**
     * 创建 {@link SMTilesMetaData} 的新实例。
     */
    public SMTilesMetaData() {

    }
    /**
     * 创建 {@link SMTilesMetaData} 的新实例。
     */
    public SMTilesMetaData(SMTilesMetaData metaData) {
        super(metaData);
        this.standardMBTiles = metaData.standardMBTiles;
    }
    /**
     * 创建 {@link SMTilesMetaData} 的新实例。
     */
    public SMTilesMetaData(ImageMetaData metaData, boolean standardMBTiles) {
        super(metaData);
        this.standardMBTiles = standardMBTiles;
    }

    @Override
    public SMTilesMetaData copy() {
        return new SMTilesMetaData(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof SMTilesMetaData)) {
            return false;
        }
        if (!super.equals(obj)) {
            return false;
        }
        SMTilesMetaData other = (SMTilesMetaData) obj;
        return (this.standardMBTiles == other.standardMBTiles);
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(1113, 1115);
        builder.append(super.hashCode());
        builder.append(this.standardMBTiles);

        return builder.toHashCode();
    }




}
