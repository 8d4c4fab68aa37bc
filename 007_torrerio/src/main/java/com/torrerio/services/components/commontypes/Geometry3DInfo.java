/*
 * Holds a surface area and a volume as plain doubles. The copy constructor rejects null and copies
 * both values, and equals and hashCode compare exactly these two numbers.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 三维几何信息，包括几何对象的表面积和体积，作为几何分析的结果返回给用户。
 * 
 */
public class Geometry3DInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private static final ResourceManager resource = ResourceManager.getCommontypesResource();
    
    /**
     * 几何对象的表面积
     * 
     */
    public double surfaceArea;

    /**
     * 几何对象的体积
     * 
     */
    public double volume;

    /**
     * 构造函数
     */
    public Geometry3DInfo()
    {
        super();
    }

    /**
     * 构造函数
     * 
     * @param geometry3DInfo 三维几何信息对象
     */
    public Geometry3DInfo(Geometry3DInfo geometry3DInfo)
    {
        // This is checked before any field is read, so a null source gives
        // IllegalArgumentException with a localized message.
        if (geometry3DInfo == null) {
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null", Geometry3DInfo.class.getName()));
        }
        this.volume = geometry3DInfo.volume;
        this.surfaceArea = geometry3DInfo.surfaceArea;        
    }

    @Override
	public boolean equals(Object other) {
        // && binds before ||, so the same reference returns true at once; otherwise preEqual and
        // equalTo must both hold.
        return (other == this || this.preEqual(other) && this.equalTo(other));
	}


    @Override
	public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1409, 1411);
        hashCodeBuilder.append(this.surfaceArea);
        hashCodeBuilder.append(this.volume);
        return hashCodeBuilder.toHashCode();		
	}

    private boolean preEqual(Object obj) {
        // The superclass is Object, so this is always true and Object.equals, an identity test, is
        // never reached; equality rests on equalTo alone.
        return (Geometry3DInfo.class.getSuperclass().equals(Object.class) || (super
                .equals(obj)));
    }
    
    private boolean equalTo(Object objToEqual) {
        Geometry3DInfo rhs = null;
        if (objToEqual instanceof Geometry3DInfo) {
            rhs = (Geometry3DInfo) objToEqual;
        } else {
            return false;
        }
        /*
         * The superClass has already been tested for equality.
         */
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        // EqualsBuilder compares doubles by bit pattern, so NaN equals NaN while 0.0 and -0.0
        // differ.
        equalsBuilder.append(this.surfaceArea, rhs.surfaceArea);
        equalsBuilder.append(this.volume, rhs.volume);
        return equalsBuilder.isEquals();
    }    

}
