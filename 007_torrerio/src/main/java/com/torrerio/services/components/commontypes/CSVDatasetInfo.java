/*
 * Describes a CSV dataset shared as a big-data file: coordinate column indexes, separator, header
 * flag, projection code, field definitions and metadata text. Fluent setters return this so values
 * can be chained. implit pulls the parsing settings from a CSVMetaData, and copy goes through the
 * copy constructor. equals and hashCode both cover type, url, name and the seven CSV-specific
 * fields.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * CSV数据集信息类
 */
public class CSVDatasetInfo extends BigDataFileShareDatasetInfo {
    private static final long serialVersionUID = 4337511300178284696L;
    /**
     * x坐标字段索引
     */
    public int xIndex;
    /**
     * y坐标字段索引
     */
    public int yIndex;
    /**
     * 分隔符
     */
    public String separator;
    /**
     * 第一行是否是标题
     */
    public boolean firstRowIsHead;
    /**
     * 投影
     */
    public int prjCoordsys;
    /**
     * 字段信息
     */
    public CSVFieldInfo[] fieldInfo;
    /**
     * 元数据
     */
    public String metaInfo;

    /**
     * 构造函数
     */
    public CSVDatasetInfo() {
        // Fixes the inherited type to CSV. Both indexes start at -1 rather than 0, and the
        // projection code starts at 4326, the same default CSVMetaData uses.
        super(BigDataFileShareDatasetInfoType.CSV);
        this.xIndex = -1;
        this.yIndex = -1;
        this.prjCoordsys = 4326;
    }

    /**
     * 根据{@link CSVDatasetInfo}对象构造
     *
     * @param csvDatasetInfo
     */
    public CSVDatasetInfo(CSVDatasetInfo csvDatasetInfo) {
        // The source must not be null: super receives it and the lines below read its fields
        // directly.
        super(csvDatasetInfo);
        this.xIndex = csvDatasetInfo.xIndex;
        this.yIndex = csvDatasetInfo.yIndex;
        this.separator = csvDatasetInfo.separator;
        // The inherited available flag is also assigned here, after super has run.
        this.available = csvDatasetInfo.available;
        this.firstRowIsHead = csvDatasetInfo.firstRowIsHead;
        this.prjCoordsys = csvDatasetInfo.prjCoordsys;
        // The array reference is shared, so the copy and the source see the same CSVFieldInfo
        // array and elements.
        this.fieldInfo = csvDatasetInfo.fieldInfo;
        this.metaInfo = csvDatasetInfo.metaInfo;
    }

    /**
     * 设置x坐标字段索引
     *
     * @param xIndex
     * @return
     */
    public CSVDatasetInfo xIndex(int xIndex) {
        // Each fluent setter assigns one field and returns this, for example new
        // CSVDatasetInfo().xIndex(0).yIndex(1).separator(",").
        this.xIndex = xIndex;
        return this;
    }

    /**
     * 设置y坐标字段索引
     *
     * @param yIndex
     * @return
     */
    public CSVDatasetInfo yIndex(int yIndex) {
        this.yIndex = yIndex;
        return this;
    }

    /**
     * 设置分隔符
     *
     * @param separator
     * @return
     */
    public CSVDatasetInfo separator(String separator) {
        this.separator = separator;
        return this;
    }

    /**
     * 设置数据集名称
     *
     * @param name
     * @return
     */
    public CSVDatasetInfo name(String name) {
        // name and url are inherited fields. These setters expose them with a CSVDatasetInfo
        // return type so chaining keeps the subtype.
        this.name = name;
        return this;
    }

    /**
     * 设置url
     *
     * @param url
     * @return
     */
    public CSVDatasetInfo url(String url) {
        this.url = url;
        return this;
    }

    /**
     * 设置第一行是否是标题
     *
     * @param firstRowIsHead
     * @return
     */
    public CSVDatasetInfo firstRowIsHead(boolean firstRowIsHead) {
        this.firstRowIsHead = firstRowIsHead;
        return this;
    }

