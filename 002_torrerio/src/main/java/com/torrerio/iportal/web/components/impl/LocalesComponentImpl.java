/*
 * Reads and stores per-page translations through LocalesDao. Reads fall back to English when the
 * requested locale has none. An update saves the given message, then derives and saves a version
 * for each other supported language, all inside one transaction. saveLocaleMessage performs the
 * update-or-insert for every write.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.web.commontypes.LocaleMessage;
import com.torrerio.iportal.web.components.LocalesComponent;
import com.torrerio.iportal.web.dao.LocalesDao;
import com.torrerio.iportal.web.utils.LocaleUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("localesComponent")
public class LocalesComponentImpl implements LocalesComponent {

    @Autowired
    private LocalesDao localesDao;

    @Override
    public List<LocaleMessage> getLocaleMessages(String locale, String pageId) {
        if (StringUtils.isBlank(locale)) {
            return new ArrayList<>();
        }
        List<LocaleMessage> localeMessages = localesDao.selectLocaleMessages(locale, pageId);
        // The fallback runs only when the first query is empty and the locale is not already en in
        // any case; if en is empty too, that result is returned as it is.
        if (CollectionUtils.isEmpty(localeMessages) && !StringUtils.equalsIgnoreCase(locale, "en")) {
            localeMessages = localesDao.selectLocaleMessages("en", pageId);
        }
        return localeMessages;
    }

    @Override
    @Transactional
    public boolean updateLocaleMessage(LocaleMessage localeMessage, List<String> supportedLanguages) {
        if (localeMessage == null || CollectionUtils.isEmpty(supportedLanguages)) {
            return false;
        }
        String pageId = localeMessage.pageId;
        String message = localeMessage.message;
        // A blank locale, page id or message rejects the update before anything is written.
        if (StringUtils.isBlank(localeMessage.locale) || StringUtils.isBlank(pageId) || StringUtils.isBlank(message)) {
            return false;
        }
        boolean result = saveLocaleMessage(localeMessage);
        for (String pageLocale : supportedLanguages) {
            // The edited locale is matched case-insensitively and skipped, since it was already
            // saved above.
            if (StringUtils.equalsIgnoreCase(pageLocale, localeMessage.locale)) {
                continue;
            }
            List<LocaleMessage> dbLocaleMessages = localesDao.selectLocaleMessages(pageLocale, pageId);
            String newMessage = null;
            // A language with no stored message gets the new text verbatim; otherwise LocaleUtil
            // combines the new text with the first stored message for that page.
            if (CollectionUtils.isEmpty(dbLocaleMessages)) {
                newMessage = message;
            } else {
                newMessage = LocaleUtil.updateOtherLocaleMessageContent(message, dbLocaleMessages.get(0).message);
            }
            // The save runs first, so every language is still saved after an earlier failure;
            // the result stays false once any save has failed.
            result = saveLocaleMessage(new LocaleMessage(pageId, pageLocale, newMessage)) && result;
        }
        return result;
    }

    /**
     * Updates when a row for this locale and page id exists and inserts otherwise, returning the
     * DAO's flag.
     */
    private boolean saveLocaleMessage(LocaleMessage localeMessage) {
        boolean result = false;
        if (localesDao.isLocaleMessageExist(localeMessage.locale, localeMessage.pageId)) {
            result = localesDao.updateLocaleMessage(localeMessage);
        } else {
            result = localesDao.insertLocaleMessage(localeMessage);
        }
        return result;
    }

}
