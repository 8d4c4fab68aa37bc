/*
 * One piece of content from a file, with the file's name and data type.
 */
package com.torrerio.iportal.web.commontypes;

public class DataContentInfo {
    public String fileName;
    public DataItem.DataItemType type;
    public Object content;
    /**
     * 数据所在行号
     */
    public Integer lineNumber;
}
