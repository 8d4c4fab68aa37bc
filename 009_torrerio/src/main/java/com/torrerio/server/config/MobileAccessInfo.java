/*
 * Serializable bean for mobile access control with four private fields reached only through
 * getters and setters. The setters store values as given with no checks or derived state; both
 * booleans start false and both rules start null, so an unset object reads as not enabled with no
 * rules.
 */
package com.torrerio.server.config;

import java.io.Serializable;

/**
 * 移动端访问控制：是否启用，允许和拒绝的规则，以及允许规则是否生效。
 */
public class MobileAccessInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private boolean enable;
    private String allowRule;
    private String denyRule;
    private boolean allowRuleAvailable;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public String getAllowRule() {
        return allowRule;
    }

    public void setAllowRule(String allowRule) {
        this.allowRule = allowRule;
    }

    public String getDenyRule() {
        return denyRule;
    }

    public void setDenyRule(String denyRule) {
        this.denyRule = denyRule;
    }

    public boolean isAllowRuleAvailable() {
        return allowRuleAvailable;
    }

    public void setAllowRuleAvailable(boolean allowRuleAvailable) {
        this.allowRuleAvailable = allowRuleAvailable;
    }
}
