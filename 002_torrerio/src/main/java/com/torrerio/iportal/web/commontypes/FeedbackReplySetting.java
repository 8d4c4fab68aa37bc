/*
 * Carries only the reply text a caller sends; FeedbackReplyFullSetting extends it with the fields
 * derived from that text.
 */
package com.torrerio.iportal.web.commontypes;

public class FeedbackReplySetting {
    public String replyContent; // 反馈回复内容

    public FeedbackReplySetting() {
    }

    public FeedbackReplySetting(String replyContent) {
        this.replyContent = replyContent;
    }

}
