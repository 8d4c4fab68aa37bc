/*
 * Carries the header and dataset parameters read from one chart source file. These are the datums,
 * the producing agency, the cell name and compilation scale, edition and update identifiers with
 * their dates, two comment strings, and the S-57 lexical levels and intended usage. All fields are
 * public and are assigned without validation. Dates and versions are kept as strings.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 海图源文件头及数据集参数信息
 */
public class ChartCellInformation implements Serializable{
    private static final long serialVersionUID = 6946965894994883859L;

    /**
     * 高程系参考基准信息
     */
    public int verticalDatum;

    /**
     * 测深参考基准信息
     */
    public int soundingDatum;

    /**
     * 机构标识
     */
    public int agencyCode;

    /**
     * 机构名称
     */
    public String agencyName;

    /**
     * 海图编号
     */
    public String cellName;

    /**
     * 编制比例尺分母
     */
    public long compilationScale;

    /**
     * 坐标转换因子，原始坐标值*坐标转换因子=真实坐标值
     */
    public long coordinateFactor;

    /**
     * 版本号
     */
    public String editionVersion;

    /**
     * 更新号
     */
    public String updateVersion;

    /**
     * 发行日期
     */
    public String issueDate;

    /**
     * 修订日期
     */
    public String updateDate;

    /**
     * 数据集解释
     */
    public String dataSetIdentificationComment;

    /**
     * 数据集参数注解(校核参数)
     */
    public String dataSetParameterComment;

    /**
     * ATTF 的词汇级别
     */
    public S57LexicalLevel ATTFLexicalLevel;

    /**
     * NATF 的词汇级别
     */
    public S57LexicalLevel NATFLexicalLevel;

    /**
     * 使用类型
     */
    public S57IntendedUsage intendedUsage;

}
