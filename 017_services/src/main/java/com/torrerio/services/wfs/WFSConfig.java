/*
 * Holds a WFS service's settings: service metadata, namespace configuration, a feature limit, a
 * version and an axis-order flag. equals and hashCode are final and built from the same six
 * fields, so subclasses cannot make them disagree. needtoReverseXY is left out of both, so two
 * configs that differ only in that flag compare equal.
 */
package com.torrerio.services.wfs;

import com.torrerio.services.ogc.ServiceDescription;
import com.torrerio.services.ogc.ServiceIdentification;
import com.torrerio.services.ogc.ServiceProvider;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class WFSConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 服务描述
	 */
	public ServiceDescription serviceDescription = null;

	/**
	 * 服务标识信息
	 */
	public ServiceIdentification identification = null;

	/**
	 * 服务提供者
	 */
	public ServiceProvider provider = null;

	/**
	 * 命名空间配置用来初始化数据集的名称和命名空间
	 */
	public NamespaceConfig namespaceConfig;

	/**
	 * 最大返回记录数
	 */
	public int maxFeatures;

	/**
	 * WFS的版本号
	 */
	public String version;

	public boolean needtoReverseXY;

	@Override
	public final int hashCode() {
		// HashCodeBuilder requires two odd seed numbers. NamespaceConfig defines no equals or
		// hashCode, so its field counts by identity here and in equals.
		return new HashCodeBuilder(101, 103).
				append(serviceDescription).
				append(identification).
				append(provider).
				append(namespaceConfig).
				append(maxFeatures).
				append(version).
				toHashCode();
	}

	@Override
	public final boolean equals(Object obj) {
		if (null == obj) {
			return false;
		}
		// instanceof also accepts subclass instances, and because equals is final they are
		// compared with the same field rules.
		if (!(obj instanceof WFSConfig)) {
			return false;
		}

		WFSConfig config = (WFSConfig) obj;
		EqualsBuilder equalsBuilder = new EqualsBuilder();
		return equalsBuilder.append(this.serviceDescription, config.serviceDescription).
				append(this.identification, config.identification).
				append(this.provider, config.provider).
				append(this.namespaceConfig, config.namespaceConfig).
				append(this.maxFeatures, config.maxFeatures).
				append(this.version, config.version).
				isEquals();
	}
}
