/*
 * Stores localized messages keyed by a config file name and a key. Select, exists and delete all
 * take that pair, while insert and update take a whole LocaleMessage.
 */
package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.LocaleMessage;

import java.util.List;

public interface LocalesDao {
    List<LocaleMessage> selectLocaleMessages(String configFile,String key);

    boolean insertLocaleMessage(LocaleMessage localeMessage);

    boolean updateLocaleMessage(LocaleMessage localeMessage);

    boolean isLocaleMessageExist(String configFile, String key);

    boolean deleteLocaleMessages(String configFile, String key);
}
