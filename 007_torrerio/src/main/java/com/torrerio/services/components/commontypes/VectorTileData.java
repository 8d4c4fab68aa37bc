/*
 * Holds one tile either as encoded bytes or as record sets grouped by layer. The copy constructor,
 * equals and hashCode cover both arrays.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 矢量瓦片数据：编码后的瓦片字节或按图层组织的记录集
 */
public class VectorTileData implements Serializable {

    private static final long serialVersionUID = 1L;

    public byte[] tileData;

    public VectorRecordSet[] recordsets;

    public VectorTileData() {
        super();
    }

    public VectorTileData(VectorTileData other) {
        // Cloning a byte array gives a fully separate copy, while the record-set clone still
        // shares each VectorRecordSet with the source.
        this.tileData = other.tileData == null ? null : other.tileData.clone();
        this.recordsets = other.recordsets == null ? null : other.recordsets.clone();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        VectorTileData rhs = (VectorTileData) obj;
        // Bytes are compared one by one and record sets through their equals, so content, not
        // array identity, decides equality.
        return new EqualsBuilder()
                .append(this.tileData, rhs.tileData)
                .append(this.recordsets, rhs.recordsets).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(2579, 2581)
                .append(this.tileData)
                .append(this.recordsets).toHashCode();
    }
}
