/*
 * Holds the fog settings of a 3D scene as six public fields: color, density, an on/off flag, start
 * and end distances and a mode. The copy constructor and copy() give a duplicate whose Color is a
 * separate object. equals and hashCode cover the same six fields, so equal fogs hash alike.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 三维场景的雾效
 */
public class Fog implements Serializable {

    private static final long serialVersionUID = 1L;

    public Color color;

    public double density;

    public boolean enable;

    public double endDistance;

    public FogMode mode;

    public double startDistance;

    public Fog() {
        super();
    }

    public Fog(Fog fog) {
        CommonUtil.checkArgument(fog, "fog");
        // The copy builds its own Color from the source's, so later edits to one fog's color
        // object leave the other alone; mode is an enum and is shared as is.
        this.color = fog.color == null ? null : new Color(fog.color);
        this.density = fog.density;
        this.enable = fog.enable;
        this.endDistance = fog.endDistance;
        this.mode = fog.mode;
        this.startDistance = fog.startDistance;
    }

    public Fog copy() {
        return new Fog(this);
    }

    @Override
    public boolean equals(Object obj) {
        // An exact class match is required, so a subclass instance never equals a plain Fog.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        Fog rhs = (Fog) obj;
        return new EqualsBuilder().append(this.color, rhs.color).append(this.density, rhs.density)
                .append(this.enable, rhs.enable).append(this.endDistance, rhs.endDistance).append(this.mode, rhs.mode)
                .append(this.startDistance, rhs.startDistance).isEquals();
    }

    @Override
    public int hashCode() {
        // Both seeds must stay odd, since HashCodeBuilder rejects even ones.
        return new HashCodeBuilder(1065, 1067).append(this.color).append(this.density).append(this.enable)
                .append(this.endDistance).append(this.mode).append(this.startDistance).toHashCode();
    }
}
