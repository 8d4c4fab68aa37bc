package com.torrerio.server.config;

/**
 * The constant names are used as they stand. Renaming one changes the results of name() and
 * valueOf().
 */
public enum RuleType {
	USERNAMERULE,//标识用户名规则
	PASSWORLDRULE; //标识密码规则
}
