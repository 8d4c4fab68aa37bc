/*
 * Binds the inherited geometry members to the Geometry type without adding any of its own.
 */
package com.torrerio.iobjects.processes.inline;

import com.torrerio.data.Geometry;

public class GeometryInlineParameterDef extends AbstractGeometryInlineParameterDef<Geometry>{
	  @Override public Class<Geometry> getType() {
        return Geometry.class;
    }
}
