/*
 * Keeps a singleton registry of IFilter implementations found through SPI, dropping any whose id
 * repeats one already registered. Lookups wrap matches in FilterDescription, an inner class that
 * exposes a filter's metadata and creates fresh or negated instances by reflection.
 * findFiltersByRelation derives a type and data property from a relation's source, delegates to
 * findFilters(type, property), then drops the Object.ElseFilter option when the sibling branches
 * of a workflow-item source have no filter or already use an ElseFilter.
 */
package com.torrerio.sps.core.workflow;

import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.ClassUtil;
import cn.hutool.core.util.ReflectUtil;

import com.torrerio.iobjects.common.utils.SPIUtils;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.filters.ElseFilter;
import com.torrerio.sps.core.filters.NegationFilter;
import com.torrerio.sps.core.parameters.IDataDefinition;
import com.torrerio.sps.core.parameters.IDataProperty;
import com.torrerio.sps.core.workflow.impls.DefaultStringProperty;
import com.torrerio.sps.core.workflow.impls.IORelation;
import com.torrerio.sps.core.workflow.impls.PreconditionRelation;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 过滤器工厂
 *
 */
public class FilterFactory {
	private static Logger logger = LoggerFactory.getLogger(FilterFactory.class);
	/**
	 * Kept in SPI discovery order; findFilter returns the first match in this order.
	 */
	private List<IFilter> filters = new ArrayList<>();

	private FilterFactory() {
		SPIUtils.foreachRemaining(IFilter.class, (IFilter filter) -> {
			// 判断是否已经存在该过滤器了
			if (filters.stream().anyMatch(f -> StringUtils.stringEquals(f.getId(), filter.getId()))) {
				logger.warn("filter {} is exist", filter.getId());
			} else {
				filters.add(filter);
			}
		});

	}

	/**
	 * 根据关系推断出支持的过滤器。
	 * <p>
	 * 按关系来源的类型及数据属性查找过滤器；若来源为流程项，且来源相同的其它分支上没有过滤器或已有Else过滤器，
	 * 则排除Else过滤器。
	 * </p>
	 * 
	 * @param relation 数据关系
	 * @return 过滤描述器的列表
	 */
	public FilterDescription[] findFiltersByRelation(IRelation relation) {
		// Both stay null when the relation is neither kind, and findFilters then returns an empty
		// array.
		Class supportedType = null;
		IDataProperty property = null;
		if (relation instanceof PreconditionRelation) {
			PreconditionRelation preconditionRelation = (PreconditionRelation) relation;
			supportedType = preconditionRelation.getFromType();
			// A missing definition gives a null property, which findFilters treats as no property
			// constraint.
			property = Optional.ofNullable(preconditionRelation.getFromDefinition())
					.map(IDataDefinition::getDataProperty).orElse(null);
		} else if (relation instanceof IORelation) {
			IORelation ioRelation = (IORelation) relation;
			// 使用来源数据项的类型
			supportedType = ioRelation.getFrom().getDataDefinition().getType();
			property = Optional.ofNullable(((IDataItem<?>) relation.getFrom()).getDataDefinition())
					.map(IDataDefinition::getDataProperty).orElse(null);
		}
		FilterDescription[] descriptions = findFilters(supportedType, property);
		// Else-filter pruning applies only when the source is a workflow item.
		if (relation.getFrom() instanceof IWorkflowItem) {
			IWorkflowItem from = (IWorkflowItem) relation.getFrom();
			// 收集来源相同的其它分支上设置的过滤器
			List<IFilter> filters1 = Arrays.stream(from.getWorkflow().getModel().getRelations())
					.filter(r -> from == r.getFrom() && r != relation)
					.filter(r -> r instanceof IFilterSupport)
					.map(r -> (IFilterSupport) r)
					.map(IFilterSupport::getFilter)
					.filter(Objects::nonNull)
					.collect(Collectors.toList());
			// 其它分支没有过滤器，或已经存在ElseFilter时，排除ElseFilter
			if (filters1.isEmpty() || filters1.stream().anyMatch(e -> e instanceof ElseFilter)) {
				FilterDescription elseFilter = Stream.of(descriptions)
						.filter(d -> StringUtils.stringEquals(d.getFilterId(), "Object.ElseFilter"))
						.findFirst()
						.orElse(null);
				if (elseFilter != null) {
					// removeEle returns a new array without the first matching element.
					descriptions = ArrayUtil.removeEle(descriptions, elseFilter);
				}
			}
		}
		return descriptions;
	}

	/**
	 * 根据类型查找过滤器。
	 * 
	 * @param type 过滤器针对的类型
	 * @return 过滤描述器的列表
	 */
	public FilterDescription[] findFilters(Class type) {
		return findFilters(type, null);
	}

