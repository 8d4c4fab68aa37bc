/*
 * Request parameters for a loft, in which a cross-section region is swept along a 3D line path at
 * a chamfer detail level. lonlat is a boxed Boolean, so it is null rather than false when not
 * given.
 */
package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.GeoLine3D;
import com.torrerio.services.components.commontypes.Geometry;

import java.io.Serializable;

/**
 * 放样面方法参数类
 */
public class GeometryLoftPostParameter implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * 用于表示放样面横截面的面对象
     */
    public Geometry loftRegion;
    /**
     * 几何面放样生成的三维曲线:表示的是放样面的路径。
     */
    public GeoLine3D loftLine;
    /**
     * 是否进行数据的转换
     */
    public Boolean lonlat;
    /**
     * 放样模型，增加细节的程度。
     */
    public int chamfer;

}
