/*
 * Full key record: KeyBaseInfo plus service ids, a usage count limit with a MaxCountType of YEAR,
 * MONTH, DAY or HOUR, and the count already used. It also declares the client, key and count-type
 * enums that KeyBaseInfo refers to.
 */
package com.torrerio.iportal.web.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 密钥信息
 */
public class KeyInfo extends KeyBaseInfo {

	private static final long serialVersionUID = -1491455391708690723L;
	public String serviceIds;

	public Integer maxCount;

	public Integer usedCount;

	public MaxCountType maxCountType;

	public enum ClientType {
		WEB, MOBILE, SERVER;
	}

	public enum KeyType {
		CUSTOM, SYSTEM_DEFAULT;
	}

	public enum MaxCountType {
		YEAR, MONTH, DAY, HOUR;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		KeyInfo rhs = (KeyInfo) obj;
		// Adds the four fields declared here to the KeyBaseInfo comparison. That comparison skips
		// the time and visit count fields.
		return new EqualsBuilder().appendSuper(super.equals(obj)).append(this.serviceIds, rhs.serviceIds)
				.append(this.maxCountType, rhs.maxCountType).append(this.maxCount, rhs.maxCount).append(this.usedCount, rhs.usedCount)
				.isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder(1303220935, 1303220937).appendSuper(super.hashCode()).append(this.serviceIds).append(this.maxCount)
				.append(this.usedCount).append(this.maxCountType).toHashCode();
	}

}
