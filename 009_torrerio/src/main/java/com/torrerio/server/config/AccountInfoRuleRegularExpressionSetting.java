package com.torrerio.server.config;

public class AccountInfoRuleRegularExpressionSetting extends AccountInfoRuleSetting {
    /**
     * Fixed by the initializer. A plain string holds the pattern.
     */
    public MethodType type = MethodType.REGULAREXPRESSION;
    public String expression;
}
