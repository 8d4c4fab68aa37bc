/*
 * Lists three matching methods: regular expression, dictionary lookup and string match.
 */
package com.torrerio.server.config;

/**
 * 方法类别
 *1、正则匹配；2、字典查询；3、字符串匹配
 */
public enum MethodType {
	REGULAREXPRESSION,
	DICTIONARY,
	STRINGMATCH
}
