/*
 * Reads the locale config JSON under the application directory to list supported language names,
 * falling back to Chinese and English. It also merges a language's message JSON with the base
 * language's messages, so that keys with no translation take the base text.
 */
package com.torrerio.iportal.web.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONValidator;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.TypedResourceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * 语言工具类
 * 
 */
public class LocaleUtil {
    private static TypedResourceManager<IPortalResource> resourceManager = new TypedResourceManager<>(IPortalResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(LocaleUtil.class, resourceManager);
    public static final String DEFAULT_LOCALES_CONFIG_FILE_PATH = "." + File.separator + "resources" + File.separator + "web-ui" + File.separator + "config"
            + File.separator + "locales" + File.separator + "locales.json";
    /**
     * Arrays.asList gives a fixed-size list that getSupportedLanguages may return directly, so
     * callers cannot add elements to it.
     */
    public static final List<String> DEFAULT_SUPPORTED_LANGUAGES = Arrays.asList("zh", "en");

    private LocaleUtil() {

    }

    /**
     * 获取国际化配置文件内容，不存在返回null
     */
    public static String getLocalesConfigContent() {
        String content = null;
        String filePath = Tool.getApplicationPath(DEFAULT_LOCALES_CONFIG_FILE_PATH);
        // A missing file and a read error are both logged at debug level, and in either case the
        // method returns null.
        try (InputStream in = new FileInputStream(filePath)) {
            content = IOUtils.toString(in, StandardCharsets.UTF_8);
        } catch (FileNotFoundException e) {
            logger.debug(filePath + " does not exist.");
        } catch (IOException e) {
            logger.debug(e.getMessage(), e);
        }
        return content;
    }

    /**
     * 获取系统支持的语言
     */
    public static List<String> getSupportedLanguages() {
        List<String> supportedLangs = new ArrayList<>();
        String content = getLocalesConfigContent();
        if (StringUtils.isNotBlank(content)
                && JSONValidator.from(content).setSupportMultiValue(true).validate()) {
            JSONObject json = JSON.parseObject(content);
            if (json != null) {
                JSONArray locales = json.getJSONArray("locales");
                if (CollectionUtils.isNotEmpty(locales)) {
                    for (int i = 0; i < locales.size(); i++) {
                        JSONObject localJson = locales.getJSONObject(i);
                        String localeName = localJson.getString("name");
                        if (StringUtils.isNotBlank(localeName)) {
                            // Names are lowercased, so "EN" becomes "en", and blank names are
                            // skipped.
                            supportedLangs.add(localeName.toLowerCase());
                        }
                    }
                }
            }
        }
        if (supportedLangs.isEmpty()) {
            supportedLangs = DEFAULT_SUPPORTED_LANGUAGES;
        }
        return supportedLangs;
    }

    /**
     * 根据local.message更新其他语言定时中未翻译的字段
     * 
     * @param localeMessageContent
     *            基础语言环境的json格式de内容
     * @param otherLocaleMessageContent
     *            其他语言环境的json格式的内容
     */
    public static String updateOtherLocaleMessageContent(String localeMessageContent, String otherLocaleMessageContent) {
        // The result keeps exactly the base keys, and a value is taken from the other language
        // only when it is not blank. For example, base {"a":"A","b":"B"} and other
        // {"a":"X","c":"Y"} give {"a":"X","b":"B"}. The base content must parse to an object,
        // while a null other is treated as empty.
        JSONObject otherLocaleMessageJson = JSON.parseObject(otherLocaleMessageContent);
        if (otherLocaleMessageJson == null) {
            otherLocaleMessageJson = new JSONObject();
        }
        JSONObject defaultLocaleMessageJson = JSON.parseObject(localeMessageContent);
        Set<String> localeMessageKeys = defaultLocaleMessageJson.keySet();
        JSONObject newJSONObject = new JSONObject();
        for (String key : localeMessageKeys) {
            if (StringUtils.isBlank(otherLocaleMessageJson.getString(key))) {
                newJSONObject.put(key, defaultLocaleMessageJson.getString(key));
            } else {
                newJSONObject.put(key, otherLocaleMessageJson.getString(key));
            }

        }
        return newJSONObject.toJSONString();
    }
}
