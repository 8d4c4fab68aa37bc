/*
 * Stores three strings, a base map name, a map name and CartoCSS style text, with a copy
 * constructor that tolerates null and value equality over all three.
 */
package com.torrerio.server.config;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class DefaultStyleMap {

    public DefaultStyleMap(){}

    /**
     * A null source gives an instance with all three fields null.
     */
    public DefaultStyleMap(DefaultStyleMap defaultStyleMap) {
        if (defaultStyleMap != null) {
            this.basicMapName = defaultStyleMap.basicMapName;
            this.mapName = defaultStyleMap.mapName;
            this.mapCartoCSS = defaultStyleMap.mapCartoCSS;
        }
    }

    public String basicMapName;
    public String mapName;
    public String mapCartoCSS;

    @Override
    public boolean equals(Object objToEqual) {
        if (objToEqual == null) {
            return false;
        }
        // instanceof also rejects null and lets a subclass instance match.
        if (!(objToEqual instanceof DefaultStyleMap)) {
            return false;
        }

        DefaultStyleMap a = this;
        DefaultStyleMap b = (DefaultStyleMap) objToEqual;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(a.basicMapName, b.basicMapName);
        builder.append(a.mapName, b.mapName);
        builder.append(a.mapCartoCSS, b.mapCartoCSS);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal maps always hash alike.
        HashCodeBuilder builder = new HashCodeBuilder(1400000067, 1400000069);
        builder.append(basicMapName);
        builder.append(mapName);
        builder.append(mapCartoCSS);
        return builder.toHashCode();
    }
}
