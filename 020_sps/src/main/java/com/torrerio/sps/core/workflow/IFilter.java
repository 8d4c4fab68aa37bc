/*
 * Contract for a typed filter with display metadata. Defaults derive the supported data property
 * types from the data property factory for the supported type, build the id from type and name,
 * and list the task result types the filter accepts.
 */
package com.torrerio.sps.core.workflow;

import cn.hutool.core.collection.ListUtil;

import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.IPropertyDescriptionSupport;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.executor.TaskIgnored;
import com.torrerio.sps.core.executor.TaskResult;
import com.torrerio.sps.core.executor.TaskSucceeded;
import com.torrerio.sps.core.executor.TaskUnreachable;
import com.torrerio.sps.core.parameters.IDataProperty;
import com.torrerio.sps.core.parameters.IDataPropertyFactory;

import java.text.MessageFormat;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>过滤接口</p>
 *
 * */
public interface IFilter <T> extends IPropertyDescriptionSupport<IFilterPropertyDescription> {
	/**
	 * Interface fields are implicitly static final, so every implementation shares this logger.
	 */
	Logger LOGGER = LoggerFactory.getLogger(IFilter.class);

	/**
	 * <p>支持的类型</p>
	 * @return 类型
	 */
	Class<T> getSupportedType();

	/**
	 * 支持的数据属性类型。
	 * @return 数据属性类型
	 */
	default Class<? extends IDataProperty>[] getSupportProperty() {
		// 根据支持类型对应的数据属性工厂获取支持的数据属性类型
		return Optional.ofNullable(ProcessManager.getDataPropertyFactoryManager().getFactory(getSupportedType()))
				.map(IDataPropertyFactory::getSupportedPropertyTypes)
				.orElse(new Class[0]);
	}


	/**
	 * 过滤器名称。
	 * @return 当前过滤器的名称
	 */
	String getName();

	/**
	 * <p>过滤器Id，名称为空时返回类型简单名称，其余的则为类型简单名称.名称的形式。</p>
	 * @return 过滤器id值
	 */
	default String getId() {
		// Example: supported type Object with name "ElseFilter" gives "Object.ElseFilter"; a null
		// or empty name gives "Object". FilterFactory uses this id for deduplication and lookup.
		return StringUtils.isNullOrEmpty(getName()) ? getSupportedType().getSimpleName() :
				MessageFormat.format("{0}.{1}", getSupportedType().getSimpleName(), getName());
	}

	/**
	 * 过滤器标题
	 * @return 过滤器标题
	 */
	String getTitle();

	/**
	 * 过滤器描述信息
	 * @return 过滤器的描述信息
	 */
	String getDescription();

	/**
	 * 自定义过滤器的过滤动作。
	 * @param value 需要被过滤的值
	 * @return 通过值返回True，另外返回false
	 */
	boolean filter(T value);

	/**
	 * 支持的任务结果
	 * @return 支持的任务结果
	 */
	default List<Class<? extends TaskResult>> supportTaskResultType(){
		// A new list per call holding succeeded, ignored and unreachable; any other result type is
		// excluded unless overridden.
		return ListUtil.toList(TaskSucceeded.class, TaskIgnored.class, TaskUnreachable.class);
	}

}