	/**
	 * 根据类型及该类型的数据属性查找过滤器。
	 * @param type 过滤器针对的类型
	 * @param property 过滤器针对的数据属性
	 * @return 过滤描述器的列表
	 */
	public FilterDescription[] findFilters(Class<?> type, IDataProperty property) {
		if (type == null) {
			return new FilterDescription[0];
		}
		// Type match works in either direction: a Number filter matches type Integer, and an
		// Integer filter matches type Number.
		return filters.stream()
				.filter(e -> ClassUtil.isAssignable(type, e.getSupportedType())
						|| ClassUtil.isAssignable(e.getSupportedType(), type))
				.filter(e -> property == null || property instanceof DefaultStringProperty
						|| ArrayUtil.isEmpty(e.getSupportProperty())
						|| ArrayUtil.contains(e.getSupportProperty(), property.getClass()))
				.map(FilterDescription::new)
				.toArray(FilterDescription[]::new);
	}

	/**
	 * 根据过滤器id查找过滤器
	 * @param id 过滤器id
	 * @return 过滤描述器，找不到时返回null
	 */
	public FilterDescription findFilter(String id) {
		// Builds a new FilterDescription on each call; returns null when no id matches.
		return filters.stream()
				.filter(filter -> StringUtils.stringEquals(filter.getId(), id))
				.map(FilterDescription::new)
				.findFirst()
				.orElse(null);
	}

	/**
	 * 根据类型和名称查找过滤器
	 * @param type 过滤器针对的类型
	 * @param name 过滤器名称(可以为Null)
	 * @return 过滤描述器，找不到时返回null
	 */
	public FilterDescription findFilter(Class type, String name) {
		// 沿父类逐级向上查找
		FilterDescription filter = null;
		// Walks superclasses, building ids such as "Integer.Gt" then "Number.Gt"; the loop stops
		// before Object, and an interface type gets one try since its superclass is null.
		while (type != null && type != Object.class && filter == null) {
			String id = StringUtils.isNullOrEmpty(name) ? type.getSimpleName()
					: MessageFormat.format("{0}.{1}", type.getSimpleName(), name);
			filter = findFilter(id);
			type = type.getSuperclass();
		}
		return filter;

	}

	private static volatile FilterFactory sharedInstance;

	/**
	 * Double-checked locking on a volatile field, like the other singletons here.
	 */
	public static FilterFactory instance() {
		if (sharedInstance == null) {
			synchronized (FilterFactory.class) {
				if (sharedInstance == null) {
					sharedInstance = new FilterFactory();
				}
			}
		}
		return sharedInstance;
	}

	/**
	 * Inner class with a package-private constructor, so only code in this package creates
	 * descriptions around a registered prototype.
	 */
	public class FilterDescription {
		private IFilter<?> filter;


		FilterDescription(IFilter prototype) {
			Objects.requireNonNull(prototype);
			this.filter = prototype;
		}

		/**
		 * 支持的类型, Java类型。
		 * @return 支持的类型
		 */
		public Class getSupportedType() {
			return filter.getSupportedType();
		}

		/**
		 * 过滤器简单名称。
		 * @return 过滤器的简单名称
		 */
		public String getFilterName() {
			return filter.getName();
		}

		/**
		 * 获取过滤器id。
		 * @return 过滤器的id
		 */
		public String getFilterId() {
			return filter.getId();
		}

		/**
		 * 过滤器显示名称。
		 * @return 过滤器显示名称
		 */
		public String getTitle() {
			return filter.getTitle();
		}

		/**
		 * 过滤器描述。
		 * @return 过滤器描述
		 */
		public String getDescription() {
			return filter.getDescription();
		}

		/**
		 * 获取过滤器期望的参数。
		 * @return 返回过滤器属性描述
		 */
		public IFilterPropertyDescription[] getExpectedProperties() {
			return filter.getPropertyDescriptions();
		}

		/**
		 * 通过反射创建一个同类型的新过滤器，不带任何属性设置。
		 * @return 新的过滤器
		 */
		public IFilter newFilter() {
			// Creates through the class's no-argument constructor; no property values are copied
			// from the prototype.
			return ReflectUtil.newInstance(filter.getClass());
		}

		/**
		 * 获取一个与当前过滤条件相反的新过滤器，不带任何属性设置。
		 * @return 相反条件的过滤器
 		 */
		public IFilter newNegationFilter() {
			// Wraps a fresh instance, so the negated filter shares no state with the prototype.
			return new NegationFilter<>(newFilter());
		}


	}
}
