/*
 * The ways a left and a right filter result can be combined: any match, all match, or none match.
 * Each constant's title is read from CoreProperties when the enum class is initialized.
 */
package com.torrerio.sps.core.filters;

import com.torrerio.sps.core.CoreProperties;

public enum ConditionMatchRule {
    /**
     * 匹配左侧过滤器以及右侧过滤器其中任一项
     */
    ANY_MATCH(CoreProperties.getString("Title_Any_Match")),
    /**
     * 匹配左侧过滤器以及右侧过滤器多项同时匹配
     */
    ALL_MATCH(CoreProperties.getString("Title_All_Match")),
    /**
     * 匹配左侧过滤器以及右侧过滤器任一项都不匹配
     */
    NONE_MATCH(CoreProperties.getString("Title_None_Match"));

    private String title;

    ConditionMatchRule(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }
}
