/*
 * Builds the stored form of a feedback reply from raw content and works out from the text whether
 * a reply exists.
 */
package com.torrerio.iportal.web.commontypes;

import org.apache.commons.lang3.StringUtils;

public class FeedbackReplyFullSetting extends FeedbackReplySetting {

    public Integer feedbackId; // 反馈id
    public Boolean replied; // 是否回复
    public String replier; // 回复人用户名
    public Long replyTime; // 回复时间

    public FeedbackReplyFullSetting() {
    }

    public FeedbackReplyFullSetting(Integer feedbackId, FeedbackReplySetting replySetting,  String replier) {
        // With a null replySetting every field, feedbackId included, stays null.
        if (replySetting != null) {
            // Blank text counts as no reply. "  " gives replied false with replier, content and
            // time null, while " ok " gives replied true, content "ok" and the current epoch
            // milliseconds.
            boolean replied = StringUtils.isNotBlank(replySetting.replyContent);

            this.feedbackId = feedbackId;
            this.replier = replied ? replier : null;
            this.replyContent = StringUtils.trimToNull(replySetting.replyContent);
            this.replied = replied;
            this.replyTime = replied ? System.currentTimeMillis() : null;
        }
    }

    public FeedbackReplyFullSetting(Integer feedbackId, String replyContent, String replier) {
        super(StringUtils.trimToNull(replyContent));
        boolean replied = StringUtils.isNotBlank(replyContent);
        this.feedbackId = feedbackId;
        this.replier = replied ? replier : null;
        this.replied = replied;
        this.replyTime = replied ? System.currentTimeMillis() : null;
    }
}
