/*
 * Defines one CSV column as a name and a CSVFieldType, set through a constructor or through
 * chained setters.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.ArrayUtils;

public class CSVFieldInfo implements Serializable {
    private static final long serialVersionUID = 1386533027637404558L;
    /**
     * 字段类型
     */
    public CSVFieldType type;
    /**
     * 字段名称
     */
    public String name;

    /**
     * 构造函数
     */
    public CSVFieldInfo() {
    }

    /**
     * 设置字段名称
     *
     * @param name 字段名称
     * @return
     */
    public CSVFieldInfo name(String name) {
        // Both setters assign one field and return this, for example new
        // CSVFieldInfo().name("id").type(t).
        this.name = name;
        return this;
    }

    /**
     * 设置字段类型
     *
     * @param type 字段类型
     * @return
     */
    public CSVFieldInfo type(CSVFieldType type) {
        this.type = type;
        return this;
    }

    /**
     * 构造函数
     *
     * @param name 字段名称
     * @param type 字段类型
     */
    public CSVFieldInfo(String name, CSVFieldType type) {
        this.name = name;
        this.type = type;
    }

    @Override
    public String toString() {
        // ArrayUtils.toString renders a null name or type as {}, so an empty definition prints as
        // (name={},type={}).
        StringBuffer sb = new StringBuffer();
        sb.append("(");
        sb.append("name=");
        sb.append(ArrayUtils.toString(name));
        sb.append(",type=");
        sb.append(ArrayUtils.toString(type));
        sb.append(")");
        return sb.toString();
    }
}
