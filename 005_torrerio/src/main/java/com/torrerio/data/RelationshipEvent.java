/*
 * Carries a relationship setting, two geometries and a tolerance from a source object to
 * listeners; fields are set once in the constructor and exposed only through getters.
 */
package com.torrerio.data;

import java.util.EventObject;

/*package*/
class RelationshipEvent extends EventObject {
    private RelationshipSetting setting = null;
    private Geometry firstGeometry = null;
    private Geometry secondGeometry = null;
    private double tolerance = 0.0;

    public RelationshipEvent(Object source, RelationshipSetting setting, Geometry firstGeometry,Geometry secondGeometry, double tolerance) {
        // EventObject throws IllegalArgumentException on a null source, so callers must pass a
        // non-null source.
        super(source);
        this.setting = setting;
        this.firstGeometry = firstGeometry;
        this.secondGeometry = secondGeometry;
        this.tolerance = tolerance;
    }

    public RelationshipSetting getSetting() {
        return this.setting;
    }

    public Geometry getFirstGeometry() {
        return this.firstGeometry;
    }

    public Geometry getSecondGeometry() {
        return this.secondGeometry;
    }

    public double getTolerance() {
        return this.tolerance;
    }

}
