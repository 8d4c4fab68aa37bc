/*
 * Holds a curve polygon as a list of Geometry rings; the default constructor sets the curve
 * polygon type and starts with an empty list. equals and hashCode join the base Geometry values
 * with the ring list, and ring order matters because List.equals compares position by position.
 */
package com.torrerio.services.components.commontypes;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/** 
* @Description:曲面区域。目前里面所包含曲线，可以是{@link com.torrerio.services.components.commontypes.GeoCompoundCurve,com.torrerio.services.components.commontypes.GeoLine,com.torrerio.services.components.commontypes.GeoArcCurve}
* 而且首尾之间的点必须相连的。
*/
public class GeoCurvePolygon extends Geometry {

	private static final long serialVersionUID = 1L;

	 /** 
	 *
	 * 构造曲面区域。  
	 *   
	 */

	public GeoCurvePolygon(){
		type = GeometryType.GEOCURVEPOLYGON;
		rings = new ArrayList<>();
	}
	
	 /** 
	 *
	 * 拷贝构造函数。  
	 *   
	 */
	public GeoCurvePolygon(GeoCurvePolygon obj) {
		super(obj);
		// The copy shares the source's ring list rather than getting a new one, so edits to the
		// rings of one are seen through the other.
		this.rings=obj.rings;
	}
	
	public List<Geometry> rings;

	
	@Override
    public boolean equals(Object objToEqual) {
        if (!(objToEqual instanceof GeoCurvePolygon)) {
            return false;
        }

        GeoCurvePolygon curvePolygon = (GeoCurvePolygon) objToEqual;
        EqualsBuilder equalsBuilder = new EqualsBuilder();

        equalsBuilder.appendSuper(super.equals(curvePolygon));
        // Each ring is compared with its own equals; a ring that is a GeoCompoundCurve compares
        // its curve list in turn.
        equalsBuilder.append(this.rings, curvePolygon.rings);
      
        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(202205231, 202205233);
        hashCodeBuilder.append(super.hashCode());
        hashCodeBuilder.append(this.rings);
        return hashCodeBuilder.toHashCode();
    }
}
