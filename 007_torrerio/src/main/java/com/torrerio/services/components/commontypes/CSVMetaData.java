/*
 * Value object for CSV parsing settings: separator, 0-based longitude and latitude column indexes,
 * header flag and projection code. By default there is no header and the projection is 4326. The
 * shorter constructor delegates with firstRowIsHead set to false, and copy rebuilds the object
 * through the full constructor. equals and hashCode cover all five fields.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <p>CSV文件元数据信息描述类</p>
 * <p>用于描述csv数据文件所具备的一些信息，如字段分隔符、坐标字段索引、是否存在标题、数据所属的投影等信息。</p>
 */
public class CSVMetaData implements Serializable {
    private static final long serialVersionUID = 8625321611559193174L;
    /**
     * 字段分隔符
     */
    public String separator;
    /**
     * 经度字段索引,是itemIndex的同义词
     * <p>注：字段索引以0开始</p>
     */
    public int xIndex;
    /**
     * 纬度字段索引,是recordIndex的同义词
     * <p>注：字段索引以0开始</p>
     */
    public int yIndex;
    /**
     * 是否存在字段标题. firstRowNames, firstRowTitles 的同义词
     */
    public boolean firstRowIsHead = false;
    /**
     * CSV文件的投影信息
     */
    public int prjCoordsys = 4326;

    /**
     * 构造函数
     */
    public CSVMetaData() {
    }

    /**
     * 构造函数
     *
     * @param separator   分隔符，不可以为空
     * @param xIndex      经度字段索引,是itemIndex的同义词
     * @param yIndex      纬度字段索引,是recordIndex的同义词
     * @param prjCoordsys 采用PrjCoordSysType的定义
     */
    public CSVMetaData(String separator, int xIndex, int yIndex, int prjCoordsys) {
        // 先调用全参数的
        this(separator, xIndex, yIndex, false, prjCoordsys);
    }

    /**
     * 构造函数
     *
     * @param separator      分隔符，不可以为空
     * @param xIndex         经度字段索引,是itemIndex的同义词
     * @param yIndex         纬度字段索引,是recordIndex的同义词
     * @param firstRowIsHead 是否存在字段标题. firstRowNames, firstRowTitles 的同义词
     * @param prjCoordsys    采用PrjCoordSysType的定义
     */
    public CSVMetaData(String separator, int xIndex, int yIndex, boolean firstRowIsHead, int prjCoordsys) {
        // Stores each argument as given, with no check on the values.
        this.separator = separator;
        this.xIndex = xIndex;
        this.yIndex = yIndex;
        this.firstRowIsHead = firstRowIsHead;
        this.prjCoordsys = prjCoordsys;
    }

    /**
     * All fields are a string or primitives, so the new instance shares no mutable state with this
     * one.
     */
    public CSVMetaData copy() {
        return new CSVMetaData(separator, xIndex, yIndex, firstRowIsHead, prjCoordsys);
    }

    @Override
    public boolean equals(Object obj) {
        // Identity returns true at once; otherwise preEqual and equalTo must both hold.
        return obj == this
                || preEqual(obj) && equalTo(obj);
    }

    /**
     * The superclass is Object, so this always returns true and Object.equals is never called.
     */
    private boolean preEqual(Object obj) {
        return CSVMetaData.class.getSuperclass().equals(Object.class)
                || super.equals(obj);
    }

    /**
     * Returns false for null or a foreign type, then compares all five fields, the separator
     * null-safely.
     */
    private boolean equalTo(Object objToEqual) {
        CSVMetaData other = null;
        if (!(objToEqual instanceof CSVMetaData)) {
            return false;
        }
        other = (CSVMetaData) objToEqual;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.separator, other.separator);
        builder.append(this.xIndex, other.xIndex);
        builder.append(this.yIndex, other.yIndex);
        builder.append(this.firstRowIsHead, other.firstRowIsHead);
        builder.append(this.prjCoordsys, other.prjCoordsys);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields as equalTo, seeded with the odd pair 201317/201319.
        HashCodeBuilder builder = new HashCodeBuilder(201317, 201319);
        builder.append(this.separator);
        builder.append(this.xIndex);
        builder.append(this.yIndex);
        builder.append(this.firstRowIsHead);
        builder.append(this.prjCoordsys);
        return builder.toHashCode();
    }
}
