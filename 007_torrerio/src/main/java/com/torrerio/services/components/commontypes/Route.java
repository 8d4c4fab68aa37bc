/*
 * Represents a measured line geometry. It extends Geometry, sets the geometry type to LINEM in
 * both constructors, and adds a length and an M range. Equality first passes through Geometry's
 * equals and then compares the points plus the added fields. hashCode mixes those same fields on
 * top of the superclass hash. The copy constructor copies each point and the deprecated line and
 * region geometries into new objects.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Route extends Geometry {
    private static final long serialVersionUID = -5376189605145602822L;

    @Deprecated
    public Geometry line;

    @Deprecated
    public Geometry region;

    public double length;

    public double maxM;

    public double minM;

    @Override
    public boolean equals( Object obj) {
     // 检查是否为同一个引用
        if (obj == this) {
            return true;
        }
        // Route extends Geometry, so this check always passes and obj must first satisfy
        // Geometry's equals.
        Class<?> superClass = Route.class
                .getSuperclass();

        if (!superClass.equals(Object.class)) {
            if (!super.equals(obj)) {
                return false;
            }
        }

        if (!(obj instanceof Route)) {
            return false;
        }

        return equalTo((Route) obj);
    }

    private  boolean equalTo(Route obj) {

        EqualsBuilder builder = new EqualsBuilder();

        builder.append(this.points, obj.points);
        builder.append(this.line, obj.line);
        builder.append(this.region, obj.region);
        builder.append(this.length, obj.length);
        builder.append(this.maxM, obj.maxM);
        builder.append(this.minM, obj.minM);

        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(1121, 1123);
        builder.append(super.hashCode());
        builder.append(this.points);
        builder.append(this.line);
        builder.append(this.region);
        builder.append(this.length);
        builder.append(this.maxM);
        builder.append(this.minM);
        return builder.toHashCode();
    }

    public Route() {
    	this.type = GeometryType.LINEM;
	}
    public Route(Route route){
        super(route);
        // Every source point must be a PointWithMeasure, or the cast throws ClassCastException.
        // Each point is copied, so the new route shares no point objects with the source.
        if(route.points!=null){
            this.points = new PointWithMeasure[route.points.length];
            for (int i = 0;i<this.points.length;i++){
                this.points[i] = new PointWithMeasure((PointWithMeasure)route.points[i]);
            }
        }
        if(route.line!=null){
            this.line = new Geometry(route.line);
        }
        if(route.region!=null){
            this.region = new Geometry(route.region);
        }
        this.length = route.length;
        this.maxM = route.maxM;
        this.minM = route.minM;
        // This resets the type after super(route) copied it, so a copy is LINEM whatever the
        // source held.
        this.type = GeometryType.LINEM;
    }
}
