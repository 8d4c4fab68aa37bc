/*
 * Declares create, update, lookup by id, paged search and batch delete for NewsInfo. The published
 * status is changed separately, through a NewsPublishedSetting.
 */
package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.NewsInfo;
import com.torrerio.iportal.web.commontypes.NewsInfoSearchParameter;
import com.torrerio.iportal.web.commontypes.NewsPublishedSetting;
import com.torrerio.services.components.commontypes.Page;

import java.util.List;

public interface NewsInfoComponent {

    boolean addNewsInfo(NewsInfo newsInfo);

    boolean updateNewsInfo(NewsInfo newsInfo);

    /**
     * One NewsPublishedSetting carries the whole published-status change.
     */
    boolean updateNewsInfosPublishedStatus(NewsPublishedSetting newsPublishedSetting);

    NewsInfo getNewsInfoById(Integer id);

    Page<NewsInfo> getNewsInfos(NewsInfoSearchParameter businessParameter);

    boolean deleteNewsInfos(List<Integer> ids);
}
