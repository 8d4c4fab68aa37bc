/*
 * Wraps an AntiSamy policy loaded from the classpath and decides, for each parameter value,
 * whether it is kept, replaced or rejected according to ProcessMode. xssClean scans a value, and
 * cleanOrThrowExceptionIfChanged compares the unescaped result with the input.
 * filterWideCharacters looks for the string decoded from "%df\"" in UTF-8. Both send detected
 * changes through handleCleanResult, which logs and returns a replacement in CLEAN mode and throws
 * IllegalArgumentException in THROWERROR mode.
 */
package com.torrerio.server.host.webapp;

import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.commons.lang3.RegExUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.owasp.validator.html.AntiSamy;
import org.owasp.validator.html.CleanResults;
import org.owasp.validator.html.Policy;
import org.owasp.validator.html.PolicyException;
import org.owasp.validator.html.ScanException;
import org.slf4j.cal10n.LocLogger;

public class XssFilterTool {
    private static ResourceManager webAppResourceManager = new ResourceManager("com.torrerio.server.host.webapp.WebAppHost");
    private static final ResourceManager instanceAccessRecordManager = new ResourceManager("resource.InstanceAccessRecordManager");
    private static LocLogger logger = LogUtil.getLocLogger(XssFilterTool.class, webAppResourceManager);

    /**
     * Stays null when the resource is missing or cannot be parsed; such errors are only logged, so
     * construction does not fail.
     */
    private Policy policy;

    public XssFilterTool(String antisamyName) {
        // XssFilter's class loader resolves the resource name, and try-with-resources closes the
        // stream once Policy.getInstance has read it.
        try (InputStream inputStream = XssFilter.class.getClassLoader().getResourceAsStream(antisamyName);) {
            if (inputStream != null) {
                policy = Policy.getInstance(inputStream);
            }
        } catch (PolicyException e) {
            logger.error("failed init policy", e);
        } catch (IOException e) {
            logger.error("failed load policy file", e);
        }
    }

    /**
     * Apply configured antisamy policy to the given string.<br>
     * 再度使用StringEscapeUtils.unescapeHtml4以防漏网之鱼，如&lt;
     *
     * @param key
     * @param param
     */
    public String xssClean(String key, String param, ProcessMode processMode) {
        AntiSamy as = new AntiSamy();
        CleanResults cr = null;

        try {
            // The value is replaced only when the comparison below reports a change, and the
            // replacement is the still-escaped AntiSamy output rather than the unescaped text that
            // was compared.
            cr = as.scan(param, policy);
            String input = cr.getCleanHTML();
            // The cleaned output is unescaped so that text AntiSamy merely entity-encodes, e.g.
            // &amp;, compares equal to the input and is left alone.
            String unescaped = StringEscapeUtils.unescapeHtml4(input);
            // In THROWERROR mode a detected change makes cleanOrThrowExceptionIfChanged throw
            // IllegalArgumentException, which is not caught here and reaches the caller.
            if (!StringUtils.equals(cleanOrThrowExceptionIfChanged(key, param, unescaped, processMode), param)) {
                param = input;
            }
        } catch (PolicyException | ScanException e) {
            // A policy or scan failure rejects the value in THROWERROR mode and empties it in
            // CLEAN mode; otherwise the value is returned unchanged.
            if (ProcessMode.THROWERROR.equals(processMode)) {
                throw new IllegalArgumentException(instanceAccessRecordManager.getMessage("PARAMETERS_HAS_DANGER_CHARACTER", RegExUtils.replaceAll(key, "[\n\r]", " ")), e);
            } else {
                logger.error("failed scan " + param, e);
                if (ProcessMode.CLEAN.equals(processMode)) {
                    param = StringUtils.EMPTY;
                }
            }
        }
        return param;
    }

    /**
     * Returns origin when nothing meaningful changed. Empty input never counts as changed, while
     * an empty cleaned result for non-empty input always does. Otherwise CR, LF and spaces are
     * removed from both before comparing, so "a b" and "ab" count as equal; tabs are not removed.
     */
    protected String cleanOrThrowExceptionIfChanged(String parameterName, String origin, String clean, ProcessMode processMode) {
        if (StringUtils.isEmpty(origin)) {
            // 为空，不处理
            return origin;
        }
        if (StringUtils.isEmpty(clean)) {

            return handleCleanResult(parameterName, origin, clean, false, processMode);

        }
        // 处理换行,空字符,安全系数一般
        String linebreak = "\\r|\\n| ";
        String strippedClean = clean.replaceAll(linebreak, "");
        String strippedOrigin = origin.replaceAll(linebreak, "");
        if (!strippedOrigin.trim().equals(strippedClean.trim())) {
            return handleCleanResult(parameterName, origin, clean, false, processMode);
        } else {
            return origin;
        }

    }

    /**
     * needReplace chooses between removing matches of clean, used as a regular expression, from
     * origin (the wide-character case) and returning clean itself. CLEAN logs the parameter name
     * with both values, THROWERROR throws with the name only, and an unlisted mode keeps origin.
     */
    private String handleCleanResult(String parameterName, String origin, String clean, boolean needReplace, ProcessMode processMode) {
        String replacedStr = null;
        switch (processMode) {
            case CLEAN:
                if (needReplace)
                    replacedStr = StringUtils.replaceAll(origin, clean, "");
                else
                    replacedStr = clean;
                // 记录被清理的参数
                logger.warn(instanceAccessRecordManager.getMessage("CLEAN_DANGER_CHARACTER", new String[]{RegExUtils
                        .replaceAll(parameterName, "[\n\r]", " "), origin, clean}));
                return replacedStr;
            case THROWERROR:
                throw new IllegalArgumentException(instanceAccessRecordManager.getMessage("THROWERROR_FOR_PARAMETER", RegExUtils.replaceAll(parameterName, "[\n\r]", " ")));
            default:
                return origin;
        }
    }

    /**
     * 对宽字节(%df")的处理逻辑
     *
     * @param key
     * @param param
     * @return
     */
    public String filterWideCharacters(String key, String param, ProcessMode processMode) {
        String original = null;
        try {
            // The sequence is decoded on every call, and a value is handled only when it contains
            // it; in CLEAN mode every occurrence is removed and the rest of the value is kept.
            original = URLDecoder.decode("%df\"", "utf-8");
        } catch (UnsupportedEncodingException e) {
            original = URLDecoder.decode("%df\"");
        }
        if (StringUtils.contains(param, original)) {

            return handleCleanResult(key, param, original, true, processMode);
        } else {
            return param;
        }
    }
}
