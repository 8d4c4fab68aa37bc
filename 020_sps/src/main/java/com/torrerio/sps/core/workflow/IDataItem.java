/*
 * Defines a workflow data item as a data definition plus a value provider, with an enabled flag
 * and an associated variable. The default getValue reads the value according to the provider's
 * kind, and isReady always succeeds unless overridden.
 */
package com.torrerio.sps.core.workflow;

import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.parameters.ICollectionValueProvider;
import com.torrerio.sps.core.parameters.IDataDefinition;
import com.torrerio.sps.core.parameters.ISingleValueProvider;
import com.torrerio.sps.core.parameters.IValueProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 流程数据项，是流程数据输入的统一抽象。
 *
 * <p>1. 有属性{@code DataDefinition}描述该数据，包括类型及相关属性。</p>
 * <p>2. 有值提供者，描述从哪里获取数据，即数据源。</p>
 * */
public interface IDataItem<T> extends IWorkflowItem {
	/**
	 * 是否可用
	 * @return 结果
	 */
	boolean isEnabled();

	/**
	 * 设置是否可用
	 * @param enabled 是否可用
	 */
	void setEnabled(boolean enabled);

	/**
	 * 数据项的定义，描述一个数据项是什么样的。
	 * @return 数据项定义
	 */
	IDataDefinition<T> getDataDefinition();

	/**
	 * 设置数据定义信息，即覆盖原有的定义。
	 * @param dataDefinition 数据定义信息
	 */
	void setDataDefinition(IDataDefinition<T> dataDefinition);

	/**
	 * 获取数据项的值提供者，值提供者描述一个数据项从哪里获取。
	 * @return 数据值提供者
	 */

	IValueProvider<T> getValueProvider();
	
	/**
	 * 获得值。单值提供者未就绪时返回数据定义的默认值；集合提供者返回各项值组成的列表。
	 * @return 数据项的值
	 */
	@SuppressWarnings({ "unchecked", "deprecation" })
	default Object getValue() {
		// Fetched once so both type checks and the reads below use the same provider.
		IValueProvider<T> provider = getValueProvider();
		if (provider instanceof ISingleValueProvider) {
			// getDataDefinition() is evaluated when this line runs, even if the provider is ready,
			// so it must not be null; defaultValue is only called when not ready.
			return Optional.of((ISingleValueProvider) provider)
					.filter(IValueProvider::isReady)
					.map(v -> v.getValue())
					.orElseGet(getDataDefinition()::defaultValue);
		} else if (provider instanceof ICollectionValueProvider) {
			ICollectionValueProvider<T> collectionValueProvider = (ICollectionValueProvider) provider;
			List<T> rets = new ArrayList<>();
			// Null items become null entries so positions are kept: items [p0, null, p2] give [v0,
			// null, v2].
			for (int i = 0; i < collectionValueProvider.size(); i++) {
				if (collectionValueProvider.getItem(i) == null) {
					rets.add(null);
				} else {
					rets.add(collectionValueProvider.getItem(i).getValue());
				}

			}
			return rets;
		}
		// Reached for a null provider or one of any other kind.
		return null;
	}

	/**
	 *  设置值提供者。
	 * @param valueProvider 值提供者
	 */
	void setValueProvider(IValueProvider<T> valueProvider);

	/**
	 * 判断流程数据项是否准备就绪，默认总是就绪。
	 * @return 流程数据项是否准备就绪
	 */
	@Override
	default ReadyCheckResult isReady()
	{
		return ReadyCheckResult.checkSuccess();
	}

	/**
	 * 获取数据项对应的变量。
	 * @return 数据项变量
	 */
	IVariable<T> getVariable();
}
