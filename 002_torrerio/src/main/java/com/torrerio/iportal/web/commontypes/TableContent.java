package com.torrerio.iportal.web.commontypes;

import java.util.List;

/**
 * Table rows as a raw list, plus the column titles.
 */
public class TableContent {

    /**
     * 表内容的行记录
     */
    public List rows;

    /**
     * 表内容的列标题
     */
    public List<String> colTitles;
}
