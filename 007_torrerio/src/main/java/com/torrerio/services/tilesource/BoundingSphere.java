/*
 * Sphere stored as its inherited Point3D center plus radius r; the copy constructor copies both.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.Point3D;

public class BoundingSphere extends Point3D{
    private static final long serialVersionUID = 1L;
    
    public double r;
    
    public BoundingSphere(){
        
    }
    
    public BoundingSphere(BoundingSphere boundingsphere) {
        super(boundingsphere);
        r = boundingsphere.r;
    }
}
