package com.torrerio.iportal.web.commontypes;

import java.io.Serializable;

public class FeedbackInfo implements Serializable {

    private static final long serialVersionUID = 2781936753204747164L;

    public Integer id;
    public String name; // 反馈人
    public String userName; // 反馈人用户名
    public String email;  // 反馈人邮箱
    public String contactNumber; // 反馈人联系电话
    public String title;  // 反馈标题
    public String content; // 反馈内容
    /**
     * Time fields are boxed Longs and may be null.
     */
    public Long createTime;  // 反馈提交时间
    public Long updateTime; // 更新时间
    public ReviewStatus reviewStatus; // 反馈审核状态
    public Long reviewTime; // 审核时间
    public String reviewComments; // 审核意见
    public String reviewer; // 审核人用户名
    public String reviewerNickname; // 审核人昵称
    /**
     * Boxed but defaults to false, so a new record reads as not replied unless set.
     */
    public Boolean replied = false; // 反馈是否已回复
    public String replier; // 反馈回复人用户名
    public String replierNickname; // 反馈回复人昵称
    public String replyContent; // 反馈回复内容
    public Long replyTime; // 反馈回复时间
}
