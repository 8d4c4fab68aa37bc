/*
 * A RuleBaseCheckerProvider built from a dictionary-expression setting. It keeps the dictionary,
 * condition type, condition string and the Chinese and English error messages, and parses a
 * numeric limit from the condition. throwError picks the error message by language.
 */
package com.torrerio.services.security;

import com.torrerio.server.config.AccountInfoRuleDictionaryExpressionSetting;
import com.torrerio.server.config.ConditionType;
import com.torrerio.services.rest.HttpException;

import java.util.HashMap;
import java.util.List;

public class DictionaryRuleBaseCheckerProvider implements RuleBaseCheckerProvider{
  protected List<String> dictionary;
  protected ConditionType conditionType;
  protected String condition;
  protected String zhErrMsg;
  protected String enErrMsg;
  protected int limitNum;

  public DictionaryRuleBaseCheckerProvider(AccountInfoRuleDictionaryExpressionSetting accountInfoRuleDictionaryExpressionSetting){
    dictionary = accountInfoRuleDictionaryExpressionSetting.expression.dictionary;
    conditionType = accountInfoRuleDictionaryExpressionSetting.expression.conditionType;
    condition = accountInfoRuleDictionaryExpressionSetting.expression.condition;
    zhErrMsg = accountInfoRuleDictionaryExpressionSetting.zhErrMsg;
    enErrMsg = accountInfoRuleDictionaryExpressionSetting.enErrMsg;
    // Parses the text after the first comma: "x,8" gives 8. With no comma, indexOf returns -1 and
    // the whole string is parsed, so "6" gives 6. Non-numeric text throws NumberFormatException.
    limitNum = Integer.parseInt(condition.substring(condition.indexOf(',')+1));
  }

  @Override public void check(String toCheckString, HashMap<String, String> extraparams, String lang) {
    // Throws for every input with the Chinese message, whatever the language.
    throw new IllegalArgumentException(zhErrMsg);
  }

  public ConditionType getConditionType() {
    return conditionType;
  }

  protected void throwError(String lang){
    // lang must be non-null. Any value containing "zh", such as "zh-CN", selects the Chinese
    // message; all others select English. Both are sent as HTTP 400.
    if (lang.contains("zh")){
      throw new HttpException(400, zhErrMsg);
    }else{
      throw new HttpException(400, enErrMsg);
    }
  }
}
