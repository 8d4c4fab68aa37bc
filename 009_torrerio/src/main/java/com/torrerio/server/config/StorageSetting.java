/*
 * Pairs a storage id with its tile source description. The two copying constructors store the
 * result of copy() rather than the given TileSourceInfo. equals and hashCode compare id and
 * tileSourceInfo by value.
 */
package com.torrerio.server.config;

import com.torrerio.services.tilesource.TileSourceInfo;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class StorageSetting {
    public String id;
    public TileSourceInfo tileSourceInfo;

    public StorageSetting() {
    }

    /**
     * A null config leaves tileSourceInfo null instead of failing.
     */
    public StorageSetting(String storageID, TileSourceInfo config) {
        this.id = storageID;
        if (config != null) {
            this.tileSourceInfo = config.copy();
        }
    }

    /**
     * A null setting throws NullPointerException when id is read. A null tileSourceInfo in the
     * source is kept as null.
     */
    public StorageSetting(StorageSetting setting) {
        this.id = setting.id;
        if (setting.tileSourceInfo != null) {
            this.tileSourceInfo = setting.tileSourceInfo.copy();
        }
    }

    /**
     * The class must match exactly. Then id and tileSourceInfo are compared, so two null ids count
     * as equal.
     */
    public boolean equals(Object obj) {
        if (obj != null && obj.getClass() == this.getClass()) {
            if (obj == this) {
                return true;
            } else {
                StorageSetting other = (StorageSetting) obj;
                return new EqualsBuilder().append(this.id, other.id).append(this.tileSourceInfo, other.tileSourceInfo).isEquals();
            }
        } else {
            return false;
        }
    }

    public int hashCode() {
        return new HashCodeBuilder(1614553, 1614555).append(this.id).append(this.tileSourceInfo).toHashCode();
    }
}
