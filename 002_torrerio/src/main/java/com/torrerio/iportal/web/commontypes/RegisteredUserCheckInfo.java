/*
 * Check record for a registered user that adds a name, nickname, department and raw user info to
 * the inherited check fields. Its three copying constructors each take a different subset of
 * fields from a CheckInfo, a CheckInfoContent or another instance. Equality and hashing combine
 * the parent's comparison with the four added fields.
 */
package com.torrerio.iportal.web.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class RegisteredUserCheckInfo extends CheckInfoBase {
	public String username;
	public String nickname;
	public Integer departmentId;
	public Object userInfoJson;

	public RegisteredUserCheckInfo() {
	}

    /**
     * Copies only the status, checking user and reason. Username, nickname, department, id and
     * times stay unset.
     */
    public RegisteredUserCheckInfo(CheckInfo checkInfo) {
        checkStatus = checkInfo.checkStatus;
        checkUser = checkInfo.checkUser;
        verifyReason = checkInfo.verifyReason;
    }

    /**
     * Maps objectInfo to userInfoJson and copies the department, id and times, but leaves username
     * and nickname null.
     */
    public RegisteredUserCheckInfo(CheckInfoContent other) {
        this.checkStatus = other.checkStatus;
        this.userInfoJson = other.objectInfo;
        this.checkUser = other.checkUser;
        this.verifyReason = other.verifyReason;
        this.checkTime = other.checkTime;
        this.createTime = other.createTime;
        this.departmentId = other.departmentId;
        this.id = other.id;
    }

	/**
	 * Copies every added field and the inherited ones it names. userInfoJson is shared with the
	 * source, not duplicated.
	 */
	public RegisteredUserCheckInfo(RegisteredUserCheckInfo other) {
		this.checkStatus = other.checkStatus;
		this.username = other.username;
		this.nickname = other.nickname;
		this.userInfoJson = other.userInfoJson;
		this.checkUser = other.checkUser;
		this.verifyReason = other.verifyReason;
		this.checkTime = other.checkTime;
		this.createTime = other.createTime;
		this.departmentId = other.departmentId;
		this.id = other.id;
	}
	
	@Override
	public int hashCode() {
		// Starts from the parent's hash so the inherited check fields count, matching the
		// appendSuper call in equals.
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(2079857709,1810223301);
		hashCodeBuilder.appendSuper(super.hashCode());
		hashCodeBuilder.append(this.username);
		hashCodeBuilder.append(this.nickname);
		hashCodeBuilder.append(this.departmentId);
		hashCodeBuilder.append(this.userInfoJson);
		return hashCodeBuilder.toHashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		// Exact class check: a subclass instance never equals this one.
		if(obj == null || obj.getClass() != this.getClass()){
    		return false;
    	}
    	
    	if(obj == this){
    		return true;
    	}
    	
    	RegisteredUserCheckInfo other = (RegisteredUserCheckInfo)obj;
    	EqualsBuilder equalsBuilder = new EqualsBuilder();
    	
    	equalsBuilder.appendSuper(super.equals(obj));
    	equalsBuilder
    	.append(this.username, other.username);
    	equalsBuilder
    	.append(this.nickname, other.nickname);
    	equalsBuilder.append(this.departmentId,other.departmentId);
    	equalsBuilder.append(this.userInfoJson,other.userInfoJson);
    	return equalsBuilder.isEquals();
	}
}
