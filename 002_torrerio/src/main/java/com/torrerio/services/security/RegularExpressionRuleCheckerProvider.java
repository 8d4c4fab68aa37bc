/*
 * Account-info rule checker built from a regular-expression setting. The pattern is compiled once
 * in the constructor and then used by every check call.
 */
package com.torrerio.services.security;

import com.torrerio.server.config.AccountInfoRuleRegularExpressionSetting;
import com.torrerio.services.rest.HttpException;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Rejects a string that does not match the rule's regular expression, with the rule's Chinese or
 * English message as HTTP 400.
 */
public class RegularExpressionRuleCheckerProvider implements RuleBaseCheckerProvider {
    private final String zhErrMsg;
    private final String enErrMsg;
    private final Pattern pattern;

    public RegularExpressionRuleCheckerProvider(AccountInfoRuleRegularExpressionSetting setting) {
        this.zhErrMsg = setting.zhErrMsg;
        this.enErrMsg = setting.enErrMsg;
        // An invalid expression throws PatternSyntaxException here, at construction, rather than
        // during a check.
        this.pattern = Pattern.compile(setting.expression);
    }

    @Override
    public void check(String toCheckString, HashMap<String, String> extraparams, String lang) {
        // matches() needs the whole string to match, so "[a-z]+" rejects "abc1"; null is always
        // rejected.
        if (toCheckString == null || !pattern.matcher(toCheckString).matches()) {
            // Any language containing "zh", such as "zh-CN", gets the Chinese message; null and
            // all other languages get English.
            throw new HttpException(400, lang != null && lang.contains("zh") ? zhErrMsg : enErrMsg);
        }
    }
}
