/*
 * The pattern syntaxes StringMatchFilter can apply, with localized titles loaded from
 * CoreProperties. REGULAR_EXPRESSION is the filter's default.
 */
package com.torrerio.sps.core.filters;

import com.torrerio.sps.core.CoreProperties;

public enum StringMatchMode {
    /**
     * 正则表达式匹配
     */
    REGULAR_EXPRESSION(CoreProperties.getString("Title_RegularExpression")),
    /**
     * 通配符匹配
     */
    WILDCARD(CoreProperties.getString("Title_Wildcard"));

    private String title;

    StringMatchMode(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
