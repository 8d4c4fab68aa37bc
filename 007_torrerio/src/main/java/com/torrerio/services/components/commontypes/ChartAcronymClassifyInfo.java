/*
 * Groups chart acronyms under a named main category with an alias. Each ChartAcronymInfo entry
 * pairs one acronym with its dataset types.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;
import java.util.List;

/**
 * 海图缩略名主分类信息
 */
public class ChartAcronymClassifyInfo implements Serializable {
    private static final long serialVersionUID = 4149395356737905636L;

    /**
     * 主分类名
     */
    public String name;

    /**
     * 主分类别名
     */
    public String aliasName;

    /**
     * 主分类下的缩略名及其数据集类型列表，该主分类聚合的所有缩略名下的数据集类型不一定全包含
     */
    public List<ChartAcronymInfo> chartAcronymInfos;

}
