/*
 * Holds a review record: id, reviewer name and nickname, status, reason, creation time and review
 * time. Equality and hash cover all seven fields in the same order, so two records match only when
 * every field does, with null matching null.
 */
package com.torrerio.iportal.web.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <p>Title: CheckInfoBase</p>
 * <p>Description:审核信息基类</p>
 */
public class CheckInfoBase {
	public Integer id;
	public String checkUser;
	public String checkUserNick;
	public CheckStatus checkStatus;
	public String verifyReason;
	public Long createTime;
	public Long checkTime;

	@Override
	public int hashCode() {
		int seedOne = 1082766083;
		int seedTwo = 1259325645;
		// 建造校验码
		HashCodeBuilder builder = new HashCodeBuilder(seedOne, seedTwo);

		builder.append(this.id);
		builder.append(this.checkUser);
		builder.append(this.checkUserNick);
		builder.append(this.checkStatus);
		builder.append(this.verifyReason);
		builder.append(this.createTime);
		builder.append(this.checkTime);

		return builder.toHashCode();
	}
	@Override
	public boolean equals(Object obj) {
		// The class check is exact, so a subclass instance with identical fields is still unequal.
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		CheckInfoBase rhs = (CheckInfoBase) obj;
		EqualsBuilder equalsBuilder = new EqualsBuilder();
		// Because id takes part, two records with the same review data but different ids are
		// unequal.
		equalsBuilder.append(this.id, rhs.id);
		equalsBuilder.append(this.checkUser, rhs.checkUser);
		equalsBuilder.append(this.checkUserNick, rhs.checkUserNick);
		equalsBuilder.append(this.checkStatus, rhs.checkStatus);
		equalsBuilder.append(this.verifyReason, rhs.verifyReason);
		equalsBuilder.append(this.createTime, rhs.createTime);
		equalsBuilder.append(this.checkTime, rhs.checkTime);
		return equalsBuilder.isEquals();
	}
}
