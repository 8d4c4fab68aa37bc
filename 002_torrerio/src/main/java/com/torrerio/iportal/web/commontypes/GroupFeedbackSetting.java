/*
 * Invitation ids with one FeedbackStatus and a feedback text.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

public class GroupFeedbackSetting {
    public List<Integer> ids;
    public GroupInviteInfo.FeedbackStatus feedbackStatus;
    public String feedbackInfo;
}
