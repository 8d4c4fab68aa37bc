/*
 * Declares storage for user feedback entries: insert, paged search, lookup by id and batch delete.
 * Review status and reply status are each updated through their own method.
 */
package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.FeedbackInfo;
import com.torrerio.iportal.web.commontypes.FeedbackInfoSearchParameter;
import com.torrerio.iportal.web.commontypes.FeedbackReplyFullSetting;
import com.torrerio.iportal.web.commontypes.FeedbackReviewFullSetting;
import com.torrerio.services.components.commontypes.Page;

import java.util.List;

public interface FeedbackInfoDao {
	// 功能：插入反馈信息，返回值：是否成功
	boolean insertFeedbackInfo(FeedbackInfo feedbackInfo);

	// 查询反馈信息
	Page<FeedbackInfo> selectFeedbackInfos(FeedbackInfoSearchParameter searchParameter);

	// 删除反馈信息
	boolean deleteFeedbackInfos(List<Integer> feedbackIds);

	// 根据反馈ID查询反馈信息
	FeedbackInfo selectFeedbackInfoById(Integer feedbackId);
	
	/**
	 * Review status and reply status are set by two separate methods, each with its own
	 * full-setting type.
	 */
	boolean updateFeedbackReviewStatus(FeedbackReviewFullSetting feedbackReviewInfo);

	boolean updateFeedbackReplyStatus(FeedbackReplyFullSetting feedbackReplyInfo);
}
