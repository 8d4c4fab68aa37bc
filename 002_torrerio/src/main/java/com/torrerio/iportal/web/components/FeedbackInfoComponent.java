/*
 * Declares how feedback entries are added, paged by a search parameter, fetched or deleted by
 * Integer id, and moved through review and reply states. Each state change is driven by its own
 * full settings object and returns a boolean.
 */
package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.FeedbackInfo;
import com.torrerio.iportal.web.commontypes.FeedbackInfoSearchParameter;
import com.torrerio.iportal.web.commontypes.FeedbackReplyFullSetting;
import com.torrerio.iportal.web.commontypes.FeedbackReviewFullSetting;
import com.torrerio.services.components.commontypes.Page;

import java.util.List;

public interface FeedbackInfoComponent {

	boolean addFeedbackInfo(FeedbackInfo feedbackInfo);

	Page<FeedbackInfo> getFeedbackInfos(FeedbackInfoSearchParameter searchParameter);

	boolean deleteFeedbackInfos(List<Integer> ids);
	
	FeedbackInfo getFeedbackInfoById(Integer id);
	
	boolean updateFeedbackReviewStatus(FeedbackReviewFullSetting feedbackReviewFullSetting);
	
	boolean updateFeedbackReplyStatus(FeedbackReplyFullSetting feedbackReplyFullSetting);
	
}
