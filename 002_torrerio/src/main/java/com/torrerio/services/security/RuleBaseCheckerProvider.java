package com.torrerio.services.security;

import java.util.HashMap;

/**
 * @description 基于规则的检查
 */
public interface RuleBaseCheckerProvider {

	/**
	 * @description 自定义的规则
	 * @param unauthorizedValue
	 * @param parameters
	 * @param args
	 */
	void check(String unauthorizedValue, HashMap<String, String> parameters, String args);
}
