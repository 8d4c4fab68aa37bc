package com.torrerio.sps.core.workflow;

/**
 * 流程工厂的集合
 *
 */
public interface IProcessFactories {
	/**
	 * 通过该接口可获得所有IProcessFactory对象
	 * @return 返回所有工厂的集合
	 */
	IProcessFactory[] createFactories();
}
