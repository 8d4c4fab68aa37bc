package com.torrerio.sps.core.workflow;

import com.torrerio.sps.core.parameters.ICollectionValueProvider;

import java.util.List;

/**
 * 集合变量
 *
 */
public interface ICollectionVariable<T> extends IVariable<T> {
	/**
	 * 集合大小变量。
	 * <p>
	 * 获取驱动该集合的变量数目。集合变量中变量的获取通过{@code getVariables}对变量成员进行获取后在进行每个成员值的设置。
	 * </p>
	 * 
	 * @return 驱动该集合的变量数目
	 */
	IVariable<Integer> size();

	/**
	 * 集合变量添加。
	 * 
	 * @param vars 变量集合
	 */
	void addAll(List<IVariable<T>> vars);

	/**
	 * 变量集合。
	 * 
	 * @return 变量集合数组
	 */
	IVariable<T>[] getVariables();

	/**
	 * 集合变量的值提供者。
	 * 
	 * @return 集合变量的值提供者
	 */
	@Override
	ICollectionValueProvider<T> getValueProvider();

	/**
	 * 清空集合中的变量。
	 */
	void clear();
}
