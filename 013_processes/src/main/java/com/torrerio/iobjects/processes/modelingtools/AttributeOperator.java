/*
 * Comparison operators for attribute filters; each pairs SQL operator text with a resource key for
 * its displayed name.
 */
package com.torrerio.iobjects.processes.modelingtools;

import com.torrerio.iobjects.processes.utils.ProcessesProperties;

/**
 * 属性过滤的比较运算符，value 为写入 SQL 条件的运算符文本。
 */
public enum AttributeOperator {
    EQUAL("=", "String_Operator_Equal"),
    NOT_EQUAL("<>", "String_Operator_NotEqual"),
    GREATER(">", "String_Operator_Greater"),
    GREATER_OR_EQUAL(">=", "String_Operator_GreaterOrEqual"),
    LESS("<", "String_Operator_Less"),
    LESS_OR_EQUAL("<=", "String_Operator_LessOrEqual"),
    LIKE("like", "String_Operator_Like"),
    /**
     * These two are unary in SQL, so no value follows them in the condition.
     */
    IS_NULL("is null", "String_Operator_IsNull"),
    IS_NOT_NULL("is not null", "String_Operator_IsNotNull");

    private final String value;
    private final String titleKey;

    AttributeOperator(String value, String titleKey) {
        this.value = value;
        this.titleKey = titleKey;
    }

    public String getValue() {
        return value;
    }

    /**
     * The title is looked up on every call, so it reflects whatever ProcessesProperties returns at
     * that moment.
     */
    public String getTitle() {
        return ProcessesProperties.getString(titleKey);
    }
}
