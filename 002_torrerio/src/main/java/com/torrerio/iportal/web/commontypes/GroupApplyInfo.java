/*
 * One application to a group: applicant and nickname, reason, and the check status, checking user
 * with nickname and check time.
 */
package com.torrerio.iportal.web.commontypes;

public class GroupApplyInfo {
    public Integer id;
    public Integer groupId;
    public String applicant;
    public String applicantNick;
    public String applyReason;
    public GroupCheckSetting.GroupCheckStatus checkStatus;
    public String checkUser;
    public String checkUserNick;
    public Long checkTime;
}
