/*
 * Holds one string-match rule for account info, copied from an
 * AccountInfoRuleStringMatchExpressionSetting: error messages in two languages plus the
 * expression's condition type, condition and parameter content, kept in protected fields for
 * subclasses.
 */
package com.torrerio.services.security;

import com.torrerio.server.config.AccountInfoRuleStringMatchExpressionSetting;
import com.torrerio.server.config.ConditionType;
import com.torrerio.services.rest.HttpException;

import java.util.HashMap;

public class StringMatchRuleBaseCheckerProvider implements RuleBaseCheckerProvider {
    protected String zhErrMsg;
    protected String enErrMsg;
    protected String contrastObject;
    protected ConditionType conditionType;
    protected String condition;
    protected String paramContent;

    public StringMatchRuleBaseCheckerProvider(AccountInfoRuleStringMatchExpressionSetting setting) {
        this.zhErrMsg = setting.zhErrMsg;
        this.enErrMsg = setting.enErrMsg;
        this.conditionType = setting.expression.conditionType;
        this.condition = setting.expression.condition;
        this.paramContent = setting.expression.paramContent;
    }

    @Override
    public void check(String toCheckString, HashMap<String,String> extraparams,String lang) {
    
        throw new IllegalArgumentException(zhErrMsg);
    }


    /**
     * Picks the message by language: any lang containing "zh", such as "zh-CN", gets the Chinese
     * text and others the English one, both as HTTP 400. A null lang raises NullPointerException.
     */
    protected void throwError(String lang) {
        if(lang.contains("zh")){
            throw new HttpException(400,this.zhErrMsg);
        }else{
         throw new HttpException(400,this.enErrMsg);
        }
    }
}
