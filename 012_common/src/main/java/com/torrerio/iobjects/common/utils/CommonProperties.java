/*
 * Looks up localized strings in a resource bundle for the default locale, and falls back to the
 * key itself whenever the bundle or the key cannot be found.
 */
package com.torrerio.iobjects.common.utils;

import java.util.Locale;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommonProperties {
  private CommonProperties() {}

  private static final Logger logger = LoggerFactory.getLogger(CommonProperties.class);

  /**
   * 使用指定的资源文件与 KEY 符合 Locale 进行国际化.
   *
   * @param key  属性文件key
   * @param resourceName 属性文件名称
   * @return 国际化后的字符串.
   */
  public static String getString(String resourceName,String key) {
    if (StringUtils.isNullOrEmpty(key)) {
      // An empty or null key yields an empty string without touching any bundle.
      return "";
    }
    ResourceBundle resourceBundle;
    try {
      resourceBundle = ResourceBundle.getBundle(resourceName, Locale.getDefault());
    } catch (Exception e) {
      logger.error("resource bundle: {} is not exist: ", resourceName);
      // Returning the key gives callers printable text even when the bundle fails to load.
      return key;
    }
    if (resourceBundle.containsKey(key)) {
      return resourceBundle.getString(key);
    } else {
      logger.error("key: {} is not exist in resource bundle: {}", key, resourceName);
      return key;
    }
  }

  public static String getString(String key) {
    return getString("iobjects-common",key);
  }
}
