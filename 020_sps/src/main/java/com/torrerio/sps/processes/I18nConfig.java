/*
 * Stores localized strings as language tag → (key → value). The overloads without a language use
 * the tag of Properties.getLocale(), read at each call, so changing the locale later changes where
 * new values go and which ones are read.
 */
package com.torrerio.sps.processes;

import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.Properties;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class I18nConfig {

    /**
     * 语言-配置项
     */
    private Map<String, Map<String, String>> i18nSupports = new HashMap<>();

    public I18nConfig() {
    }

    public Map<String, Map<String, String>> getI18nSupports() {
        // Shallow copy: adding or removing languages on the result doesn't affect this object, but
        // the inner per-language maps are shared.
        return new HashMap<>(this.i18nSupports);
    }

    public void setI18nSupports(Map<String, Map<String, String>> i18nSupports) {
        // Copies the outer map only; the inner maps passed in are kept by reference.
        this.i18nSupports = new HashMap<>(i18nSupports);
    }

    public void addI18nSupport(String language, Map<String, String> properties) {
        // Merges into an existing language map, creating it if absent; existing keys are
        // overwritten.
        this.i18nSupports.computeIfAbsent(language, k -> new HashMap<>()).putAll(properties);
    }

    public void addProperty(String language, String key, String value) {
        this.i18nSupports.computeIfAbsent(language, k -> new HashMap<>()).put(key, value);
    }

    public void addProperty(String key, String value) {
        addProperty(Properties.getLocale().toLanguageTag(), key, value);
    }

    public String getProperty(String language, String key) {
        // Looks up the language map, then the key in it, falling back to the empty string through
        // orElse.
        return Optional.ofNullable(this.i18nSupports.get(language)).map(m -> m.get(key)).orElse("");
    }

    public String getProperty(String key) {
        return getProperty(Properties.getLocale().toLanguageTag(), key);
    }

}
