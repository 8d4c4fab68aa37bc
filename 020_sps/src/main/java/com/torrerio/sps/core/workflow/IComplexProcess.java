package com.torrerio.sps.core.workflow;

import java.util.Map;

/**
 * <p>
 * 组合流程。
 * </p>
 * <p>
 * 一组相互组合的流程。
 * </p>
 *
 */
public interface IComplexProcess {
	/**
	 * 获取构成该组合流程的IProcess列表
	 * @return IProcess的集合
	 */
	IProcess[] getProcesses();




	/**
	 * 获取组合流程原始所需的环境类型列表。
	 * 
	 * @return 流程所需的环境类型列表
	 */
	Class[] getOriginalEnvironmentTypes();
	
	/**
	 *	获得组合算法原始的执行环境
	 * @return 以环境类型为key的执行环境映射
	 */
	Map<Class,ISimpleEnvironment> getOriginalEnvironments();
}
