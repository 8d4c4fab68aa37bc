package com.torrerio.sps.core.workflow;

/**
 * <p>支持过滤接口。</p>
 *
 * */
public interface IFilterSupport {
	/**
	 * <p>设置过滤器。</p>
	 * @param filter 过滤器
	 */
	void setFilter(IFilter filter);

	/**
	 * 获取过滤器。
	 * @return 设置的过滤器
	 */
	IFilter getFilter();
}
