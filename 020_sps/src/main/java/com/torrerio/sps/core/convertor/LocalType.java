package com.torrerio.sps.core.convertor;

/**
 * 描述数据所属语言类型
 */
public interface LocalType {
	/**
	 * 获取语言类型,用以区别不同的语言
	 * 
	 * @return
	 */
	String getType();

	/**
	 * 获取上下文,一般由使用者定义;相同语言下可进行不同的类型定义便于解析
	 * 
	 * @return
	 */
	String getContext();
}
