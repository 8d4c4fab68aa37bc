/*
 * One group invitation: inviter and invitee with nicknames, a reason, and the feedback status
 * (WAITING or ACCEPTED) with its time.
 */
package com.torrerio.iportal.web.commontypes;

public class GroupInviteInfo {
    public enum FeedbackStatus {
        WAITING, ACCEPTED;
    }

    public Integer id;
    public Integer groupId;
    public String inviter;
    public String inviterNick;
    public String invitee;
    public String inviteeNick;
    public String inviteReason;
    public FeedbackStatus feedbackStatus;
    public Long feedbackTime;
}
