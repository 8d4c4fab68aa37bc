/*
 * Groups several geometries into one compound value tagged with the GEOCOMPOUND type. equals
 * requires the inherited Geometry check to pass and then compares the parts arrays element by
 * element. hashCode uses the id, the parts and the type name.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 集合几何体类
 *<br/>
 */
public class GeometryCompound extends Geometry
{
    private static final long serialVersionUID = 5571238749058180522L;

    /**
     * 各组分几何体
     */
    public Geometry[] geoParts;

    public GeometryCompound()
    {
        super();
        type = GeometryType.GEOCOMPOUND;
    }

    /**
     * 
     * @param geoParts 几何数组
     */
    public GeometryCompound(Geometry[] geoParts)
    {
        this();
        // clone copies the array but not the geometries in it, so the elements are shared with the
        // caller's array; a null argument keeps geoParts null.
        this.geoParts = geoParts == null ? null : geoParts.clone();
    }


    @Override
    public boolean equals(Object obj)
    {
        // The inherited Geometry check runs before the type check, so a non-compound object is
        // rejected by whichever check fails first.
        if (!super.equals(obj)) {
            return false;
        }        
        if (!(obj instanceof GeometryCompound)) {
            return false;
        }
        GeometryCompound rhs = (GeometryCompound)obj;
        return new EqualsBuilder().append(this.geoParts, rhs.geoParts).isEquals();
    }

    @Override
    public int hashCode()
    {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(19, 21);

        // This hashes the id, the parts array element by element, and the type name when a type is
        // set, rather than the full inherited hash.
        hashCodeBuilder.append(this.id)
                       .append(this.geoParts);
        
        if(this.type != null){
            hashCodeBuilder.append(this.type.name());
        }
        
        return hashCodeBuilder.toHashCode();
    }

}
