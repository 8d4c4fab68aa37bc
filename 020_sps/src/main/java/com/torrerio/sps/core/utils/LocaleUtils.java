/*
 * Reports whether the locale from Properties has the language tag zh-CN or zh-TW; any other tag,
 * even plain zh, gives false.
 */
package com.torrerio.sps.core.utils;

import cn.hutool.core.util.StrUtil;

import com.torrerio.sps.core.Properties;

import java.util.Locale;

/**
 * @Description : 本地化帮助类
 */
public class LocaleUtils {

	public static boolean isChineseEnvironment() {
		String languageTag = Properties.getLocale().toLanguageTag();
		return StrUtil.equals(languageTag, Locale.SIMPLIFIED_CHINESE.toLanguageTag()) ||
				StrUtil.equals(languageTag, Locale.TRADITIONAL_CHINESE.toLanguageTag());
	}

}
