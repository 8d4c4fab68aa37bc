/*
 * Holds the map viewer options: two display flags, a feature limit, a sprite size limit and the
 * sprite store type. Field initializers set the defaults, and a copy constructor plus equals and
 * hashCode cover all five fields.
 */
package com.torrerio.server.config;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class MapViewerSetting {
    public boolean displayCoords = false;
    public boolean displayDataLayers = false;
    public int maxFeatures = 3000;
    public int maxSpriteSize = 20;
    /**
     * Has no initializer, so it stays null until set, and a copy keeps that null.
     */
    public SpriteStoreType spriteStoreType;

    public enum SpriteStoreType{
        LOCAL,
        OSS,
    }

    public MapViewerSetting() {
        super();
    }

    /**
     * Field initializers run before this body, so a null source gives the defaults. For example,
     * new MapViewerSetting(null) has maxFeatures 3000, maxSpriteSize 20 and both flags false.
     */
    public MapViewerSetting(MapViewerSetting mapViewerSetting) {
        if (mapViewerSetting != null) {
            this.displayCoords = mapViewerSetting.displayCoords;
            this.displayDataLayers = mapViewerSetting.displayDataLayers;
            this.maxFeatures = mapViewerSetting.maxFeatures;
            this.maxSpriteSize = mapViewerSetting.maxSpriteSize;
            this.spriteStoreType = mapViewerSetting.spriteStoreType;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || (obj.getClass() != this.getClass())) {
            return false;
        } else if (obj == this) {
            return true;
        } else {
            MapViewerSetting other = (MapViewerSetting) obj;
            EqualsBuilder eb = new EqualsBuilder();
            eb.append(displayCoords, other.displayCoords);
            eb.append(displayDataLayers, other.displayDataLayers);
            eb.append(maxFeatures, other.maxFeatures);
            eb.append(maxSpriteSize, other.maxSpriteSize);
            // Each enum constant exists once, so equals here is an identity check, and null
            // matches only null.
            eb.append(spriteStoreType, other.spriteStoreType);
            return eb.isEquals();
        }
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1405800021, 1406900023);
        hashCodeBuilder.append(this.displayCoords);
        hashCodeBuilder.append(this.displayDataLayers);
        hashCodeBuilder.append(this.maxFeatures);
        hashCodeBuilder.append(this.maxSpriteSize);
        hashCodeBuilder.append(this.spriteStoreType);
        return hashCodeBuilder.toHashCode();
    }
}
