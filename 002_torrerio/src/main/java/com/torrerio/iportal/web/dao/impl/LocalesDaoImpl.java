/*
 * Stores and queries localized messages keyed by locale and page id through an injected MyBatis
 * SqlSession, using the "LocaleMessage" statements. The lookup, the existence check and the delete
 * each build a map from those two keys, using the shared constant names. Insert and update succeed
 * only on exactly one affected row.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.web.commontypes.LocaleMessage;
import com.torrerio.iportal.web.dao.LocalesDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository("localesDao")
public class LocalesDaoImpl implements LocalesDao {

    /**
     * Map key names shared by every locale and pageId query; they must match the parameter names
     * in the mapped statements.
     */
    private static final String PAGE_ID_KEY = "pageId";
    private static final String LOCALE_KEY = "locale";
    @Autowired
    public SqlSession session;

    @Override
    public List<LocaleMessage> selectLocaleMessages(String locale, String pageId) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(LOCALE_KEY, locale);
        map.put(PAGE_ID_KEY, pageId);
        return session.selectList("LocaleMessage.selectLocaleMessages", map);
    }

    @Override
    public boolean insertLocaleMessage(LocaleMessage localeMessage) {
        int effectRow = session.insert("LocaleMessage.insertLocaleMessage", localeMessage);
        // Success means exactly one row. Zero rows and more than one row both give false.
        return effectRow == 1;
    }

    @Override
    public boolean updateLocaleMessage(LocaleMessage localeMessage) {
        int effectRow = session.update("LocaleMessage.updateLocaleMessage", localeMessage);
        return effectRow == 1;
    }

    @Override
    public boolean isLocaleMessageExist(String locale, String pageId) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(LOCALE_KEY, locale);
        map.put(PAGE_ID_KEY, pageId);
        // The statement returns a count that is unboxed into an int; any positive count means the
        // locale and page pair exists.
        int effectRow = session.selectOne("LocaleMessage.isLocaleMessageExist", map);
        return effectRow > 0;
    }

    @Override
    public boolean deleteLocaleMessages(String locale, String pageId) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(LOCALE_KEY, locale);
        map.put(PAGE_ID_KEY, pageId);
        int effectRow = session.delete("LocaleMessage.deleteLocaleMessages", map);
        // True when at least one message for the pair was removed.
        return effectRow > 0;
    }

}
