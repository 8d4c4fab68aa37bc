/*
 * Serializable request body for extracting project borders from a dataset: a query filter, the
 * fields to return, the extraction mode as a string defaulting to PROJECTBORDER, a data return
 * option and a streaming flag that is false unless set.
 */
package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.DataReturnOption;
import com.torrerio.services.components.commontypes.QueryParameter;

import java.io.Serializable;

/**
 * 数据集项目边界提取参数
 */
public class DatasetBorderPostParameter implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 查询过滤参数对象
     * @see QueryParameter
     */
    public QueryParameter filterQueryParameter;
    /**
     * 查询返回字段数组
     */
    public String[] datasetFields;
    /**
     * 项目边界提取模式
     * PROJECTBORDER：提取多个项目的边界数据
     */
    public String borderType = "PROJECTBORDER";
    /**
     * 数据存储选项
     * 表示查询结果存储时的数据地址，数据编码方式等。
     */
    public DataReturnOption dataReturnOption;
    /**
     * 是否以流的形式返回结果。
     * default:false
     */
    public boolean returnStream;
}
