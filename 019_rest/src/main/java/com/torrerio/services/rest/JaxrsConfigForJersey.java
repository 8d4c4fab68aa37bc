/*
 * Holds two serializable settings for the Jersey JAX-RS layer: the Access-Control-Allow-Origin
 * value, "*" by default, and a default hold time, 0.0 until set.
 */
package com.torrerio.services.rest;

import com.torrerio.services.util.ICNConstants;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Jaxrs配置类。
 * 
 */
public class JaxrsConfigForJersey implements Serializable{

	private static final long serialVersionUID = 1L;
	private String accessControlAllowOrigin = "*";
	private double defaultHoldTime;

	/**
	 * 响应头提供了一个"Access-Control-Allow-Origin"字段<br/>
	 * 其值可以设置为*，表示接受任意域名的请求。
	 * 
	 * @return
	 *		  配置字段值
	 */
	public String getAccessControlAllowOrigin() {
        // A global switch in ICNConstants overrides the stored value: when that switch is on,
        // callers get null whatever the field holds.
        return ICNConstants.isDisableAccessControlAllowOrigin() ? null : this.accessControlAllowOrigin;
	}

	/**
	 * 响应头提供了一个"Access-Control-Allow-Origin"字段<br/>
	 * 其值可以设置为*，表示接受任意域名的请求。
	 */
	public void setAccessControlAllowOrigin(String accessControlAllowOrigin) {
		this.accessControlAllowOrigin = accessControlAllowOrigin;
	}

	/**
	 * 获取默认的保持时间
	 * 
	 * @return
	 *		  保持时间
	 */
	public double getDefaultHoldTime() {
		return defaultHoldTime;
	}

	/**
	 * 设置默认的保持时间
	 * 
	 * @param defaultHoldTime
	 *		  默认时间
	 */
	public void setDefaultHoldTime(double defaultHoldTime) {
		this.defaultHoldTime = defaultHoldTime;
	}

	@Override
	public final boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof JaxrsConfigForJersey)) {
			return false;
		}
		JaxrsConfigForJersey o = (JaxrsConfigForJersey) obj;
		// Compares the raw fields rather than the getter, so equality ignores the global switch;
		// hashCode uses the same two fields to stay consistent with it.
		return new EqualsBuilder().append(accessControlAllowOrigin, o.accessControlAllowOrigin).append(defaultHoldTime, o.defaultHoldTime).isEquals();
	}

	@Override
	public final int hashCode() {
		// HashCodeBuilder requires odd seed values, which both of these are.
		return new HashCodeBuilder(101, 103).append(accessControlAllowOrigin).append(defaultHoldTime).toHashCode();
	}
}
