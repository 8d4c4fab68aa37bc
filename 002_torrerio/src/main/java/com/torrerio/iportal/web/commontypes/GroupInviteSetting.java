/*
 * Several user names to invite into one group, with one shared reason.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

public class GroupInviteSetting {
    public Integer groupId;
    public List<String> inviteNames;
    public String inviteReason;
}
