/*
 * Serializable request body for clipping filtered dataset records with one or more regions. The
 * clip side and the constraint are strings that default to KEEPINSIDE and SOFTCONSTRAINT, the
 * values listed in their field comments, and this class does not check them.
 */
package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.DataReturnOption;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.QueryParameter;

import java.io.Serializable;

public class DatasetClipPostParameter implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 查询过滤参数对象
     */
    public QueryParameter filterQueryParameter;
    /**
     * 查询结果返回字段数组
     */
    public String[] datasetFields;
    /**
     * 裁剪区域
     */
    public Geometry[] clipRegions;
    /**
     * 裁剪类型
     *
     * KEEPINSIDE：依据区域内部进行裁剪
     * KEEPOUTSIDE：依据区域外部进行裁剪
     */
    public String clipType = "KEEPINSIDE";		// KEEPINSIDE,KEEPOUTSIDE
    /**
     * 约束类型
     *
     * SOFTCONSTRAINT：软约束裁剪
     * HARDCONSTRAINT：硬约束裁剪
     */
    public String constraintType = "SOFTCONSTRAINT";
    /**
     * 数据存储选项
     */
    public DataReturnOption dataReturnOption;
}
