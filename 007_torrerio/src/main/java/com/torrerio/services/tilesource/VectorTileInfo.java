/*
 * Holds one vector tile, pairing a Tile with its VectorTileData payload and a creation time
 * inherited from TileInfo. The type is fixed to Vector: getType always returns it and setType
 * rejects anything else. Equality and hashing both combine the superclass result with tileData and
 * createTime, so two infos for the same tile differ if their payload or creation time differs.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.components.commontypes.VectorTileData;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class VectorTileInfo extends TileInfo<VectorTileData> {

    private static final long serialVersionUID = 1034927073463885632L;

    public VectorTileInfo() {
        super();
    }

    public VectorTileInfo(Tile tile) {
        super(tile);
    }

    public VectorTileInfo(Tile tile, VectorTileData tileData) {
        super(tile);
        this.tileData = tileData;
    }

    @Override
    public int hashCode() {
        // Both seeds are odd, as HashCodeBuilder requires. The superclass hash is appended as a
        // plain value and mixed in with the local fields.
        HashCodeBuilder hcb = new HashCodeBuilder(13, 17);
        hcb.append(super.hashCode());
        hcb.append(this.tileData);
        hcb.append(this.createTime);
        return hcb.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if ((obj instanceof VectorTileInfo) == false) {
            return false;
        } else {
            VectorTileInfo compareVTI = (VectorTileInfo) obj;
            // super.equals runs last and only when tileData and createTime already match, because
            // of the && short-circuit.
            return new EqualsBuilder().append(this.tileData, compareVTI.tileData)
                    .append(this.createTime, compareVTI.createTime).isEquals() && super.equals(obj);
        }
    }

    @Override
    public void setType(TileType type) {
        // A null type is rejected too, since the check is made on the constant.
        if (!TileType.Vector.equals(type)) {
            throw new IllegalArgumentException();
        }
        super.setType(type);
    }

    @Override
    public TileType getType() {
        return TileType.Vector;
    }
}
