/*
 * Rejects a string that contains the configured text or its reverse. The placeholder "${username}"
 * stands for the username entry in extraparams.
 */
package com.torrerio.services.security;

import com.torrerio.server.config.AccountInfoRuleStringMatchExpressionSetting;

import java.util.HashMap;

public class NotContainsExtraParamsAndReverseRuleCheckerProvider
        extends StringMatchRuleBaseCheckerProvider {

    public NotContainsExtraParamsAndReverseRuleCheckerProvider(AccountInfoRuleStringMatchExpressionSetting expressionSetting) {
        super(expressionSetting);
    }

    @Override
    public void check(String toCheckString, HashMap<String, String> extraparams, String lang) {
        // contrastObject is a shared field that each call overwrites. Example: with username
        // "alice", "xecila1" fails because it contains the reverse, "ecila".
        if (paramContent.equals("${username}")) {
            contrastObject = extraparams.get("username");
        } else {
            contrastObject = paramContent;
        }

        String reverseStr = new StringBuffer(contrastObject).reverse().toString();
        if (toCheckString.indexOf(contrastObject) != -1 || toCheckString.indexOf(reverseStr) != -1) {
            throwError(lang);
        }
    }

}
