package com.torrerio.sps.core.workflow;

import com.torrerio.sps.core.parameters.IInput;

import java.util.Collections;
import java.util.List;

/**
 * Binds named inputs of a process. The defaults describe a binder with no process, no inputs and
 * no existing value.
 */
public interface IInputBinder {

	/**
	 * 将流程的指定输入绑定
	 *
	 * @param process    对应的流程
	 * @param inputNames 输入名称
	 */
	void bindInputs(IProcess process, String[] inputNames);

	/**
	 * 获取绑定的流程
	 *
	 * @return 绑定的流程，默认为null
	 */
	default IProcess getProcess() {
		return null;
	}

	/**
	 * 获取绑定的输入集合
	 *
	 * @return 输入集合
	 */
	default List<IInput<?>> getBindInputs() {
		// The shared empty list from Collections.emptyList cannot be modified.
		return Collections.emptyList();
	}


	/**
	 * 绑定输出值是否已经存在
	 *
	 * @return 值存在
	 */
	default boolean exists() {
		// Existence means only that getExistentValue is non-null. With the default
		// getExistentValue, this always returns false.
		if (getExistentValue() != null) {
			return true;
		}
		return false;
	}

	/**
	 * 清除绑定输出的数据
	 *
	 * @return 清除执行是否成功
	 */
	boolean cleanData();

	/**
	 * 校验数据
	 */
	default void checkData() {
	}

	/**
	 * 获取已经存在的绑定数据的值
	 * @return 已经存在的绑定数据
	 */
	default Object getExistentValue() {
		return null;
	}

}
