/*
 * Looks up locale-aware strings from resource bundles, using one static locale shared by every
 * subclass and caller. The locale starts as the JVM default, and setLocale replaces it for all
 * later lookups. getString never throws for missing data: it falls back to the key itself and can
 * log a warning.
 */
package com.torrerio.sps.core;

import com.torrerio.iobjects.common.utils.StringUtils;

import java.util.Locale;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 获取资源配置文件
 *
 */
public abstract class Properties {
    private static final Logger logger = LoggerFactory.getLogger(Properties.class);
    private static Locale locale;

    static {
        locale = Locale.getDefault();
    }

    /**
     * locale
     *
     * @return locale
     */
    public static Locale getLocale() {
        return locale;
    }

    /**
     * These checks compare only the language code, so any country variant matches; zh_CN and zh_TW
     * both count as Chinese.
     */
    public static boolean isChinese() {
        return "zh".equalsIgnoreCase(locale.getLanguage());
    }

    public static boolean isEnglish() {
        return "en".equalsIgnoreCase(locale.getLanguage());
    }

    public static boolean isJapan() {
        return "ja".equalsIgnoreCase(locale.getLanguage());
    }

    public static boolean isRussian() {
        return "ru".equalsIgnoreCase(locale.getLanguage());
    }

    public static boolean isFrench() {
        return "fr".equalsIgnoreCase(locale.getLanguage());
    }

    public static boolean isSpanish() {
        return "es".equalsIgnoreCase(locale.getLanguage());
    }

    public static void setLocale(String language, String country){
        locale = new Locale(language, country);
    }

    /**
     * An empty key yields "" and an empty bundle name yields the key. A missing bundle or key also
     * yields the key, with a warning logged only when isPrintLog is set. Example:
     * getString("sps-core", "x", false) with no "x" entry returns "x".
     */
    public static String getString(String bundle, String key, boolean isPrintLog) {
        if (StringUtils.isNullOrEmpty(key)) {
            return "";
        }

        if (StringUtils.isNullOrEmpty(bundle)) {
            return key;
        }

        ResourceBundle rb;
        try {
            // The bundle is resolved on each call with the current shared locale, so setLocale
            // takes effect on the next lookup.
            rb = ResourceBundle.getBundle(bundle, getLocale());
        } catch (Exception e) {
            if (isPrintLog) {
                logger.warn("resource bundle: {} is not exist: ", bundle);
            }
            return key;
        }

        if (rb.containsKey(key)) {
            return rb.getString(key);
        } else {
            if (isPrintLog) {
                logger.warn("key: {} is not exist in resource bundle: {}", key, bundle);
            }
            return key;
        }
    }

    /**
     * Logs warnings by default.
     */
    public static String getString(String bundle, String key) {
        return getString(bundle, key, true);
    }
}
