/*
 * Groups a list of Geometry curves into one compound curve; the default constructor sets the
 * compound curve type and starts with an empty list. Equality and hashing combine the base
 * Geometry values with the curve list, which List.equals compares element by element in order.
 */
package com.torrerio.services.components.commontypes;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/** 
* @Description:曲线集合。目前里面所包含曲线，只能是{@link com.torrerio.services.components.commontypes.GeoLine,com.torrerio.services.components.commontypes.GeoArcCurve}
* 而且首尾之间的点必须相连的。
*/
public class GeoCompoundCurve extends Geometry {

	private static final long serialVersionUID = 1L;

	 /** 
	 *
	 * 构造曲线集合。  
	 *   
	 */

	public GeoCompoundCurve(){
		type = GeometryType.GEOCOMPOUNDCURVE;
		curves = new ArrayList<>();
	}
	
	/** 
	*
	* 拷贝构造函数。  
	*   
	 * @param obj 被拷贝的曲线集合
	 */
	public GeoCompoundCurve(GeoCompoundCurve obj) {
		super(obj);
		// Assigns the same list object, so curves added or removed through either instance show up
		// in both.
		this.curves=obj.curves;
	}
	
	public List<Geometry> curves;


	@Override
    public boolean equals(Object objToEqual) {
        // A null argument fails this instanceof test, so the method returns false.
        if (!(objToEqual instanceof GeoCompoundCurve)) {
            return false;
        }

        GeoCompoundCurve compoundCurve = (GeoCompoundCurve) objToEqual;
        EqualsBuilder equalsBuilder = new EqualsBuilder();

        equalsBuilder.appendSuper(super.equals(compoundCurve));
        equalsBuilder.append(this.curves, compoundCurve.curves);
      
        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(202205235, 202205237);
        hashCodeBuilder.append(super.hashCode());
        hashCodeBuilder.append(this.curves);
        return hashCodeBuilder.toHashCode();
    }
}
