/*
 * Static helpers shared by the GPA code. They convert Chinese text to spelling, derive database
 * table names, guess whether a data type may arrive zipped, read settings from system properties
 * or the environment, and build geoprocessing and security-tunnel REST URLs. In the URL builders,
 * a cloud-native deployment inserts /iserver and passes the credential as jwt; otherwise it is
 * passed as token. encodeJWT and decodeJWT are inverses that add or remove one leading version
 * byte in every dot-separated segment.
 */
package com.torrerio.iportal.gpa.utils;

import com.torrerio.iportal.gpa.resource.GPAResource;
import com.torrerio.iportal.gpa.rest.resources.IServerGPAResource;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.server.common.ChineseSpelling;
import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.apache.commons.lang3.RegExUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class GPATools {
    private GPATools() {
    }

    /**
     * This is the leading byte that encodeSegment prepends to every segment and decodeSegment
     * strips.
     */
    private static final int version = 1;

    private static ResourceManager resourceManager = new ResourceManager(GPAResource.class);

    protected static LocLogger logger = new LocLoggerFactory(resourceManager).getLocLogger(IServerGPAResource.class);

    static ChineseSpelling chineseSpelling = new ChineseSpelling();

    private static final String JWT_QUERY_PARAM = "?jwt=";

    private static final String TOKEN_QUERY_PARAM = "?token=";

    private static final String ISERVER_PATH = "/iserver";

    // 按语言解析中文
    public static String useChineseSpell(String before) {
        if (StringUtils.isEmpty(before)) {
            return "";
        }
        return chineseSpelling.getSpelling(before);
    }

    // 解析 TableName
    public static String resolveTableName(String fileName, String dataid) {
        String interString = GPATools.replaceSpecialChars(fileName);
        String tableName = ("smp" + dataid + "_" + interString).toLowerCase();
        if (tableName.length() > 63) {
            tableName = StringUtils.substring(tableName, 0, 62);
        }
        return tableName;
    }

    // 标识文件是否为 zip
    public static boolean checkPossibleZip(DataItem.DataItemType type) {
        switch (type) {
            case IMAGE:
            case IMAGESERVICE:
            case PHOTOS:
            case EXCEL:
            case CSV:
            case GEOJSON:
            case HBASE:
            case JSON:
            case STRUCTUREDDATA:
            case HDFS:
                return false;
            default:
                return true;
        }
    }

    // 删除特殊字符
    public static String replaceSpecialChars(String before) {
        return RegExUtils.replacePattern(before, "[^A-Za-z0-9]", "");
    }

    /**
     * A system property wins over an environment variable of the same name, and the default is
     * used only when both are absent.
     */
    public static String getSystemPropertyOrEnv(String key, String defaultValue) {
        if (System.getProperty(key) == null) {
            return System.getenv(key) == null ? defaultValue : System.getenv(key);
        } else {
            return System.getProperty(key);
        }
    }

    /**
     * Only one trailing slash is removed, so "a//" becomes "a/"; null passes through unchanged.
     */
    public static String trimLastSlash(String address) {
        if (StringUtils.endsWith(address, "/")) {
            address = StringUtils.substring(address, 0, address.length() - 1);
        }
        return address;
    }

    /**
     * With base B, jwt "abc", cloudNative false and format true, this yields
     * "B/services/geoprocessing/restjsr/gp/v2/list.json?token=abc&format=true". With cloudNative
     * true it yields "B/iserver/...?jwt=abc&format=true". The credential is appended without URL
     * encoding.
     */
    public static String getToolsUrl(String url, String jwt, boolean cloudNative, boolean format) {
        String urlStr = url + (cloudNative ? ISERVER_PATH : "") + "/services/geoprocessing/restjsr/gp/v2/list.json";
        urlStr += (cloudNative ? JWT_QUERY_PARAM : TOKEN_QUERY_PARAM) + jwt;
        urlStr += "&format=" + format;
        return urlStr;
    }

    public static String getUnpublishToolsUrl(String url, String jwt, boolean cloudNative, String toolName) {
        String urlStr = url + (cloudNative ? ISERVER_PATH : "") + "/services/geoprocessing/restjsr/gpmodeler/list/" + toolName + ".json";
        urlStr += (cloudNative ? JWT_QUERY_PARAM : TOKEN_QUERY_PARAM) + jwt;
        return urlStr;
    }

    public static String getJobRunStatusUrl(String jobId, String url, String jwt, boolean cloudNative) {
        String urlStr = url + (cloudNative ? ISERVER_PATH : "") + "/services/geoprocessing/restjsr/gpmodeler/runstatus/" + jobId + ".json";
        urlStr += (cloudNative ? JWT_QUERY_PARAM : TOKEN_QUERY_PARAM) + jwt;
        return urlStr;
    }

    public static String getJobInfoUrl(String jobId, String url, String jwt, boolean cloudNative) {
        String urlStr = url + (cloudNative ? ISERVER_PATH : "") + "/services/geoprocessing/restjsr/gp/v2/jobs/" + jobId + ".json";
        urlStr += (cloudNative ? JWT_QUERY_PARAM : TOKEN_QUERY_PARAM) + jwt;
        return urlStr;
    }

    /**
     * The path already carries ?isEditModel=true, so the credential joins with & instead of ?.
     */
    public static String getToolXMLContentUrl(String toolId, String url, String jwt, boolean cloudNative) {
        String urlStr = url + (cloudNative ? ISERVER_PATH : "") + "/services/geoprocessing/restjsr/gpmodeler/modelconf/" + toolId + ".json?isEditModel=true";
        urlStr += (cloudNative ? "&jwt=" : "&token=") + jwt;
        return urlStr;
    }

    public static String getModelXMLUrl(String url, String jwt, boolean cloudNative) {
        String urlStr = url + (cloudNative ? ISERVER_PATH : "") + "/services/geoprocessing/restjsr/gpmodeler/runmodel.json";
        urlStr += (cloudNative ? JWT_QUERY_PARAM : TOKEN_QUERY_PARAM) + jwt;
        return urlStr;
    }

    public static String getModelUIUrl(String url, String jwt, boolean cloudNative) {
        String urlStr = url + (cloudNative ? ISERVER_PATH : "") + "/services/geoprocessing/restjsr/gpmodeler/modelui.json";
        urlStr += (cloudNative ? JWT_QUERY_PARAM : TOKEN_QUERY_PARAM) + jwt;
        return urlStr;
    }

    public static String getToolUrl(String toolId, String url, String jwt, boolean cloudNative) {
        String urlStr = url + (cloudNative ? ISERVER_PATH : "") + "/services/geoprocessing/restjsr/gp/v2/" + toolId + ".json";
        urlStr += (cloudNative ? JWT_QUERY_PARAM : TOKEN_QUERY_PARAM) + jwt;
        return urlStr;
    }

    /**
     * Tunnel URLs take neither the /iserver prefix nor a credential.
     */
    public static String getPublicKeyUrl(String url) {
        return url + "/services/security/tunnel/v1/publickey.json";
    }

    public static String getCreateTunnelUrl(String url) {
        return url + "/services/security/tunnel/v1/tunnels.json";
    }
    /**
     * Splits on dots, transforms each segment with encodeSegment and rejoins the results; blank
     * input returns as is. String.split drops trailing empty strings, so "h.p." loses its trailing
     * dot.
     */
    public static String encodeJWT(String jwt) {
        if (StringUtils.isBlank(jwt)) {
            return jwt;
        }
        String[] array = jwt.split("\\.");
        List<String> res = new ArrayList<>();
        for (String str : array) {
            res.add(encodeSegment(str));
        }
        return StringUtils.join(res, ".");
    }
    private static String encodeSegment(String s) {
        // A 3-byte segment of 4 characters becomes 4 bytes with the version first. Because the URL
        // encoder keeps padding, it is encoded as 8 characters ending in "==". Invalid Base64
        // input throws IllegalArgumentException.
        byte[] input = Base64.getUrlDecoder().decode(s);
        byte[] output = new byte[input.length + 1];
        output[0] = version;
        for (int i = 1; i < output.length; i++) {
            output[i] = input[i - 1];
        }
        return new String(Base64.getUrlEncoder().encode(output));
    }
    /**
     * Reverses encodeJWT segment by segment; blank input returns as is.
     */
    public static String decodeJWT(String jwt) {
        if (StringUtils.isBlank(jwt)) {
            return jwt;
        }
        String[] array = jwt.split("\\.");
        List<String> res = new ArrayList<>();
        for (String str : array) {
            res.add(decodeSegment(str));
        }
        return StringUtils.join(res, ".");
    }
    private static String decodeSegment(String s) {
        byte[] input = Base64.getUrlDecoder().decode(s);
        // Drops the first byte, so the 8-character segment from the encodeSegment example shrinks
        // back to 3 bytes and 4 characters, with padding removed. An empty segment gives an array
        // size of -1 and throws NegativeArraySizeException.
        byte[] output = new byte[input.length - 1];
        for (int i = 1; i < input.length; i++) {
            output[i - 1] = input[i];
        }
        return new String(Base64.getUrlEncoder().encode(output)).replace("=", "");
    }
}
