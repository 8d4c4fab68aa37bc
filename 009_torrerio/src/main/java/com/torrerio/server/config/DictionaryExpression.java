package com.torrerio.server.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Dictionary strings with a condition and its type. The list starts empty, not null.
 */
public class DictionaryExpression {

    public List<String> dictionary = new ArrayList<>();
    public ConditionType conditionType;
    public String condition;
}
