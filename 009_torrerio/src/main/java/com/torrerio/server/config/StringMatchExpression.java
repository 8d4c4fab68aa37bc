/*
 * A plain holder for a condition type, condition string and parameter content.
 */
package com.torrerio.server.config;

public class StringMatchExpression {
    public ConditionType conditionType;
    public String condition;
    public String paramContent;
}
