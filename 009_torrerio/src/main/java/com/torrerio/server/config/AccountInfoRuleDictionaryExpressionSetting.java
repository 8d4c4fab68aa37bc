package com.torrerio.server.config;

public class AccountInfoRuleDictionaryExpressionSetting extends AccountInfoRuleSetting {
    /**
     * Fixed by the initializer. Keep it matching the expression field's type.
     */
    public MethodType type = MethodType.DICTIONARY;
    public DictionaryExpression expression;
}
