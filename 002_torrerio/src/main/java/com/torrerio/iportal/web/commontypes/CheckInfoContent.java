/*
 * Extends CheckInfo with an id, a reviewer nickname, an arbitrary object payload, a department id
 * and timestamps. It can be built from a resource review record, a registered-user review record,
 * a bare CheckInfo or another instance. Equality and hash start from CheckInfo's result and then
 * add the fields declared here.
 */
package com.torrerio.iportal.web.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <p>Title: CheckInfoContent</p>
 * <p>Description:审核信息</p>
 */
public class CheckInfoContent extends CheckInfo {

	public Integer id;
	public String checkUserNick;
	public Object objectInfo;
	public Integer departmentId;
	public Long createTime;
	/**
	 * Declaring checkTime here hides CheckInfo.checkTime. The constructors below never write the
	 * inherited field, so reading checkTime through a CheckInfo-typed reference yields null unless
	 * it is set there.
	 */
	public Long checkTime;

	public CheckInfoContent() {

	}

	/**
	 * 根据资源审核信息，构建审核信息内容bean
	 *
	 * @param info
	 */
	public CheckInfoContent(ResourceCheckInfo info) {
		// A null record leaves every field null instead of throwing, both here and in the
		// registered-user form; only that form copies departmentId.
		if(null!=info){
			this.id = info.id;
			this.objectInfo = info.resourceItemJson;
			this.createTime = info.createTime;
			this.checkTime = info.checkTime;
	
			// 赋值审核信息基类属性
			this.checkStatus = info.checkStatus;
			this.verifyReason = info.verifyReason;
			this.checkUser = info.checkUser;
			this.checkUserNick = info.checkUserNick;
		}

	}

	/**
	 * 根据注册用户审核信息，构建审核信息内容bean
	 *
	 * @param info
	 */
	public CheckInfoContent(RegisteredUserCheckInfo info) {
		if(null!=info){
			this.id = info.id;
			this.objectInfo = info.userInfoJson;
			this.createTime = info.createTime;
			this.checkTime = info.checkTime;
	
			// 赋值审核信息基类属性
			this.checkStatus = info.checkStatus;
			this.verifyReason = info.verifyReason;
			this.checkUser = info.checkUser;
			this.checkUserNick = info.checkUserNick;
	
			// 赋值其他属性
			this.departmentId = info.departmentId;
		}

	}

	/**
	 * 根据审核信息bean，构建审核信息内容bean
	 *
	 * @param info
	 */
	public CheckInfoContent(CheckInfo info) {
		// 赋值审核信息基类属性
		this.checkStatus = info.checkStatus;
		// There is no null check, so a null argument throws NullPointerException. Only status,
		// reviewer and reason are copied, and everything else stays null.
		this.checkUser = info.checkUser;
		this.verifyReason = info.verifyReason;
	}

	/**
	 * copy constructor
	 *
	 * @param info
	 */
	public CheckInfoContent(CheckInfoContent info) {
		// 赋值审核信息
		this.checkStatus = info.checkStatus;
		// Copies every field declared here and in CheckInfo except the inherited checkTime;
		// objectInfo is assigned by reference, so both instances share one payload.
		this.checkUser = info.checkUser;
		this.verifyReason = info.verifyReason;

		// 赋值注册用户审核信息
		this.objectInfo = info.objectInfo;
		this.checkUserNick = info.checkUserNick;
		this.departmentId = info.departmentId;
		this.createTime = info.createTime;
		this.checkTime = info.checkTime;

		this.id = info.id;
	}

	@Override
	public int hashCode() {
		int seedOne = 201611251;
		int seedTwo = 201611253;
		// 建造校验码
		HashCodeBuilder builder = new HashCodeBuilder(seedOne, seedTwo);

		// Starting from CheckInfo's hash keeps status, reason and reviewer in the result, and
		// objectInfo contributes through its own hashCode.
		builder.appendSuper(super.hashCode());

		builder.append(this.checkUserNick);
		builder.append(this.createTime);
		builder.append(this.checkTime);
		builder.append(this.objectInfo);

		builder.append(this.id).append(this.departmentId);

		return builder.toHashCode();
	}
	@Override
	public boolean equals(Object obj) {
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		CheckInfoContent rhs = (CheckInfoContent) obj;
		EqualsBuilder equalsBuilder = new EqualsBuilder();
		equalsBuilder.appendSuper(super.equals(obj));

		equalsBuilder.append(this.checkUserNick, rhs.checkUserNick);
		equalsBuilder.append(this.createTime, rhs.createTime);
		equalsBuilder.append(this.checkTime, rhs.checkTime);
		equalsBuilder.append(this.objectInfo, rhs.objectInfo);

		equalsBuilder.append(this.id, rhs.id).append(this.departmentId, rhs.departmentId);
		return equalsBuilder.isEquals();

	}
}
