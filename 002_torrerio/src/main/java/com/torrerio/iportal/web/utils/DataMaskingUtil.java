/*
 * Masks the connection details of a DB workspace DataItem in place: the username and password
 * become "***" and the server keeps only its first and last characters.
 */
package com.torrerio.iportal.web.utils;

import com.torrerio.iportal.web.commontypes.DataItem;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

/**
 * 数据脱敏工具类
 */
public class DataMaskingUtil {

    /**
     * 数据脱敏占位符号
     * 注意：最好选用特殊符号，比如'*'等，字母等字符在查询时可能出问题。比如进行模糊查询是，有可能使用了占位符
     */
    private static final String maskPlaceholder = "***";

    private DataMaskingUtil() {
    }

    /**
     * 将DB工作空间中的敏感信息进行脱敏：用户名、密码替换为占位符，服务器保留第一个和最后一个字符，其余以占位符填充。
     */
    public static void maskDbWorkspaceSensitiveInfo(DataItem dataItem) {
        // Only DB_WORKSPACE items are changed. Items without meta info or connection info are left
        // as they are, and a null dataItem throws NullPointerException.
        ActionOnCondition.of(DataItem.DataItemType.DB_WORKSPACE.equals(dataItem.type))
                .ifTrue(() -> Optional.ofNullable(dataItem.dataMetaInfo).flatMap(dataMetaInfo -> Optional.ofNullable(dataMetaInfo.getDbWorkspaceConnectionInfo())).ifPresent(connectionInfo -> {
                    connectionInfo.password = maskPlaceholder;
                    connectionInfo.username = maskPlaceholder;
                    connectionInfo.server = keepBeginAndEndChar(connectionInfo.server);
                }));
    }

    /**
     * 保留字符串的首尾字符，中间进行数据脱敏（***）
     */
    public static String keepBeginAndEndChar(String val) {
        // "localhost" becomes "l***t" and a one-character "a" becomes "a****". Blank input is
        // returned unchanged.
        if (StringUtils.isBlank(val)) {
            return val;
        } else if (val.length() == 1) {
            return val + maskPlaceholder + "*";
        }
        return val.charAt(0) + maskPlaceholder + val.charAt(val.length() - 1);
    }

}
