/*
 * Describes a service proxy: the enable and enableBuiltinProxy flags, port, scheme, root URL
 * parts, an access statistics flag, and nested settings for the HTTP connection pool, HTTPS and
 * cache. The copy constructor, hashCode and equals each cover all ten instance fields. A field
 * added to one must go into the other two, or copies stop comparing equal and hashes stop matching
 * equals.
 */
package com.torrerio.server.config;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class IportalServiceProxy {
	public boolean enable;
	public boolean enableBuiltinProxy;
	public int port;
	public String scheme;
	public String rootUrlPostfix;
	public HttpConnPoolInfo httpConnPoolInfo;
	public IportalHttpsSetting httpsSetting;
	public String proxyServerRootUrl = null;
	public boolean enableAccessStatistics;
    public IportalProxyCacheConfig cacheConfig;

	public IportalServiceProxy() {

	}

	/**
	 * Primitives and Strings are assigned directly. The three nested settings are rebuilt through
	 * their own copy constructors, and these are called even when the source member is null, so
	 * the result for a null member depends on those constructors.
	 */
	public IportalServiceProxy(IportalServiceProxy copy) {
		if (null != copy) {
			this.enable = copy.enable;
			this.port = copy.port;
			this.enableBuiltinProxy = copy.enableBuiltinProxy;
			this.httpConnPoolInfo = new HttpConnPoolInfo(copy.httpConnPoolInfo);
			this.proxyServerRootUrl = copy.proxyServerRootUrl;
			this.enableAccessStatistics = copy.enableAccessStatistics;
			this.scheme = copy.scheme;
			this.httpsSetting = new IportalHttpsSetting(copy.httpsSetting);
            this.cacheConfig = new IportalProxyCacheConfig(copy.cacheConfig);
			this.rootUrlPostfix = copy.rootUrlPostfix;
		}
	}

	@Override
	public int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder(2015033101, 2015033103);

		builder.append(this.enable).append(this.port).append(this.enableBuiltinProxy).append(this.httpConnPoolInfo)
				.append(this.proxyServerRootUrl).append(this.enableAccessStatistics).append(this.scheme)
				.append(this.httpsSetting).append(this.cacheConfig).append(this.rootUrlPostfix);
		return builder.toHashCode();
	}

	@Override
	public boolean equals(Object objToEqual) {
		if (objToEqual == null) {
			return false;
		}
		// The instanceof test accepts subclasses. The nested settings compare through their own
		// equals.
		if (!(objToEqual instanceof IportalServiceProxy)) {
			return false;
		}
		IportalServiceProxy that = (IportalServiceProxy) objToEqual;
		EqualsBuilder equalsBuilder = new EqualsBuilder();
		equalsBuilder.append(this.enable, that.enable).append(this.port, that.port)
				.append(this.enableBuiltinProxy, that.enableBuiltinProxy).append(this.httpConnPoolInfo, that.httpConnPoolInfo)
				.append(this.proxyServerRootUrl, that.proxyServerRootUrl)
				.append(this.enableAccessStatistics, that.enableAccessStatistics).append(this.scheme, that.scheme)
				.append(this.httpsSetting, that.httpsSetting).append(this.cacheConfig, that.cacheConfig).append(this.rootUrlPostfix, that.rootUrlPostfix);
		return equalsBuilder.isEquals();
	}
}
