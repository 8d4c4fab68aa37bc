/*
 * The review status and comments a reviewer supplies; FeedbackReviewFullSetting extends it with
 * the feedback id, reviewer and time.
 */
package com.torrerio.iportal.web.commontypes;

public class FeedbackReviewSetting {

    public ReviewStatus reviewStatus; // 反馈审核状态
    public String reviewComments; // 审核意见

    public FeedbackReviewSetting() {
    }

    public FeedbackReviewSetting(ReviewStatus reviewStatus, String reviewComments) {
        this.reviewStatus = reviewStatus;
        this.reviewComments = reviewComments;
    }
}
