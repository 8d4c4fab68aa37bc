/*
 * An ordered list of LogFilter objects, where the first filter that matches a record rejects it in
 * LogFileParser. listAll returns a fresh copy, so callers can iterate or change it without
 * touching the internal list. The copy constructor takes the same filter objects into a new list,
 * and equals and hashCode compare the list contents in order.
 */
package com.torrerio.services.util.log;

import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 日志过滤器集合容器类。
 */
public class LogFilterCollection {

	/**
	 * 过滤器对象集合容器。
	 */
	private List<LogFilter> filters = null;

	/**
	 * 无参构造函数。
	 */
	public LogFilterCollection() {
		filters = new ArrayList<LogFilter>();
	}

	/**
	 * 构造函数2。
	 *
	 * @param collection 被拷贝的过滤器集合。
	 */
	public LogFilterCollection(LogFilterCollection collection) {
		// The list is created before the null check, so the exception is thrown from a fully
		// initialised object.
		filters = new ArrayList<LogFilter>();
		if (collection == null) {
			throw new IllegalArgumentException(
				ResourceManager.getCommontypesResource().getMessage("CommonUtil.checkArgument.null",
					"collection"));
		}
		List<LogFilter> fliterList = collection.listAll();
		for (LogFilter lf : fliterList) {
			filters.add(lf);
		}
	}

	/**
	 * 添加一个过滤器到容器中。
	 *
	 * @param logFilter 日志过滤器。
	 */
	public void addFilter(LogFilter logFilter) {
		this.filters.add(logFilter);
	}

	/**
	 * 移除掉其中的一个过滤器对象。
	 *
	 * @param logFilter 将要被移除掉的过滤器对象。
	 */
	public void remove(LogFilter logFilter) {
		// Only the first equal filter is removed.
		this.filters.remove(logFilter);
	}

	/**
	 * 清空整个过滤器集合。
	 */
	public void clear() {
		this.filters.clear();
	}

	/**
	 * 获取整个过滤器集合。
	 *
	 * @return 过滤器列表。
	 */
	public List<LogFilter> listAll() {
		List<LogFilter> filterList = new ArrayList<LogFilter>();
		filterList.addAll(this.filters);
		return filterList;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		LogFilterCollection that = (LogFilterCollection) o;

		return new EqualsBuilder().append(this.filters, that.filters).isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder(17, 37).append(filters).toHashCode();
	}
}
