/*
 * Holds the display settings for a 3D geometry: altitude mode, bottom altitude, extended height,
 * line width, marker size, tiling factors, three colors, texture file names, fill mode and an xml
 * string. The copy constructor, equals and hashCode each walk the same fourteen fields. A field
 * added to the class has to be added to all three, or copies will not compare equal and hashing
 * will fall out of step with equals.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class GeoStyle3D implements Serializable {

    private static final long serialVersionUID = 1L;

    public AltitudeMode altitudeMode;

    public double bottomAltitude;

    public double extendedHeight;

    public double lineWidth;

    public double markerSize;

    public double tilingU;

    public double tilingV;

    public Color getMarkerColor;

    public Color lineColor;

    public Color fillForeColor;

    /**
     * Compared and hashed element by element, since EqualsBuilder and HashCodeBuilder walk arrays
     * instead of using their identity.
     */
    public String[] sideTextureFiles;

    public FillMode3D fillMode;

    public String topTextureFile;

    public String xml;

    public GeoStyle3D() {
        super();
    }

    /**
     * Copies field by field. The three Color fields and the strings are shared references, while
     * sideTextureFiles gets its own array, so replacing an entry in the copy does not change the
     * source.
     */
    public GeoStyle3D(GeoStyle3D other) {
        this.altitudeMode = other.altitudeMode;
        this.bottomAltitude = other.bottomAltitude;
        this.extendedHeight = other.extendedHeight;
        this.lineWidth = other.lineWidth;
        this.markerSize = other.markerSize;
        this.tilingU = other.tilingU;
        this.tilingV = other.tilingV;
        this.getMarkerColor = other.getMarkerColor;
        this.lineColor = other.lineColor;
        this.fillForeColor = other.fillForeColor;
        this.sideTextureFiles = other.sideTextureFiles == null ? null : other.sideTextureFiles.clone();
        this.fillMode = other.fillMode;
        this.topTextureFile = other.topTextureFile;
        this.xml = other.xml;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Requires the exact same runtime class, so a subclass instance never equals a plain
        // GeoStyle3D. Doubles are compared by bit pattern, so NaN matches NaN while 0.0 and -0.0
        // differ.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        GeoStyle3D rhs = (GeoStyle3D) obj;
        return new EqualsBuilder()
                .append(this.altitudeMode, rhs.altitudeMode)
                .append(this.bottomAltitude, rhs.bottomAltitude)
                .append(this.extendedHeight, rhs.extendedHeight)
                .append(this.lineWidth, rhs.lineWidth)
                .append(this.markerSize, rhs.markerSize)
                .append(this.tilingU, rhs.tilingU)
                .append(this.tilingV, rhs.tilingV)
                .append(this.getMarkerColor, rhs.getMarkerColor)
                .append(this.lineColor, rhs.lineColor)
                .append(this.fillForeColor, rhs.fillForeColor)
                .append(this.sideTextureFiles, rhs.sideTextureFiles)
                .append(this.fillMode, rhs.fillMode)
                .append(this.topTextureFile, rhs.topTextureFile)
                .append(this.xml, rhs.xml).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(2239, 2241)
                .append(this.altitudeMode)
                .append(this.bottomAltitude)
                .append(this.extendedHeight)
                .append(this.lineWidth)
                .append(this.markerSize)
                .append(this.tilingU)
                .append(this.tilingV)
                .append(this.getMarkerColor)
                .append(this.lineColor)
                .append(this.fillForeColor)
                .append(this.sideTextureFiles)
                .append(this.fillMode)
                .append(this.topTextureFile)
                .append(this.xml).toHashCode();
    }
}
