package com.torrerio.server.config;

public class AccountInfoRuleStringMatchExpressionSetting extends AccountInfoRuleSetting {
    /**
     * Fixed by the initializer. Keep it matching the expression field's type.
     */
    public MethodType type = MethodType.STRINGMATCH;
    public StringMatchExpression expression;

}
