package com.torrerio.services.components.spi;

/**
 * 从组件上下文注册的适配器中筛选适配器。
 *
 * @param <T> 适配器类型
 */
public interface ProviderSelector<T> {

	/**
	 * @param provider 适配器
	 * @return 适配器满足筛选条件时返回 true
	 */
	boolean select(T provider);
}
