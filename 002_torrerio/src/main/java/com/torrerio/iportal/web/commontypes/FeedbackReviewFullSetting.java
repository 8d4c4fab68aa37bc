/*
 * Builds the stored form of a feedback review, adding the feedback id, the reviewer and a review
 * time read from the clock at construction.
 */
package com.torrerio.iportal.web.commontypes;

public class FeedbackReviewFullSetting extends FeedbackReviewSetting {
    public Integer feedbackId; // 反馈id
    public Long reviewTime; // 审核时间
    public String reviewer; // 审核人用户名


    public FeedbackReviewFullSetting() {
    }

    public FeedbackReviewFullSetting(Integer feedbackId, FeedbackReviewSetting reviewSetting, String reviewer) {
        // Fields are copied only when reviewSetting is present; a null one leaves every field,
        // reviewTime included, null.
        if (reviewSetting != null) {
            this.feedbackId = feedbackId;
            this.reviewer = reviewer;
            this.reviewStatus = reviewSetting.reviewStatus;
            this.reviewComments = reviewSetting.reviewComments;
            this.reviewTime = System.currentTimeMillis();
        }
    }

    /**
     * Status and comments pass through as given, and the time is set whatever they hold.
     */
    public FeedbackReviewFullSetting(Integer feedbackId, ReviewStatus reviewStatus, String reviewComments, String reviewer) {
        super(reviewStatus, reviewComments);
        this.feedbackId = feedbackId;
        this.reviewTime = System.currentTimeMillis();
        this.reviewer = reviewer;
    }


}
