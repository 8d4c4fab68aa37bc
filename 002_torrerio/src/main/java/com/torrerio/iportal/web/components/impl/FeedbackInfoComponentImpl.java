/*
 * Validates feedback input and passes it to the feedback DAO, which does all storage, search,
 * deletion and status updates. Each method screens out null or incomplete arguments first and
 * returns false or null for them without calling the DAO; otherwise the DAO's result is returned
 * unchanged.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.web.commontypes.FeedbackInfo;
import com.torrerio.iportal.web.commontypes.FeedbackInfoSearchParameter;
import com.torrerio.iportal.web.commontypes.FeedbackReplyFullSetting;
import com.torrerio.iportal.web.commontypes.FeedbackReviewFullSetting;
import com.torrerio.iportal.web.components.FeedbackInfoComponent;
import com.torrerio.iportal.web.dao.FeedbackInfoDao;
import com.torrerio.services.components.commontypes.Page;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("feedbackInfoComponent")
public class FeedbackInfoComponentImpl implements FeedbackInfoComponent {
    @Autowired
    private FeedbackInfoDao feedbackInfoDao;

    @Override
    public boolean addFeedbackInfo(FeedbackInfo feedbackInfo) {
        // A record is rejected when it is null, when reviewStatus or replied is null, or when any
        // of name, userName, title or content is null, empty or whitespace only; other fields are
        // not checked here.
        if (feedbackInfo == null || !ObjectUtils.allNotNull(feedbackInfo.reviewStatus, feedbackInfo.replied)
                || StringUtils.isAnyBlank(feedbackInfo.name, feedbackInfo.userName, feedbackInfo.title, feedbackInfo.content)) {
            return false;
        }
        return this.feedbackInfoDao.insertFeedbackInfo(feedbackInfo);
    }

    @Override
    public Page<FeedbackInfo> getFeedbackInfos(FeedbackInfoSearchParameter feedbackSearchParameter) {
        // A null search parameter is replaced by a default one, so the DAO never receives null and
        // callers may pass null to list with default criteria.
        feedbackSearchParameter = null != feedbackSearchParameter ? feedbackSearchParameter : new FeedbackInfoSearchParameter();
        return feedbackInfoDao.selectFeedbackInfos(feedbackSearchParameter);
    }

    @Override
    public boolean deleteFeedbackInfos(List<Integer> feedbackIds) {
        // Short-circuiting keeps a null or empty id list from reaching the DAO; it yields false,
        // the same result as a failed delete.
        return CollectionUtils.isNotEmpty(feedbackIds) && feedbackInfoDao.deleteFeedbackInfos(feedbackIds);
    }

    @Override
    public FeedbackInfo getFeedbackInfoById(Integer feedbackId) {
        return feedbackId != null ? feedbackInfoDao.selectFeedbackInfoById(feedbackId) : null;
    }

    @Override
    public boolean updateFeedbackReviewStatus(FeedbackReviewFullSetting feedbackReviewFullSetting) {
        // Only feedbackId is required here, and the same rule applies to the reply update below;
        // the other fields of the setting reach the DAO unchecked.
        return feedbackReviewFullSetting != null && ObjectUtils.allNotNull(feedbackReviewFullSetting.feedbackId)
                && feedbackInfoDao.updateFeedbackReviewStatus(feedbackReviewFullSetting);
    }

    @Override
    public boolean updateFeedbackReplyStatus(FeedbackReplyFullSetting feedbackReplyFullSetting) {
        return feedbackReplyFullSetting != null && ObjectUtils.allNotNull(feedbackReplyFullSetting.feedbackId)
                && feedbackInfoDao.updateFeedbackReplyStatus(feedbackReplyFullSetting);
    }
}
