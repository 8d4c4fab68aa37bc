/*
 * Metadata for a GPA data item: geometry field name, data type defaulting to UNKNOWN, and file
 * name.
 */
package com.torrerio.iportal.gpa.commontypes;

import com.torrerio.iportal.web.commontypes.DataItem;

/**
 * GPA 数据元信息
 * 例如几何字段名等
 */
public class GPADataMetaInfo {
    /**
     * 地理数据几何字段的字段名
     */
    public String geometryFieldName;

    /**
     * Iportal 数据类型，默认未知数据
     */
    public DataItem.DataItemType type = DataItem.DataItemType.UNKNOWN;

    public String fileName; //数据文件的文件名
}
