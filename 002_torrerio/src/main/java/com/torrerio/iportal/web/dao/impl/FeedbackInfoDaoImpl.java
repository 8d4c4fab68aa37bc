/*
 * Stores and reads feedback records through an injected MyBatis SqlSession using FeedbackInfo
 * statements. Inserts check required fields, then draw a random id from a shared SecureRandom and
 * retry on duplicate keys. The paged search rewrites the keywords for querying, runs list and
 * count queries, then restores the keywords before attaching the parameter to the page. Deletes
 * and status updates report success from affected row counts, returning false on null or empty
 * input without touching the database.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.web.commontypes.FeedbackInfo;
import com.torrerio.iportal.web.commontypes.FeedbackInfoSearchParameter;
import com.torrerio.iportal.web.commontypes.FeedbackReplyFullSetting;
import com.torrerio.iportal.web.commontypes.FeedbackReviewFullSetting;
import com.torrerio.iportal.web.dao.FeedbackInfoDao;
import com.torrerio.iportal.web.utils.DaoTool;
import com.torrerio.services.components.commontypes.Page;

import java.security.SecureRandom;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.stereotype.Repository;

/**
 * 反馈功能数据访问层
 */
@Repository("feedbackInfoDao")
public class FeedbackInfoDaoImpl implements FeedbackInfoDao {
    @Autowired
    public SqlSession session;
    /**
     * Static and shared by all calls; each insert attempt draws a fresh id from it through
     * DaoTool.randomId.
     */
    private static SecureRandom secureRandom = new SecureRandom();


    /**
     * 插入一条反馈数据
     * @param feedbackInfo 反馈信息存入的对象
     */
    @Override
    public boolean insertFeedbackInfo(FeedbackInfo feedbackInfo) {
        //1. 参数合法性检测
        if (feedbackInfo != null
                && ObjectUtils.allNotNull(feedbackInfo, feedbackInfo.reviewStatus, feedbackInfo.replied)
                && !StringUtils.isAnyBlank(feedbackInfo.name, feedbackInfo.userName, feedbackInfo.title, feedbackInfo.content)) {

            //2. 获取一个安全整形id并尝试插入
            int count = 0;
            // Ids are random, so an insert can fail on a clash; up to five ids are tried. A
            // duplicate key is swallowed and the id cleared, any other exception is thrown, and the
            // loop stops at the first insert that does not throw. If all five clash, count stays 0,
            // the id is left null and false is returned.
            for (int i = 0; i < 5; i++) {
                try {
                    feedbackInfo.id = DaoTool.randomId(secureRandom);
                    count = this.session.insert("FeedbackInfo.insertFeedbackInfo", feedbackInfo);
                    break;
                } catch (DuplicateKeyException ignore) {
                    feedbackInfo.id = null;
                }
            }

            //3. 根据是否插入成功返回
            return count == 1;
        }
        // Reached when the object, its review or reply status is null, or any of name, userName,
        // title or content is blank.
        return false;
    }

    /**
     * 返回所需的反馈信息(分页)
     *
     * @param searchParameter 筛选参数
     */
    @Override
    public Page<FeedbackInfo> selectFeedbackInfos(FeedbackInfoSearchParameter searchParameter) {
        //1. 对搜索对象进行转换
        searchParameter = searchParameter == null ? new FeedbackInfoSearchParameter() : searchParameter;
        // Changes the keywords in place, so the same altered values reach both the list and the
        // count query.
        DaoTool.buildKeyword(searchParameter.keywords);

        //2. 查询结果并返回
        List<FeedbackInfo> feedbackInfoList = this.session.selectList("FeedbackInfo.selectFeedbackInfos", searchParameter);
        Page<FeedbackInfo> feedbackInfoPage = new Page<>();
        feedbackInfoPage.content = feedbackInfoList;
        feedbackInfoPage.currentPage = searchParameter.currentPage;
        feedbackInfoPage.pageSize = searchParameter.pageSize;
        // Count and page fields are set before calculateTotalPage, which works from them.
        feedbackInfoPage.total = session.selectOne("FeedbackInfo.selectFeedbackInfosCount", searchParameter);
        feedbackInfoPage.calculateTotalPage();

        //3. 恢复现场并将搜索对象封装
        DaoTool.restoreKeyword(searchParameter.keywords);
        // The page carries the parameter with its keywords already restored, so callers see what
        // they sent.
        feedbackInfoPage.setSearchParameter(searchParameter);
        return feedbackInfoPage;
    }

    /**
     * 在数据库中批量删除数据
     *
     * @param feedBackIds 需要删除feebackInfo的id
     */
    @Override
    public boolean deleteFeedbackInfos(List<Integer> feedBackIds) {
        // A null or empty list short-circuits to false with no delete; otherwise true when any row
        // was removed.
        return CollectionUtils.isNotEmpty(feedBackIds) && this.session.delete("FeedbackInfo.deleteFeedbackInfos", feedBackIds) > 0;
    }

    /**
     * 根据id返回反馈信息
     *
     * @param feedbackId 反馈信息的id
     */
    @Override
    public FeedbackInfo selectFeedbackInfoById(Integer feedbackId) {
        // A null id returns null without querying.
        return feedbackId != null ?
                this.session.selectOne("FeedbackInfo.selectFeedbackInfoById", feedbackId)
                : null;
    }

    /**
     * 更新feebackInfo的审核状态
     *
     * @param feedbackReviewFullSetting 审核对象
     */
    @Override
    public boolean updateFeedbackReviewStatus(FeedbackReviewFullSetting feedbackReviewFullSetting) {
        // True only when exactly one row was updated; a null setting or feedbackId gives false
        // with no update.
        return feedbackReviewFullSetting != null
                && ObjectUtils.allNotNull(feedbackReviewFullSetting, feedbackReviewFullSetting.feedbackId)
                && this.session.update("FeedbackInfo.updateFeedbackReviewStatus", feedbackReviewFullSetting) == 1;
    }

    /**
     * 更新反馈的回复状态
     *
     * @param feedbackReplyFullSetting 回复对象
     */
    @Override
    public boolean updateFeedbackReplyStatus(FeedbackReplyFullSetting feedbackReplyFullSetting) {
        // Same rule as the review update: needs a feedbackId and exactly one updated row.
        return feedbackReplyFullSetting != null
                && ObjectUtils.allNotNull(feedbackReplyFullSetting, feedbackReplyFullSetting.feedbackId)
                && this.session.update("FeedbackInfo.updateFeedbackReplyStatus", feedbackReplyFullSetting) == 1;
    }
}
