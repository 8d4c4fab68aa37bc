/*
 * Base parameter that holds the raster function type. The copy constructor first passes its
 * argument to CommonUtil.checkArgument and then copies only type.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 栅格函数参数基类
 */
public class RasterFunctionParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 栅格函数类型
     */
    public RasterFunctionType type;

    public RasterFunctionParameter() {
        super();
    }

    public RasterFunctionParameter(RasterFunctionParameter parameter) {
        CommonUtil.checkArgument(parameter, "parameter");
        this.type = parameter.type;
    }
}
