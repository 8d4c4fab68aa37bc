/*
 * Declares storage for news items. It covers insert and update, publish-status changes through a
 * NewsPublishedSetting, visit-count updates by id, lookup by id, paged search with a matching
 * count, and bulk deletion by ids.
 */
package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.NewsInfo;
import com.torrerio.iportal.web.commontypes.NewsInfoSearchParameter;
import com.torrerio.iportal.web.commontypes.NewsPublishedSetting;
import com.torrerio.services.components.commontypes.Page;

import java.util.List;

public interface NewsInfoDao {

    boolean insertNewsInfo(NewsInfo newsInfo);

    boolean updateNewsInfo(NewsInfo newsInfo);

    boolean updateNewsInfosPublishedStatus(NewsPublishedSetting newsPublishedSetting);

    boolean updateNewsInfoVisitCount(Integer newsInfoId);

    NewsInfo selectNewsInfoById(Integer newsInfoId);

    Page<NewsInfo> selectNewsInfos(NewsInfoSearchParameter newsInfoSearchParameter);


    /**
     * Takes the same search parameter as selectNewsInfos, so the total matches the paged listing.
     */
    Integer selectNewsInfosCount(NewsInfoSearchParameter searchParameter);

    boolean deleteNewsInfos(List<Integer> newsInfoIds);

}
