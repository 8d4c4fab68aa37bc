/*
 * Decides whether a stored configuration describes compact storage. isCompact returns false when
 * the entity is absent. Otherwise it reads the bytes, decodes them as UTF-8, takes the text of the
 * first sml:StorageType element through getXmlContext and compares it with StorageType.Compact.
 * Any exception on the way is logged at info level and yields false.
 */
package com.torrerio.services.providers.util;

import com.torrerio.services.components.commontypes.StorageType;
import com.torrerio.services.util.DataOperator;
import com.torrerio.services.util.LogUtil;

import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;
import org.slf4j.cal10n.LocLogger;

public class SciFileAnalysisUtil {
    protected static final LocLogger logger = LogUtil.getLocLogger(SciFileAnalysisUtil.class);

    /**
     * When the tag is absent the extracted text is empty, so valueOf throws and isCompact's catch
     * turns that into false.
     */
    private static Boolean isCompactStorage(byte[] data) {
        String configStrs = new String(data, StandardCharsets.UTF_8);
        String storeType = getXmlContext(configStrs, "sml:StorageType", true);
        return StorageType.valueOf(StorageType.class, storeType) == StorageType.Compact;
    }

    /**
     * Plain substring search, not XML parsing: the start tag must appear exactly as <tag>, so one
     * with attributes is not found. For "<a><t>X</t></a>" and tag "t", innerFlag true gives "X"
     * and false gives "<t>X</t>".
     */
    public static String getXmlContext(String xml, String tag, Boolean innerFlag) {
        // 不考虑任意的边界条件
        if (xml.isEmpty()) {
            return "";
        }
        if (tag.isEmpty()) {
            return "";
        }
        String stag = "<" + tag + ">";
        String etag = "</" + tag + ">";
        int offset0 = xml.indexOf(stag);
        if (offset0 < 0) {
            return "";
        }
        int offset1 = xml.indexOf(etag, offset0);
        if (offset1 < 0) {
            return "";
        }
        if (offset1 <= offset0) {
            // 非法xml，不处理
            return "";
        }
        // 检测中间是否有其它开始标记
        int offset2 = xml.indexOf(stag, offset0 + 1);
        // Handles one level of nesting: "<t><t>a</t></t>" yields inner "<t>a</t>".
        if (offset2 >= 0 && offset2 < offset1) {
            // 存在嵌套的开始标记时，以下一个结束标记为准
            int tryOffset = xml.indexOf(etag, offset1 + 1);
            if (tryOffset >= 0) {
                offset1 = tryOffset;
            }
        }
        if (innerFlag) {
            return xml.substring(offset0 + stag.length(), offset1);
        } else {
            return xml.substring(offset0, offset1 + etag.length());
        }
    }

    @NotNull
    public static Boolean isCompact(DataOperator configDataOperator, String configPath) {
        Boolean isCompact = false;
        if (!configDataOperator.isEntitiesExist(configPath)) {
            return isCompact;
        }
        try {
            byte[] data = configDataOperator.readEntitiesDataToByteArray(configPath);
            isCompact = isCompactStorage(data);
        } catch (Exception e) {
            logger.info(e.getMessage(), e);
        }
        return isCompact;
    }

}
