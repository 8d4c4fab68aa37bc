/*
 * Parameters for an NDVI raster function: the band index holding red, the one holding near
 * infrared, and the color ramp string for the output. equals first runs preEqual, which may defer
 * to the parent's equals, and then compares the three NDVI fields. hashCode hashes those fields
 * plus the inherited type.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 归一化植被指数NDVI运算参数，要求输入影像具有红波段与近红外波段。
 */

public class NDVIParameter extends RasterFunctionParameter {
    
    /**
    * 红波段索引
    */
    public int redIndex = 0;
    
    /**
    * 近红外波段索引
    */
    public int nirIndex = 1;
    
    /**
    * 表示输出图像的颜色色带。此参数的格式为"value1:color(RGBA)1;value2: color(RGBA)2;...;valueN:color(RGBA)N"，为了以色带显示，请确保至少有两个数值项并且按照升序排列。
    */
    public String colorMap = "0:ffffe5ff;0.1:f7fcb9ff;0.2:d9f0a3ff;0.3:addd8eff;0.4:78c679ff;0.5:41ab5dff;0.6:238443ff;0.7:006837ff;1:004529ff";
    
    /**
     * The field initializers have already set red to band 0, near infrared to band 1 and the
     * default color ramp before this body runs.
     */
    public NDVIParameter(){
	super();
    }
    
    public NDVIParameter(NDVIParameter ndviParameter){
	super(ndviParameter);
	this.redIndex = ndviParameter.redIndex;
	this.nirIndex = ndviParameter.nirIndex;
	this.colorMap = ndviParameter.colorMap;
    }
    
    @Override
    public boolean equals(Object obj) {
        return obj == this ||
                (preEqual(obj) && equalTo(obj));

    }

    private boolean preEqual(Object obj) {
        // When ImageParameter extends Object directly, the parent check is skipped and only the
        // NDVI fields decide; otherwise the parent's equals must also hold.
        if (ImageParameter.class.getSuperclass().equals(Object.class)) {
            return true;
        } else {
            return super.equals(obj);
        }
    }

    private boolean equalTo(Object objToEqual) {
        // This check also rejects null.
        if (!(objToEqual instanceof NDVIParameter)) {
            return false;
        }
        NDVIParameter rhs = (NDVIParameter) objToEqual;

        EqualsBuilder builder = new EqualsBuilder();
        builder = builder.append(redIndex, rhs.redIndex);
        builder = builder.append(nirIndex, rhs.nirIndex);
        builder = builder.append(colorMap, rhs.colorMap);

        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(1245,1247);
        builder.append(redIndex);
        builder.append(nirIndex);
        builder.append(colorMap);
        if (type != null) {
            builder.append(type.name());
        }
        return builder.toHashCode();
    }
}