    /**
     * 设置投影
     *
     * @param prjCoordsys
     * @return
     */
    public CSVDatasetInfo prjCoordsys(int prjCoordsys) {
        this.prjCoordsys = prjCoordsys;
        return this;
    }

    /**
     * 设置csv字段信息
     *
     * @param fieldInfo
     * @return
     */
    public CSVDatasetInfo field(CSVFieldInfo[] fieldInfo) {
        this.fieldInfo = fieldInfo;
        return this;
    }

    /**
     * 设置元数据信息
     *
     * @param metaInfo
     * @return
     */
    public CSVDatasetInfo metaInfo(String metaInfo) {
        this.metaInfo = metaInfo;
        return this;
    }


    @Override
    public int hashCode() {
        // Mixes url, name and the CSV fields with the odd seed pair 120000025/120000027. fieldInfo
        // is hashed element by element because HashCodeBuilder walks arrays, which matches the
        // array comparison in equals.
        HashCodeBuilder builder = new HashCodeBuilder(120000025, 120000027)
                .append(url)
                .append(this.xIndex)
                .append(this.yIndex)
                .append(this.name)
                .append(this.separator)
                .append(this.firstRowIsHead)
                .append(this.prjCoordsys)
                .append(this.fieldInfo)
                .append(this.metaInfo);
        // The type is added only when non-null, so a null type contributes nothing instead of a
        // null marker.
        if (getType() != null) {
            builder.append(getType());
        }
        return builder.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof CSVDatasetInfo)) {
            return false;
        }

        CSVDatasetInfo right = (CSVDatasetInfo) obj;

        // Equality covers type, url, name and the seven CSV fields, comparing fieldInfo element by
        // element. The available flag is not part of it.
        EqualsBuilder builder = new EqualsBuilder()
                .append(getType(), right.getType())
                .append(url, right.url)
                .append(xIndex, right.xIndex)
                .append(yIndex, right.yIndex)
                .append(name, right.name)
                .append(separator, right.separator)
                .append(prjCoordsys, right.prjCoordsys)
                .append(fieldInfo, right.fieldInfo)
                .append(firstRowIsHead, right.firstRowIsHead)
                .append(metaInfo, right.metaInfo);
        return builder.isEquals();
    }

    @Override
    public CSVDatasetInfo copy() {
        // Returns the subtype, so callers of copy on a CSVDatasetInfo need no cast.
        return new CSVDatasetInfo(this);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("(");
        sb.append("url=");
        // ArrayUtils.toString prints null as "{}" and any other value through its toString. A
        // missing url or name therefore appears as {}.
        sb.append(ArrayUtils.toString(url));
        sb.append(",name=");
        sb.append(ArrayUtils.toString(name));
        sb.append(",xIndex=");
        sb.append(ArrayUtils.toString(xIndex));
        sb.append(",yIndex=");
        sb.append(ArrayUtils.toString(yIndex));
        sb.append(",separator=");
        sb.append(ArrayUtils.toString(separator));
        sb.append(",prjCoordsys=");
        sb.append(ArrayUtils.toString(prjCoordsys));
        sb.append(",fieldInfo=");
        sb.append(ArrayUtils.toString(fieldInfo));
        sb.append(",metaInfo=");
        sb.append(ArrayUtils.toString(metaInfo));
        sb.append(")");
        return sb.toString();
    }


    /**
     * Copies separator, both indexes, the header flag and the projection from data. name, url,
     * fieldInfo and metaInfo are left as they were, and data must not be null.
     */
    public void implit(CSVMetaData data) {
        this.separator = data.separator;
        this.xIndex = data.xIndex;
        this.yIndex = data.yIndex;
        this.firstRowIsHead = data.firstRowIsHead;
        this.prjCoordsys = data.prjCoordsys;
    }
}
