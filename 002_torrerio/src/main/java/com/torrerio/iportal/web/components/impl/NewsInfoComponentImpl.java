/*
 * Validates news requests and hands them to NewsInfoDao. Each write method checks its input first
 * and, through short-circuit evaluation, calls the DAO only when the checks pass; otherwise it
 * returns false. Reading one item by id also raises that item's visit count.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.web.commontypes.NewsInfo;
import com.torrerio.iportal.web.commontypes.NewsInfoSearchParameter;
import com.torrerio.iportal.web.commontypes.NewsPublishedSetting;
import com.torrerio.iportal.web.components.NewsInfoComponent;
import com.torrerio.iportal.web.dao.NewsInfoDao;
import com.torrerio.services.components.commontypes.Page;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 资讯相关的Component接口实现类
 *
 */
@Service("newsInfoComponent")
public class NewsInfoComponentImpl implements NewsInfoComponent {

    @Autowired
    private NewsInfoDao newsInfoDao;

    @Override
    public boolean addNewsInfo(NewsInfo newsInfo) {
        // A new item needs a title and an author user name, neither of them blank.
        return newsInfo != null && StringUtils.isNotBlank(newsInfo.title) && StringUtils.isNotBlank(newsInfo.userName)
                && newsInfoDao.insertNewsInfo(newsInfo);
    }

    @Override
    public boolean updateNewsInfo(NewsInfo newsInfo) {
        // Updates are keyed by id, so an item without an id is rejected.
        return newsInfo != null && newsInfo.id != null && newsInfoDao.updateNewsInfo(newsInfo);
    }

    @Override
    public boolean updateNewsInfosPublishedStatus(NewsPublishedSetting setting) {
        // Requires at least one id and an explicit published flag; a null flag is refused rather
        // than treated as false.
        return (setting != null && ArrayUtils.isNotEmpty(setting.newsIds) && setting.published != null)
                && newsInfoDao.updateNewsInfosPublishedStatus(setting);
    }

    @Override
    @Transactional
    public NewsInfo getNewsInfoById(Integer newsId) {
        // A null id, or an id with no matching item, returns null and counts no visit. Otherwise
        // the count is raised by id in the same transaction as the read.
        NewsInfo newsInfo = newsId != null ? newsInfoDao.selectNewsInfoById(newsId) : null;
        if (newsInfo != null) {
            // 更新访问量
            newsInfoDao.updateNewsInfoVisitCount(newsInfo.id);
        }
        return newsInfo;
    }

    @Override
    @Transactional
    public Page<NewsInfo> getNewsInfos(NewsInfoSearchParameter searchParam) {
        // A null search parameter is replaced by a default one, so the DAO always receives a
        // non-null parameter.
        searchParam = searchParam == null ? new NewsInfoSearchParameter() : searchParam;
        return newsInfoDao.selectNewsInfos(searchParam);
    }

    @Override
    public boolean deleteNewsInfos(List<Integer> newsIds) {
        return CollectionUtils.isNotEmpty(newsIds) && newsInfoDao.deleteNewsInfos(newsIds);
    }
}
