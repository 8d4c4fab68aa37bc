/*
 * Builds ordered lists of rule checkers for user names, passwords, user groups and role names from
 * configured rule settings, then runs each input through its list. The constructor first appends
 * two default rules to the user name, user group and role name lists: a forbidden-character
 * dictionary rule and a 255-character regular expression. It skips either default when an
 * equivalent rule is already configured, and password rules get no defaults. Each setting is then
 * turned into a checker provider according to its type and condition, and the check methods pass
 * every provider the same result map and language, in list order.
 */
package com.torrerio.services.security;

import com.torrerio.server.config.AccountInfoRuleDictionaryExpressionSetting;
import com.torrerio.server.config.AccountInfoRuleRegularExpressionSetting;
import com.torrerio.server.config.AccountInfoRuleSetting;
import com.torrerio.server.config.AccountInfoRuleStringMatchExpressionSetting;
import com.torrerio.server.config.ConditionType;
import com.torrerio.server.config.DictionaryExpression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class AccountInfoComplianceChecker {
	public List<RuleBaseCheckerProvider> usernameCheckers = new ArrayList<>();
	public List<RuleBaseCheckerProvider> pwdCheckers = new ArrayList<>();
	public List<RuleBaseCheckerProvider> usergroupCheckers = new ArrayList<>();
	public List<RuleBaseCheckerProvider> rolenameCheckers = new ArrayList<>();

	/**
	 * With a non-null map, all four keys must be present, because a missing one makes
	 * addDefaultRule or a for-each loop throw NullPointerException. The defaults are added into
	 * the caller's own lists, so those lists must be mutable and are changed by this constructor.
	 * A null map leaves every checker list empty.
	 */
	public AccountInfoComplianceChecker(Map<String, List<AccountInfoRuleSetting>> rules) {
		if (rules != null) {
			List<AccountInfoRuleSetting> passwordRules = rules.get("passwordRules");
			List<AccountInfoRuleSetting> usernameSettings = rules.get("usernameRules");
			List<AccountInfoRuleSetting> usergroupRules = rules.get("usergroupRules");
			List<AccountInfoRuleSetting> rolenameRules = rules.get("rolenameRules");
			// Defaults are appended after the configured rules, so they run last in each list.
			addDefaultRule(usernameSettings);
			addDefaultRule(usergroupRules);
			addDefaultRule(rolenameRules);
			for (AccountInfoRuleSetting ruleSetting : passwordRules) {
				addRule(ruleSetting, pwdCheckers);
			}
			for (AccountInfoRuleSetting ruleSetting : usernameSettings) {
				addRule(ruleSetting, usernameCheckers);
			}
			for (AccountInfoRuleSetting ruleSetting : usergroupRules) {
				addRule(ruleSetting, usergroupCheckers);
			}
			for (AccountInfoRuleSetting ruleSetting : rolenameRules) {
				addRule(ruleSetting, rolenameCheckers);
			}
		}
	}

	protected void addDefaultRule(List<AccountInfoRuleSetting> usernameSettings) {
		addDefaultUrlRule(usernameSettings);
		addDefaultLengthChecker(usernameSettings);
	}

	protected void addDefaultUrlRule(List<AccountInfoRuleSetting> usernameSettings) {
		// A rule counts as already present only when all three match: the condition type, the
		// exact condition string, and a dictionary containing the same entry the default would
		// add.
		for (AccountInfoRuleSetting ruleSetting : usernameSettings) {
			if (!(ruleSetting instanceof AccountInfoRuleDictionaryExpressionSetting))
			{
				continue ;
			}
			if ((((AccountInfoRuleDictionaryExpressionSetting) ruleSetting).expression.conditionType == ConditionType.NOTCONTAINSCONTINUOUSCHARS)
				&&(org.apache.commons.lang3.StringUtils.equals(
					((AccountInfoRuleDictionaryExpressionSetting) ruleSetting).expression.condition,"notcontainscontinuouschars,1"))
				&&(((AccountInfoRuleDictionaryExpressionSetting) ruleSetting).expression.dictionary.contains(";\\/."))){
				return;
			}
		}
		AccountInfoRuleDictionaryExpressionSetting inputoutSet = new AccountInfoRuleDictionaryExpressionSetting();
		inputoutSet.name = "NotContainsInvalidCharacter";
		inputoutSet.expression = new DictionaryExpression();
		inputoutSet.expression.conditionType = ConditionType.NOTCONTAINSCONTINUOUSCHARS;
		inputoutSet.expression.condition = "notcontainscontinuouschars,1";
		inputoutSet.expression.dictionary = Collections.singletonList(";\\/.");
		inputoutSet.zhErrMsg = "不应包含 ; \\ / .";
		inputoutSet.enErrMsg = "can not contain any of ; \\ / .";
		usernameSettings.add(inputoutSet);
	}

	protected void addDefaultLengthChecker(List<AccountInfoRuleSetting> usernameSettings) {
		for (AccountInfoRuleSetting ruleSetting : usernameSettings) {
			if (!(ruleSetting instanceof AccountInfoRuleRegularExpressionSetting))
			{
				continue ;
			}
			// Matching is by exact expression text, so a different limit such as \S{0,100} does
			// not stop the default from being added.
			if (org.apache.commons.lang3.StringUtils.equals(((AccountInfoRuleRegularExpressionSetting) ruleSetting).expression, "\\S{0,255}"))
			{
				return;
			}
		}
		AccountInfoRuleRegularExpressionSetting setting = new AccountInfoRuleRegularExpressionSetting();
		setting.name = "defaultLengthSetting";
		setting.expression = "\\S{0,255}";
		setting.zhErrMsg = "长度不应超过255个字符";
		setting.enErrMsg = "should not exceed 255 characters";
		usernameSettings.add(setting);
	}
	
	/**
	 * Settings of any other type, and dictionary or string-match settings with any other condition
	 * type, are dropped without error and never take part in checking.
	 */
	private void addRule(AccountInfoRuleSetting rule, List<RuleBaseCheckerProvider> checkers) {
		if (rule instanceof AccountInfoRuleRegularExpressionSetting) {
			RegularExpressionRuleCheckerProvider checkerProvider = new RegularExpressionRuleCheckerProvider(
					(AccountInfoRuleRegularExpressionSetting) rule);
			checkers.add(checkerProvider);
		} else if (rule instanceof AccountInfoRuleDictionaryExpressionSetting) {
			AccountInfoRuleDictionaryExpressionSetting dictructionNew = (AccountInfoRuleDictionaryExpressionSetting) rule;
			if (ConditionType.NOTCONTAINSCONTINUOUSCHARS.equals(dictructionNew.expression.conditionType)){
				NotContainsContinuousCharsDictionaryRuleCheckerProvider notMatchProvider = new NotContainsContinuousCharsDictionaryRuleCheckerProvider(dictructionNew);
				checkers.add(notMatchProvider);
			}
		} else if (rule instanceof AccountInfoRuleStringMatchExpressionSetting) {
			AccountInfoRuleStringMatchExpressionSetting stringMatch = (AccountInfoRuleStringMatchExpressionSetting) rule;
			if (ConditionType.NOTCONTAINSEXTRAPARAMSANDREVERSE.equals(stringMatch.expression.conditionType)) {
				NotContainsExtraParamsAndReverseRuleCheckerProvider notMatchProvider = new NotContainsExtraParamsAndReverseRuleCheckerProvider(
						stringMatch);
				checkers.add(notMatchProvider);
			}
		}

	}

	public void checkUserName(String username, HashMap<String, String> toModify, String lang) {
		// The same toModify map and lang go to every checker in order, and how each checker uses
		// them is up to the provider. The group and role variants call their input username, but
		// they check a group or role name.
		for (RuleBaseCheckerProvider check : usernameCheckers) {
			check.check(username, toModify, lang);
		}
	}

	public void checkPassword(String password, HashMap<String, String> toModify, String lang) {
		for (RuleBaseCheckerProvider check : pwdCheckers) {
			check.check(password, toModify, lang);
		}
	}

	public void checkUsergroup(String username, HashMap<String, String> toModify, String lang) {
		for (RuleBaseCheckerProvider check : usergroupCheckers) {
			check.check(username, toModify, lang);
		}
	}

	public void checkRolename(String username, HashMap<String, String> toModify, String lang) {
		for (RuleBaseCheckerProvider check : rolenameCheckers) {
			check.check(username, toModify, lang);
		}
	}

}
