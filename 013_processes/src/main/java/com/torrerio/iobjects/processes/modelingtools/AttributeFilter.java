/*
 * Holds one attribute test for feature iteration: a field name, an operator and the value as raw
 * text. FeatureIterator turns each filter into a clause. It skips filters with a null operator or
 * an empty field name, and it ignores the value for IS_NULL and IS_NOT_NULL.
 */
package com.torrerio.iobjects.processes.modelingtools;

/**
 * 遍历数据集-属性的操作过滤
 */
public class AttributeFilter {
    private AttributeOperator operator;
    /**
     * Raw text; quoting and date wrapping are added later, according to the field type.
     */
    private String value;
    private String fieldName;

    public AttributeFilter() {

    }

    public AttributeFilter(String fieldName, String value, AttributeOperator operator) {
        this.fieldName = fieldName;
        this.value = value;
        this.operator = operator;
    }

    public AttributeOperator getOperator() {
        return operator;
    }

    public void setOperator(AttributeOperator operator) {
        this.operator = operator;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }


    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }
}
