/*
 * A portal user carrying login statistics: login time, elapsed time and login count. It has only
 * the implicit default constructor, so callers set these public fields directly. Equality and
 * hashing extend the IportalUser results with all three fields.
 */
package com.torrerio.iportal.web.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class IportalUserWithLoginInfo extends IportalUser {

	private static final long serialVersionUID = 1513672105513571899L;
	public Long loginTime;
	public Long elapsedTime;
	public Long loginCount;

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		IportalUserWithLoginInfo that = (IportalUserWithLoginInfo) o;
		return new EqualsBuilder().appendSuper(super.equals(o))
				.append(loginTime, that.loginTime)
				.append(elapsedTime, that.elapsedTime)
				.append(loginCount, that.loginCount).isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder(1011, 1013).appendSuper(super.hashCode())
				.append(loginTime).append(elapsedTime).append(loginCount)
				.toHashCode();
	}

}
