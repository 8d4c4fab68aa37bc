/*
 * Serializable request body for a 3D buffer on filtered dataset records. The shape settings are
 * plain strings with defaults, REGION for resultType and ROUND for joinType, and this class does
 * not check other values; lonlat and returnStream start false and distance starts at 0.
 */
package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.DataReturnOption;
import com.torrerio.services.components.commontypes.QueryParameter;

import java.io.Serializable;

public class DatasetBuffer3DPostParameter implements Serializable {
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
     * 地理坐标系
     *   <ul>
     *         <li><code>true</code> 表示地理坐标系</li>
     *         <li><code>false</code> 表示投影坐标系</li>
     *       </ul>
     */
    public boolean lonlat;
    /**
     * 缓冲距离
     */
    public double distance;
    /**
     * 缓冲区类型
     *
     * REGION：缓冲区为面类型
     * LINE：缓冲区为线类型
     */
    public String resultType = "REGION";
    /**
     * 对象边界处缓冲区形状
     *
     * ROUND,FLAT
     */
    public String joinType = "ROUND";
    /**
     * 数据存储选项
     */
    public DataReturnOption dataReturnOption;
    /**
     * 是否以流的形式返回结果
     * default:false
     */
    public boolean returnStream;
}
