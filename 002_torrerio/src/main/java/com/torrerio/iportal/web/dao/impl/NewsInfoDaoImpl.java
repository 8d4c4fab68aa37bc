/*
 * Stores and reads news items through MyBatis statements in the NewsInfo namespace. Inserts draw
 * random ids from a shared SecureRandom and retry when the key already exists. Updates report
 * success by affected-row count. Searches return pages built from a list query and a count query.
 * Both search methods pass the keywords through DaoTool.buildKeyword before querying and through
 * DaoTool.restoreKeyword once the queries finish.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.web.commontypes.NewsInfo;
import com.torrerio.iportal.web.commontypes.NewsInfoSearchParameter;
import com.torrerio.iportal.web.commontypes.NewsPublishedSetting;
import com.torrerio.iportal.web.dao.NewsInfoDao;
import com.torrerio.iportal.web.utils.DaoTool;
import com.torrerio.services.components.commontypes.Page;

import java.security.SecureRandom;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.stereotype.Repository;

@Repository("newsInfoDao")
public class NewsInfoDaoImpl implements NewsInfoDao {
    @Autowired
    public SqlSession session;

    /**
     * Static, so one generator is shared by every instance and every insert call.
     */
    private static SecureRandom secureRandom = new SecureRandom();

    /**
     * 添加动态数据信息
     */
    @Override
    public boolean insertNewsInfo(NewsInfo newsInfo) {
        // A null item, a blank title or a blank userName returns false before any id is drawn.
        if (newsInfo == null || StringUtils.isBlank(newsInfo.title) || StringUtils.isBlank(newsInfo.userName)) {
            return false;
        }
        // A null published flag becomes false; true stays true.
        newsInfo.published = newsInfo.published != null && newsInfo.published;
        int insertCount = 0;
        int tryCount = 0;
        // Up to five attempts, each with a fresh random id. Only a duplicate key counts as a failed
        // attempt; any other failure is thrown. After five failures the id is left null and false
        // is returned.
        while (tryCount < 5) {
            try {
                newsInfo.id = DaoTool.randomId(secureRandom);
                insertCount = session.insert("NewsInfo.insertNewsInfo", newsInfo);
                break;
            } catch (DuplicateKeyException e) {
                newsInfo.id = null;
                tryCount++;
            }
        }
        // True when the attempt that got through wrote one row; after five clashes insertCount is
        // still 0.
        return insertCount == 1;
    }

    @Override
    public boolean updateNewsInfo(NewsInfo newsInfo) {
        // An item without an id returns false; success means exactly one row changed.
        if (newsInfo == null || newsInfo.id == null) {
            return false;
        }

        int updateCount = session.update("NewsInfo.updateNewsInfo", newsInfo);
        return updateCount == 1;
    }

    @Override
    public boolean updateNewsInfosPublishedStatus(NewsPublishedSetting newsPublishedSetting) {
        if (newsPublishedSetting == null || ArrayUtils.isEmpty(newsPublishedSetting.newsIds)
                || newsPublishedSetting.published == null) {
            return false;
        }

        // Needs a non-empty id array and a non-null flag; success is any changed row, e.g. three
        // ids with one match still gives true.
        return session.update("NewsInfo.updateNewsInfosPublishedStatus", newsPublishedSetting) > 0;
    }

    @Override
    public boolean updateNewsInfoVisitCount(Integer newsId) {
        if (newsId == null) {
            return false;
        }
        // The bare id is the statement parameter; true only if exactly one row changed.
        return session.update("NewsInfo.updateNewsInfoVisitCount", newsId) == 1;
    }

    @Override
    public NewsInfo selectNewsInfoById(Integer newsId) {
        if (newsId == null) {
            return null;
        }
        return session.selectOne("NewsInfo.selectNewsInfoById", newsId);
    }

    @Override
    public Page<NewsInfo> selectNewsInfos(NewsInfoSearchParameter searchParameter) {
        // Keywords are built before both queries and restored only after the count query, so
        // restoreKeyword is skipped if either query throws; setSearchParameter runs after the
        // restore.
        DaoTool.buildKeyword(searchParameter.keywords);
        List<NewsInfo> newsInfos = session.selectList("NewsInfo.selectNewsInfos", searchParameter);
        Page<NewsInfo> page = new Page<>();
        page.content = newsInfos;
        page.currentPage = searchParameter.currentPage;
        page.pageSize = searchParameter.pageSize;
        page.total = session.selectOne("NewsInfo.selectNewsInfosCount", searchParameter);
        page.calculateTotalPage();
        DaoTool.restoreKeyword(searchParameter.keywords);
        page.setSearchParameter(searchParameter);
        return page;
    }

    @Override
    public Integer selectNewsInfosCount(NewsInfoSearchParameter searchParameter) {
        // Same build and restore bracket, around the count query alone.
        DaoTool.buildKeyword(searchParameter.keywords);
        Integer count = session.selectOne("NewsInfo.selectNewsInfosCount", searchParameter);
        DaoTool.restoreKeyword(searchParameter.keywords);
        return count;
    }

    @Override
    public boolean deleteNewsInfos(List<Integer> newsIds) {
        // An empty or null list returns false without a delete; otherwise any deleted row gives
        // true.
        if (CollectionUtils.isEmpty(newsIds)) {
            return false;
        }
        return session.delete("NewsInfo.deleteNewsInfos", newsIds) > 0;
    }

}
