/*
 * Holds a service audit switch and a string of audited attributes as public fields. It offers a
 * default constructor, a field-wise constructor and a copy constructor, and compares by value.
 */
package com.torrerio.server.config;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 服务相关的审计设置
 */
public class ServiceAuditSetting {

	public ServiceAuditSetting() {
		super();
	}

	public ServiceAuditSetting(Boolean allowServiceAudit,
							   String auditedAttributes) {
		super();
		this.allowServiceAudit = allowServiceAudit;
		this.auditedAttributes = auditedAttributes;
	}

	/**
	 * The field initializers run before this body. A null argument therefore yields an object with
	 * allowServiceAudit false and auditedAttributes null, the same state the default constructor
	 * gives. The two-argument constructor, by contrast, replaces false with null if null is
	 * passed.
	 */
	public ServiceAuditSetting(ServiceAuditSetting serviceAuditSetting) {
		if (null != serviceAuditSetting) {
			this.allowServiceAudit = serviceAuditSetting.allowServiceAudit;
			this.auditedAttributes = serviceAuditSetting.auditedAttributes;
		}
	}

	/**
	 * 是否允许审计
	 */
	public Boolean allowServiceAudit = false;

	/**
	 * 需要审计的属性信息（例如："MapName,ChartName"）
	 */
	public String auditedAttributes;

	@Override
	public boolean equals(Object objToEqual) {
		// An exact class match is required, so an instance of any subclass is never equal to a
		// plain ServiceAuditSetting. EqualsBuilder then compares both fields in a way that
		// tolerates null.
		if (null == objToEqual || objToEqual.getClass() != this.getClass()) {
			return false;
		}
		if (objToEqual == this) {
			return true;
		}
		ServiceAuditSetting equalTo = (ServiceAuditSetting) objToEqual;
		EqualsBuilder builder = new EqualsBuilder();
		builder.append(this.allowServiceAudit, equalTo.allowServiceAudit);
		builder.append(this.auditedAttributes, equalTo.auditedAttributes);
		return builder.isEquals();
	}

	@Override
	public int hashCode() {
		// The two fields are the same ones that equals compares, so equal objects always produce
		// equal hash codes.
		HashCodeBuilder builder = new HashCodeBuilder(1405800025, 1406900027);
		builder.append(this.allowServiceAudit);
		builder.append(this.auditedAttributes);
		return builder.toHashCode();
	}

}
