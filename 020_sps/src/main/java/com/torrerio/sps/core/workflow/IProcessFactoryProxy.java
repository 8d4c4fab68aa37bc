/*
 * Extends a process factory into a proxy that wraps another factory: needProxy decides which
 * process names it handles, and the defaults forward namespace location, data bindings and
 * deprecated lookups to the proxied factory.
 */
package com.torrerio.sps.core.workflow;

import com.torrerio.sps.core.Name;
import com.torrerio.sps.core.Optional;

import java.util.List;
import java.util.Map;

public interface IProcessFactoryProxy extends IProcessFactory{
	/**
	 * 获取被代理的算法工厂名称。
	 * @return 算法工厂完整名称
	 */
	String getProxiedFactoryName();

	/**
	 * 获取被代理的流程工厂。
	 * @return 被代理的流程工厂
	 */
	IProcessFactory getProxiedFactory();

	/**
	 * 设置被代理的算法工厂。
	 * @param processFactory 被代理的流程工厂
	 */
	void setProxiedFactory(IProcessFactory processFactory);

	/**
	 * 判断指定名称的流程是否需要由此代理处理。
	 * @param name 流程名称
	 * @return 需要代理则为true
	 */

	boolean needProxy(Name name);

	/**
	 * Unlike the defaults below, this has no null guard, so a proxied factory must be set before
	 * it is called.
	 */
	@Override
	default boolean locateProcessWithNamespace(){
		return getProxiedFactory().locateProcessWithNamespace();
	}

	@Override
	default Map<Class, DataBindingLocalization> getDataBindings() {
		// Returns null when no proxied factory is set, matching the base default.
		return Optional.ofNullable(getProxiedFactory())
				.map(IProcessFactory::getDataBindings)
				.orElse(null);

	}

	/**
	 * Forwards to the proxied factory; null when it is unset.
	 */
	@Override
	default List<IProcess> findDeprecateProcesses(Name name) {
		return Optional.ofNullable(getProxiedFactory())
				.map(f -> f.findDeprecateProcesses(name))
				.orElse(null);
	}

	/**
	 * Forwards to the proxied factory; null when it is unset.
	 */
	@Override
	default List<Name> findDeprecateName(String simpleName, boolean firstOnly) {
		return Optional.ofNullable(getProxiedFactory())
				.map(f -> f.findDeprecateName(simpleName, firstOnly))
				.orElse(null);
	}
}
