/*
 * Attaches a response filter to each resource method annotated with ResponseStatus; after the
 * method runs, the filter swaps the status code from on to value. Filters are shared: one instance
 * per distinct (on, value) pair, kept in a concurrent cache across all methods this feature
 * instance configures.
 */
package com.torrerio.ibase.jerse2ext;

import com.torrerio.ibase.jerse2ext.annotations.ResponseStatus;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerResponseContext;
import javax.ws.rs.container.ContainerResponseFilter;
import javax.ws.rs.container.DynamicFeature;
import javax.ws.rs.container.ResourceInfo;
import javax.ws.rs.core.FeatureContext;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

/**
 * 
 * 按方法上的{@link ResponseStatus}注解，在响应状态码等于on时将其替换为value，例如：
 * {@code
 * @ResponseStatus(on = 200, value = 405)
 * public boolean setNaming(String naming) {
 * 	if (this.m_naming != null) return true;
 * 	this.m_naming = naming;
 * 	return false;
 * }
 * }
 * 
 *
 */
public class ResponseStatusFeature implements DynamicFeature {

	/**
	 * Keyed by (on, value); entries are never removed, so the size is bounded by the distinct
	 * pairs in use.
	 */
	private ConcurrentMap<Pair<Integer, Integer>, ResponseStatusFilter> cache = new ConcurrentHashMap<>();

	@Override
	public void configure(ResourceInfo resourceInfo, FeatureContext context) {
		ResponseStatus annotation = resourceInfo.getResourceMethod().getAnnotation(ResponseStatus.class);
		if (annotation == null) {
			return;
		}
		ImmutablePair<Integer, Integer> key = new ImmutablePair<Integer, Integer>(annotation.on(), annotation.value());
		ResponseStatusFilter filter = cache.get(key);
		if (filter != null) {
			context.register(filter);
			return;
		}
		filter = new ResponseStatusFilter(annotation.on(), annotation.value());
		// putIfAbsent keeps one filter per key when two configure calls race; the losing call
		// registers the winner's filter.
		ResponseStatusFilter existedFilter = cache.putIfAbsent(key, filter);
		if (existedFilter == null) {
			context.register(filter);
		} else {
			context.register(existedFilter);
		}
	}

	static class ResponseStatusFilter implements ContainerResponseFilter {
		private int newStatus;
		private int onStatus;

		public ResponseStatusFilter(int on, int value) {
			newStatus = value;
			onStatus = on;
		}

		@Override
		public void filter(ContainerRequestContext requestContext, ContainerResponseContext responseContext) throws IOException {
			// Any other status passes through, e.g. with on=200 and value=405 a 200 becomes 405
			// but a 500 stays 500.
			if (responseContext.getStatus() == onStatus) {
				// 只有当目标status令变换时才修改它
				responseContext.setStatus(newStatus);
			}
		}
	}
}
