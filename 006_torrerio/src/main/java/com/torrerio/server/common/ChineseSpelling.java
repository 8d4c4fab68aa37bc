package com.torrerio.server.common;

import cn.hutool.extra.pinyin.PinyinUtil;
import org.apache.commons.lang3.StringUtils;

/**
 * Spells Chinese characters of a name in pinyin (no separators, lower case); other characters stay
 * as they are. Names of services and resources are keyed by this spelling.
 */
public class ChineseSpelling {
    private static final ChineseSpelling INSTANCE = new ChineseSpelling();

    public static ChineseSpelling getInstance() {
        return INSTANCE;
    }

    public String getSpelling(String chs) {
        if (StringUtils.isEmpty(chs)) {
            return chs;
        }
        boolean hasChinese = false;
        for (int i = 0; i < chs.length() && !hasChinese; i++) {
            hasChinese = PinyinUtil.isChinese(chs.charAt(i));
        }
        // The pinyin engine is only needed (and only looked up) for names with Chinese characters.
        return hasChinese ? PinyinUtil.getPinyin(chs, "") : chs;
    }
}
