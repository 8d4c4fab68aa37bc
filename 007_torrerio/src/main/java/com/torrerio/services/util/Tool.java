/*
 * Static helpers shared across the server: JSON equality and containment checks, URL
 * percent-encoding, resolution of relative paths against the server home, package home and work
 * directory, detection of the local IP and MAC address, version-string comparison, classpath
 * scanning, and a set of process-wide configuration flags kept in static fields. The path helpers
 * depend on the home directories being set first through initIserverHome, initConfigPath and
 * initPackageHome or their setters, because relative paths are resolved against those values.
 * Network identity is worked out lazily and cached: getLocalHostIP fills localHostIPCache, and
 * getLocalNetAddress may fill localNetAddress. getProxyNode, setProxyRequestParameter and
 * getDeployedFolderName all build on that cached IP plus the configured local port. Every field
 * and method is static, and most flags are plain setter and getter pairs that other code reads.
 */
package com.torrerio.services.util;

import com.google.common.annotations.VisibleForTesting;
import com.torrerio.server.common.MasterInfoFetcherImpl;
import com.torrerio.services.components.commontypes.BigDataFileShareInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.NotSerializableException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Function;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.RandomUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

/**
 * 构造和获取各种需要的工具
 *
 */
public final class Tool {

    /**
     * Configuration key names; the matching values live in the public static fields of similar
     * name further down and are assigned by callers.
     */
    public static final String IS_CALC_AREA_LENGTH = "isCalcAreaLength";
    public static final String MAX_DATA_IMPORT_THREAD_COUNT = "maxDataImportThreadCount";
    /**
     * Base name of the Java launcher; findJava and findJavaFromClassPath append it to a bin
     * directory, and containsJavaExecutable accepts this name or any name starting with "java.".
     */
    private static final String JAVA_EXEC_NAME = "java";
    // iServer 根目录的java属性设置,与环境变量相同,用于支持jar包, linux下,如果应用服务器为 weblogic,必须使用该属性或者环境变量
    // 否则考虑操作系统对大小写敏感,以及应用服务器对变量支持的不正规性(weblogic 11g 有时将环境变量转换成大写),可能得不到该环境变量
    public static final String TAG_PROPERTY_ISERVER_HOME = "iserver.home";
    /**
     * Environment-variable fallback read by initIserverHome only when the iserver.home system
     * property is absent (null), not when it is blank.
     */
    public static final String TAG_ENV_ISERVER_HOME = "iserver_home";
    /**
     * Property and environment names read in that order by initPackageHome; when both yield an
     * empty value the package home becomes two levels above the server home.
     */
    public static final String TAG_PROPERTY_PACKAGE_HOME = "package.home";
    public static final String TAG_ENV_PACKAGE_HOME = "package_home";
    public static final String TAG_ENV_SERVER_ID = "serverId";
    public static final String CLUSTER_SERVICE_TOKEN = "clusterServiceToken";
    public static final String TAG_ENV_MASTER_CONFIG = "master_config";
    public static final String TAG_ENV_MASTER_HOME = "master_home";

    /**
     * System-property name read first by initConfigPath, and also the servlet-context attribute
     * that getConfigPath(ServletContext) prefers over the global value.
     */
    public static final String TAG_PROPERTY_ISERVER_CONFIG = "iserver.config";
    /**
     * Query parameter name appended by setProxyRequestParameter, always with the ip:port value
     * from getProxyNode.
     */
    public static final String CURRENT_PROXYNODE_ATTRIBUTE_NAME = "currentProxyNode";
    public static final String CURRENT_PROXYNODE_UNKNOWN = "unknown";
    public static final String CURRENT_PROXYNODE_ALL = "All";
    public static final String SERVICE_NAME = "com.torrerio.server.host.webapp.request.servicename";
    // iServer配置路径属性 高优先级
    public static final String TAG_ENV_ISERVER_CONFIG = "iserver_config";

    public static final String TAG_ENV_SPARK_HOME = "SPARK_HOME";
    public static final String TAG_HADOOP_CONF_DIR = "HADOOP_CONF_DIR";
    /**
     * Read as a system property, then as an environment variable, by getContextPath, which falls
     * back to /iserver.
     */
    public static final String ISERVER_CONTEXTPATH = "iserver.contextpath";
    public static final String ISERVER_CONFIG = "com.torrerio.serverconfig";
    /**
     * When this system property is set, replaceIPPart(String) puts its value into URLs instead of
     * the detected local IP.
     */
    public final static String ISERVER_SERVERNAME = "iserver.servername";
    public static final String ISERVER_STARTUPTIME = "iserver.startuptime";
    public static final String DISTRIBUTEANALYSTHOST = "distributeAnalystHost";
    public static final String REALSPACESECURITYENABLEDKEYNAME = "realspaceSecurityEnabled";
    public static final String REALSPACECACHEACCESSKEYKEYNAME = "realspaceCacheAccessKey";
    public static final String DISABLERELATIVEPATHCONTAINDOTDOT = "disableRelativePathContainDotDot";
    public static final String REALSPACECACHECANREUSEKEYNAME = "realspaceCacheCanReuse";
    public static final String DISABLE_QUERY_CACHE_KEY = "disableQueryCache";

    public static String EHCACHE_PATH;
    /**
     * Loopback fallback used by getLocalHostIP when no address can be found, and the one
     * hostDomain value that makes getLocalAddress use loopback instead of the detected IP.
     */
    public static final String DEFAULT_IPV4_ADDRESS = "127.0.0.1";
    public static final String IEDGE_NODEPORT_HTTP = "IEDGE_NODEPORT_HTTP";
    // 默认容差
    private static final double DEFAULT_TOLERANCE = 1E-10;
    // iserver 机器的ip地址
    private static final String TAG_PROPERTY_ISERVER_IP = "iserver_ip";
    // license jar包名
    private static final String LICENSE_JAR_NAME = "com.torrerio.license.jar";
    // ugo版本jar包
    private static final String DATA_JAR_NAME = "com.torrerio.data.jar";
    /**
     * ObjectsJava1.0 Manifest 文件名
     */
    private static final String MANIFEST_FILE_NAME = "OBJECTSJAVA_MANIFEST.MF";
    // 版本号的位数
    private static final int VERSION_PART_COUNT = 4;
    /**
     * COMMONS_RESOURCES must be initialized before LOGGER, which is built from it, so this
     * declaration order matters during static initialization.
     */
    private static final ResourceManager COMMONS_RESOURCES = new ResourceManager("com.torrerio.services.commons");
    private static final ResourceManager REST_RESOURCES = new ResourceManager("resource/rest");
    // 日志记录器
    private static final LocLogger LOGGER = LogUtil.getLocLogger(Tool.class, COMMONS_RESOURCES);
    /**
     * 配置文件中 OGCServer的protocolScheme属性配置要使用某一协议（HTTP or HTTPS）的情况下， 需要返回的地址协议有所区分（WMS要使用配置的协议，而其他 微云代理，云范围请求 和 ows:OperationsMetadata要使用实际协议）， 这里使用这个属性名称，来表示要使用实际协议的情况
     */
    public static final String PROTOCOL_SCHEME_PROPERTY_NAME = "ActualScheme";
    /**
     * getOgcRootURL reads this name as a system property first and then as an environment
     * variable.
     */
    public static final String ENV_ISERVER_EXTERNAL_ROOTURL = "ISERVER_EXTERNAL_ROOTURL";
    /**
     * 缺省的工作路径 ：
     * 1. 可以使用值 ${uploadDir}，这样可和以前的版本兼容；
     * 2. 也可以使用实际工作路径或使用给定变量替换的值，如：c:/equipmentMaintenance, ${iserver}/equipmentMaintenance
     */
    public static String DATA_DIR = "${fileManagerWorkDir}";
    public static final String IS_PATH_DISABLED_2POINT = "isPathDisabled2Point";
    /**
     * Public mutable flag written by setIsPathDisabled2Point; the constant above is its
     * configuration key.
     */
    public static boolean isPathDisabled2Point = false;

    /**
     * Cache of the chosen interface address. getLocalNetAddress stores only a non-IPv6 address
     * that does not start with 127 here, so when its answer is IPv6 or the getLocalHost fallback,
     * later calls scan the interfaces again.
     */
    private static InetAddress localNetAddress;

    /**
     * 本机ip缓存变量
     */
    private static volatile String localHostIPCache = null;

    /**
     * Port set through setLocalPort, which ignores blank values; getLocalPort reports 8090 while
     * this is unset.
     */
    private static volatile String localPort = null;

    /**
     * iserver相关路径
     */
    private static volatile String iserverHome = null;
    /**
     * The setters for these home paths keep null as null and store a blank value as an empty
     * string, so callers have to test for both.
     */
    private static volatile String configPath = null;
    private static volatile String packageHome = null;

    /**
     * iserver文件管理工作目录
     */
    private static String dataDir = Tool.doGetDataDir();

    /**
     * Canonical File for the work directory, assigned together with dataDir by setDataDir and
     * cleared by destroyWorkDir. It stays null until setDataDir succeeds, even when dataDir
     * already holds a value taken from FILE_MANAGER_WORK_DIR at class load.
     */
    private static File dataDirFile = null;

    /**
     * iserver中安全验证信息(token)的Cookie名称
     */
    private static volatile String tokenName = "token";
    /**
     * Volatile so that a flag set by one thread is seen by threads that poll getForceStop.
     */
    private static volatile boolean forceStop = false;

    /**
     * iserver主机名称
     */
    private static String hostName = doGetHostName();
    /**
     * Defaults to true; it changes only through setDisableRelativePathContainDotDot and is read
     * through its getter.
     */
    private static boolean disableRelativePathContainDotDot = true;

    private static final String PERCENT = "%";
    /**
     * getDeployedFolderName replaces every occurrence of this character in an IPv6 address so that
     * the folder name holds no colons.
     */
    private static final String COLON = ":";

    /**
     * serverSign
     */
    private static String serverSign = RandomStringUtils.random(8, "abcdefghijklmnopqrstuvwxyz0123456789");

    private static volatile boolean restart = false;

    /**
     * 随机数生成工具
     */
    private static Random random = new Random();
    public static boolean hideUserInfoOnTemplate = false;
    public static final String TAG_ENV_BSLICENSE_SERVER = "BSLICENSE_SERVER";

    public static final String ENABLE_SQL_FILTER = "enableSQLFilter";
    /**
     * Off by default. While it is off, containsSqlInjection returns false for every input;
     * setEnableSQLFilter switches it.
     */
    private static boolean sqlFilterEnabled = false;
    /**
     * Matches the listed keywords as whole words only. containsSqlInjection compiles the pattern
     * case-insensitively, so "SELECT x" and "a OR b" match, while "order" and "selection" do not,
     * because the word boundary fails inside longer words.
     */
    private static final String SQL_INJECTION_PATTERN =
            "\\b(and|exec|insert|select|drop|grant|alter|delete|update|count|chr|mid|master|truncate|char|declare|or)\\b";
    //ice相关
    public static StartMode startMode = StartMode.NORMAL;
    private static boolean clusterServiceCheck;
    // iam相关
    private static boolean iam;

    private static String urlIAM;
    //并发写要素的最大线程数
    private static int maxFeatureWriteThreadCount;
    private static int writePermitTimeout;
    //http超池子大小
    private static int poolSize;
    //忽略服务许可证书
    private static boolean ignoreServicePermission;
    //文件选择器黑名单配置
    private static String fileChooserReferBlacklist;

    /**
     * Defaults to true; this class only stores and returns it through its getter and setter.
     */
    private static volatile boolean trustAllHttpsCertificates = true;

    private static boolean eduLicense = false;

    /**
     * 空间分析中是否计算面积、周长
     */
    public static boolean isCalcAreaLength = true;

    public static int maxDataImportThreadCount = 10;
    private static boolean sparkSessionNoRebuild = false;

    private static int releaseIdleDatasetIntervalMinutes = 0;

    /**
     * 根据 targetAddress 获取大数据文件目录信息的函数
     */
    public static Function<String, BigDataFileShareInfo> getBigDataFileShareInfoFunction = null;

    private static boolean returnSmGeometryField = false;

    /**
     * <p>构造方法。</p>
     *
     * <p>由于该类被定位为助手类，因此其构造方法被声明为 <tt>private</tt>。</p>
     */
    private Tool() {
    }

    /**
     * 从容器字符串中检查是否包含搜索字符串
     *
     * @param container       容器字符串
     * @param searchedContent 搜索字符串
     * @return true表示包含，false表示不包含
     */
    public static boolean abstractContains(String container, String searchedContent) {
        // Exact equality is tested first, so a container without commas still matches itself.
        // Otherwise the container is split on commas with empty tokens dropped, and one token must
        // equal the search string exactly. "a,b,c" with "b" gives true, but "a, b" with "b" gives
        // false, because that token is " b" with its space.
        if (container.equals(searchedContent)) {
            return true;
        } else {
            String[] contents = StringUtils.split(container, ',');
            return Arrays.asList(contents).contains(searchedContent);
        }
    }

    /**
     * Appends one "Caused by:" block for this throwable and then recurses down getCause. The
     * identity hash codes of every throwable already written are kept in hashCodes, so a cause
     * chain that loops back to an earlier throwable stops instead of recursing without end.
     */
    private static void appendCausedBy(StringBuilder exceptionStrBuffer, List<Integer> hashCodes, Throwable ex) {
        if (hashCodes.contains(Integer.valueOf(System.identityHashCode(ex)))) {
            return;
        }
        hashCodes.add(Integer.valueOf(System.identityHashCode(ex)));

        // Block layout: a newline, "Caused by:", the class name, ":message" when there is a
        // message, a newline, and then one stack frame per line from printStackTraceInfo.
        exceptionStrBuffer.append("\n").append("Caused by:").append(ex.getClass().getName());
        if (null != ex.getMessage()) {
            exceptionStrBuffer.append(":").append(ex.getMessage()).append("\n");
        } else {
            exceptionStrBuffer.append("\n");
        }
        printStackTraceInfo(ex.getStackTrace(), exceptionStrBuffer);

        if (null != ex.getCause()) {
            appendCausedBy(exceptionStrBuffer, hashCodes, ex.getCause());
        }
    }

    /**
     * 计算指定Java Object中的MD5值，在计算大对象的MD5值中可以减少因文本比较带来的性能消耗，但是该方法所计算的值只是内存中的对象序列化时的MD5值，
     * 如于不当会导致的计算误差，在使用该方法时需要注意
     *
     * @param obj 指定的Object对象
     * @return Object当前状态对应的MD5值
     * @throws NotSerializableException 当指定对象无法序列化（序列化失败）时抛出的异常
     */
    public static String computeObjectDigest(Serializable obj) throws NotSerializableException {
        // A null object hashes to the four-character text "null" instead of a digest, so it can
        // never equal one of the 32-character hex strings produced below.
        if (obj == null) {
            return "null";
        }
        // Serializes the whole object graph into memory, so two distinct instances with the same
        // serialized form get the same digest. 2048 is only the initial buffer size, and the
        // stream grows as needed.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(2048);
        try {
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(obj);
        } catch (NotSerializableException e) {
            throw e;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // md5Hex turns the serialized bytes into 32 lowercase hex characters.
        return md5Hex(bos.toByteArray());
    }

    /**
     * A null key counts as absent. contains and equals use this to test whether a key is present
     * before they read its value.
     */
    private static boolean hasKey(String key, JSONObject jsonObj) {
        return key != null && jsonObj.has(key);
    }

    /**
     * 判断json1是否包含json2，若json1中包含json2中的所有的key和value，则返回为真，否则为假
     *
     * @param jsonObj1 包含的json对象(以下统称json1)
     * @param jsonObj2 被包含的json对象(以下统称json2)
     * @return 若json1中包含json2中的，则返回为真，否则为假
     */
    public static boolean contains(JSONObject jsonObj1, JSONObject jsonObj2) {
        // Both null gives true; exactly one null gives false.
        if (jsonObj1 == null || jsonObj2 == null) {
            return jsonObj1 == jsonObj2;
        }

        // Only the keys of jsonObj2, the object that must be contained, are walked, so jsonObj1
        // may carry extra keys.
        @SuppressWarnings("unchecked")
        Iterator<String> keys = jsonObj2.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!hasKey(key, jsonObj1)) {
                return false;
            }

            try {
                // Values under each shared key go through jsonValueEquals, which demands full
                // equality for nested objects and arrays, so containment holds only at the top
                // level. {a:1,b:{x:1,y:2}} against {b:{x:1}} gives false, because the nested
                // objects differ in key y.
                if (!jsonValueEquals(jsonObj1.get(key), jsonObj2.get(key))) {
                    return false;
                }
            } catch (JSONException e) {
                // A JSONException while reading a value is only logged, and that key is then
                // treated as matching.
                LogUtil.logException(LOGGER, e);
            }
        }

        return true;
    }

    /**
     * 判断json数组1是否包含json数组2中的所有的值
     *
     * @param jsonArray1 包含的json数组(以下统称json数组1)
     * @param jsonArray2 被包含的json数组(以下统称json数组2)
     * @return 若json数组1中包含json数组2中的，则返回为真，否则为假
     */
    public static boolean contains(JSONArray jsonArray1, JSONArray jsonArray2) {
        // Both null gives true; one null and one array gives false.
        if (jsonArray1 == null || jsonArray2 == null) {
            return jsonArray1 == null && jsonArray2 == null;
        }

        int len1 = jsonArray1.length();
        int len2 = jsonArray2.length();

        // When jsonArray1 is shorter the result is false without any comparing, even if every
        // element would match: [1] against [1,1]. Past this check, matching is not one-to-one, so
        // [1,2] contains [1,1], because one element of jsonArray1 may satisfy several elements of
        // jsonArray2.
        if (len1 < len2) {
            return false;
        }

        // Order is ignored: each element of jsonArray2 is searched for anywhere in jsonArray1.
        for (int i = 0; i < len2; i++) {
            boolean contains = false;

            try {
                Object obj2 = jsonArray2.get(i);
                for (int j = 0; j < len1; j++) {
                    Object obj1 = jsonArray1.get(j);

                    // Nested arrays and objects match by containment here, unlike the values
                    // inside contains(JSONObject), so [{a:1,b:2}] contains [{a:1}].
                    if (obj2 instanceof JSONArray && obj1 instanceof JSONArray
                            && contains((JSONArray) obj1, (JSONArray) obj2)) {
                        contains = true;
                        break;
                    }
                    if (obj2 instanceof JSONObject && obj1 instanceof JSONObject
                            && contains((JSONObject) obj1, (JSONObject) obj2)) {
                        contains = true;
                        break;
                    }
                    // REST布局配置时，数组中的元素既有JSONObject，也有字符串，这块需要分别处理
                    if (jsonValueEquals(obj2, obj1)) {
                        contains = true;
                        break;
                    }
                }
            } catch (JSONException e) {
                // contains is still false when get throws, so an unreadable element counts as
                // missing and the method returns false.
                LogUtil.logException(LOGGER, e);
            }

            if (!contains) {
                return false;
            }
        }

        return true;
    }

    /**
     * Percent-encodes one path segment, parameter name or parameter value, one character at a
     * time. Letters, digits and . * - _ @ pass through. An existing escape such as %2F is copied
     * unchanged, so input that is already encoded is not encoded twice. Any other character goes
     * through URLEncoder as UTF-8. For "a b%20c%zz" the result is "a+b%20c%25zz": the space
     * becomes "+", the valid triplet is kept and the lone percent sign becomes %25.
     */
    private static String encodeUrlSegment(String pathSegment) {
        StringBuilder encodedString = new StringBuilder();
        for (int i = 0; i < pathSegment.length(); i++) {
            char ch = pathSegment.charAt(i);
            if (isUnreservedChar(ch)) {
                encodedString.append(ch);
            } else if (ch == '%') {
                // Clamps the end index, so a percent sign near the end yields a one- or
                // two-character string, which isPercentEncodedTriplet rejects by its length.
                int length = i + 3 > pathSegment.length() ? pathSegment.length() : i + 3;
                String escapedOctet = pathSegment.substring(i, length);
                if (isPercentEncodedTriplet(escapedOctet)) {
                    encodedString.append(escapedOctet);
                    // Skips the two hex digits just copied; the loop's own increment then moves
                    // past the triplet.
                    i += 2;
                } else {
                    encodedString.append(urlEncodeChar(ch));
                }
            } else {
                encodedString.append(urlEncodeChar(ch));
            }
        }
        return encodedString.toString();
    }

    /**
     * UTF-8 is a charset every Java platform must support, so the fallback that returns the raw
     * character is not reached in practice.
     */
    private static String urlEncodeChar(char ch) {
        try {
            return URLEncoder.encode(String.valueOf(ch), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(ch);
        }
    }

    /**
     * Splits at the first '=' only. Later '=' characters belong to the value and are encoded, so
     * "a=b=c" becomes "a=b%3Dc". A parameter without '=' is encoded as a whole and gets no '='.
     */
    private static void appendEncodedParam(StringBuilder encodedUrl, String param) {
        int index = param.indexOf('=');
        if (index == -1) { // param without value
            encodedUrl.append(encodeUrlSegment(param));
        } else {
            encodedUrl.append(encodeUrlSegment(param.substring(0, index)));
            encodedUrl.append('=');
            String escapedValue = encodeUrlSegment(param.substring(index + 1));
            encodedUrl.append(escapedValue);
        }
    }

    public static String encodeURLWithUTF8(String url) {
        String argsString = null;
        String segmentsString = null;

        int argsIndex = url.indexOf('?');
        String withoutArgs;
        if (argsIndex == -1) {
            withoutArgs = url;
        } else {
            withoutArgs = url.substring(0, argsIndex);
            argsString = url.substring(argsIndex + 1);
        }

        int segmentIndex = withoutArgs.indexOf('/', withoutArgs.startsWith("http://") ? 7 :
                withoutArgs.startsWith("https://") ? 8 :
                        0);
        String withoutSegments;
        if (segmentIndex == -1) {
            withoutSegments = withoutArgs;
        } else {
            withoutSegments = withoutArgs.substring(0, segmentIndex);
            segmentsString = withoutArgs.substring(segmentIndex + 1);
        }

        StringBuilder urlBuilder = new StringBuilder(withoutSegments);
        if (segmentsString != null) {
            urlBuilder.append('/');
            // String.split drops trailing empty strings, so a trailing slash is lost here and
            // restored after the loop. Empty segments between slashes, as in "a//b", are kept and
            // encode to empty strings.
            String[] segements = segmentsString.split("/");

            if (segements.length > 0) {
                urlBuilder.append(encodeUrlSegment(segements[0]));
                for (int i = 1; i < segements.length; i++) {
                    urlBuilder.append('/').append(encodeUrlSegment(segements[i]));
                }
            }

            if (segmentsString.endsWith("/")) {
                urlBuilder.append('/');
            }
        }

        if (argsString != null) {
            urlBuilder.append('?');
            urlBuilder.append(encodeQueryStringWithUTF8(argsString));
        }

        return urlBuilder.toString();
    }

    /**
     * Encodes an ampersand-separated query string. As with the path, the trailing '&' that split
     * drops is appended again, and empty pieces between "&&" are kept as empty parameters, so
     * "a&&b" keeps its shape.
     */
    public static String encodeQueryStringWithUTF8(String url) {
        StringBuilder promptString = new StringBuilder();

        String[] params = url.split("&");
        if (params.length > 0) {
            appendEncodedParam(promptString, params[0]);
            for (int i = 1; i < params.length; i++) {
                promptString.append('&');
                appendEncodedParam(promptString, params[i]);
            }
        }

        if (url.endsWith("&")) {
            promptString.append('&');
        }
        return promptString.toString();
    }

    /**
     * 判断两个double是否相等
     *
     * @param a 当前参与比较的double值
     * @param b 当前参与比较的double值
     * @return 布尔值，true表示两个double值相等，false表示两个double值不等
     */
    public static boolean equal(double a, double b) {
        // DEFAULT_TOLERANCE is an absolute bound of 1E-10, not a relative one, so large values
        // such as 1e12 and 1e12 + 0.001 compare unequal.
        return equal(a, b, DEFAULT_TOLERANCE);
    }

    /**
     * 判断两个double是否相等
     *
     * @param a       当前参与比较的double值
     * @param b       当前参与比较的double值
     * @param epsilon 用来判断float相等的误差值
     * @return 布尔值，true表示两个double值相等，false表示两个double值不等
     */
    public static boolean equal(double a, double b, double epsilon) {
        // The comparison is strictly less than epsilon, so a difference exactly equal to epsilon
        // counts as unequal; NaN on either side always gives false.
        return Math.abs(a - b) < epsilon;
    }

    /**
     * Both values must have the identical runtime class before they are compared, so Integer 1 and
     * Long 1, or 1 and 1.0, are unequal even though they print alike. Arrays and objects recurse
     * into the order-sensitive equals overloads; every other value, JSONObject.NULL included, is
     * compared with its own equals.
     */
    private static boolean jsonValueEquals(Object value1, Object value2) {
        if (value1 == null || value2 == null) {
            return value1 == null && value2 == null;
        }

        Class<?> class1 = value1.getClass();
        Class<?> class2 = value2.getClass();
        if (!class1.equals(class2)) {
            return false;
        }

        if (class1.equals(JSONArray.class)) {
            return equals((JSONArray) value1, (JSONArray) value2);
        } else if (class1.equals(JSONObject.class)) {
            return equals((JSONObject) value1, (JSONObject) value2);
        } else {
            return value1.equals(value2);
        }
    }

    /**
     * 判断两个JSONArray对象是否相等，若两个JSONArray对象包含的item相等并且长度相同，则返回为真，否则为假
     *
     * @param jsonArray1 json数组对象1(以下统称json数组1)
     * @param jsonArray2 json数组对象2(以下统称json数组2)
     * @return 若json数组1中包含json数组2中的，则返回为真，否则为假
     */
    public static boolean equals(JSONArray jsonArray1, JSONArray jsonArray2) {
        if (jsonArray1 == null || jsonArray2 == null) {
            return jsonArray1 == null && jsonArray2 == null;
        }

        // Unlike contains, equality is positional: the arrays must have the same length and the
        // items at each index must match, so [1,2] and [2,1] differ.
        if (jsonArray1.length() != jsonArray2.length()) {
            return false;
        }

        int len = jsonArray1.length();

        for (int i = 0; i < len; i++) {
            // contains starts true and a JSONException leaves it true, so an item that cannot be
            // read is treated as equal.
            boolean contains = true;

            try {
                if (!jsonValueEquals(jsonArray1.get(i), jsonArray2.get(i))) {
                    contains = false;
                }
            } catch (JSONException e) {
                // 暂不做任何判断
            }

            if (!contains) {
                return false;
            }
        }

        return true;
    }

    /**
     * 判断两个JSONObject对象是否相等，若两个JSONObject对象包含的key相等并且长度相同，则返回为真，否则为假
     *
     * @param jsonObj1 json对象1(以下统称json1)
     * @param jsonObj2 json对象2(以下统称json2)
     * @return 若json1中包含json2中的，则返回为真，否则为假
     */
    public static boolean equals(JSONObject jsonObj1, JSONObject jsonObj2) {
        if (jsonObj1 == null || jsonObj2 == null) {
            return jsonObj1 == null && jsonObj2 == null;
        }

        @SuppressWarnings("unchecked")
        Iterator<String> keys = jsonObj1.keys();
        // Every key of jsonObj1 must be present in jsonObj2 with an equal value, and nested values
        // are compared with the same strict rules.
        while (keys.hasNext()) {
            String key = keys.next();
            if (!hasKey(key, jsonObj2)) {
                return false;
            }

            try {
                // As in equals(JSONArray), a JSONException while reading a value lets that key
                // count as equal.
                if (!jsonValueEquals(jsonObj1.get(key), jsonObj2.get(key))) {
                    return false;
                }
            } catch (JSONException e) {
                // 暂不做任何判断
            }
        }

        // Runs after the key walk. Since every key of jsonObj1 was found in jsonObj2, equal
        // lengths mean jsonObj2 has no extra keys, which together gives key-set equality.
        if (jsonObj1.length() != jsonObj2.length()) {
            return false;
        }

        return true;
    }

    /**
     * 从指定的class中寻找注解，首先从class上找，找打自身；如果不存在，从接口上找，找到第一个接口上的注解；如果也没找到，从父类上找，父类递归进行寻找。
     *
     * @param clz 从中寻找注解类
     * @param annotationType 要寻找的注解
     * @return 从优先级上来说找到的第一个注解
     */
    public static <T extends Annotation> T getAnnotation(Class<?> clz, Class<T> annotationType) {
        // Search order: the class itself; then its directly implemented interfaces in declaration
        // order, stopping at the first hit; then the superclass, searched in the same way.
        // Interfaces that those interfaces extend are not searched, and the recursion stops before
        // Object.
        T annotation = clz.getAnnotation(annotationType);
        if (annotation == null) {
            for (Class<?> inter : clz.getInterfaces()) {
                annotation = inter.getAnnotation(annotationType);
                if (annotation != null) {
                    break;
                }
            }
        }
        if (annotation == null) {
            Class<?> superClass = clz.getSuperclass();
            // The superclass is compared with Object by name. For an interface getSuperclass is
            // null, which also ends the search.
            if (superClass != null && !Object.class.getName().equals(superClass.getName())) {
                annotation = getAnnotation(superClass, annotationType);
            }
        }
        return annotation;
    }

    /**
     * 将iServer的Web应用下的相对路径,转换成绝对路径,路径的分隔符不改变
     *
     * @param filePath 相对或绝对路径
     * @return 绝对路径
     */
    public static String getApplicationPath(String filePath) {
        // Null and empty input come back unchanged.
        if (filePath == null || "".equals(filePath)) {
            return filePath;
        }
        String dirPath;

        // Paths holding a work-directory placeholder go to getDataDirPath and skip the resolution
        // against the server home below.
        if (filePath.contains("${fileManagerWorkDir}") || filePath.contains("${uploadDir}")) {
            dirPath = getDataDirPath(filePath);
        } else {
            // A supermapwebsfs URI is mapped to a local share directory through
            // getBigDataFileShareInfoFunction. If no mapping is found the URI itself is returned,
            // because it cannot be resolved as a file path.
            if (filePath.startsWith("supermapwebsfs://")) {
                filePath = decodeSupermapWebFS(filePath);

                // 如果转换后仍旧是大数据文件共享的 uri，则表示找不到对应的共享目录，直接返回
                if (filePath.startsWith("supermapwebsfs://")) {
                    return filePath;
                }
            }

            if (filePath.startsWith("supermapwebsfs://")) {
                filePath = decodeSupermapWebFS(filePath);

                // 如果转换后仍旧是大数据文件共享的 uri，则表示找不到对应的共享目录，直接返回
                if (filePath.startsWith("supermapwebsfs://")) {
                    return filePath;
                }
            }

            dirPath = filePath;
            boolean isAbsolutePath = new File(dirPath).isAbsolute();
            // Relative paths are resolved against the server home and canonicalized, which removes
            // . and .. parts; the plain absolute path is used if canonicalization fails. A null
            // home makes the child resolve against the working directory. An empty home makes new
            // File("", child) resolve it against the system default directory, which is the root
            // on Unix.
            if (!isAbsolutePath) {
                String iServerPath = getIserverHome();
                File directoryFile = new File(iServerPath, filePath);
                try {
                    dirPath = directoryFile.getCanonicalPath();
                } catch (IOException e) {
                    dirPath = directoryFile.getAbsolutePath();
                }
            }
        }

        return dirPath;
    }

    /**
     * Installs the lookup used by decodeSupermapWebFS; while it is null, every supermapwebsfs path
     * is returned untouched.
     */
    public static void setGetBigDataFileShareInfoFunction(Function<String, BigDataFileShareInfo> getBigDataFileShareInfoFunction) {
        Tool.getBigDataFileShareInfoFunction = getBigDataFileShareInfoFunction;
    }

    public static String decodeSupermapWebFS(String filePath) {
        try {
            URI uri = URI.create(filePath);
            if (getBigDataFileShareInfoFunction == null || !uri.getScheme().equals("supermapwebsfs")) {
                return filePath;
            }

            String targetAddress = StringUtils.firstNonBlank(uri.getHost(), uri.getAuthority());
            BigDataFileShareInfo info = getBigDataFileShareInfoFunction.apply(targetAddress);
            if (info == null) {
                return filePath;
            }

            filePath = info.url;
            filePath = FilenameUtils.separatorsToUnix(filePath);
            return filePath + uri.getPath();
        } catch (IllegalArgumentException e) {
            return filePath;
        }
    }

    /**
     * 将 dataDir 目录下的指定资源相对路径，转换成绝对路径，路径的分隔符不改变
     *
     * @param tmpPath 含工作目录变量的路径
     * @return 替换变量后的路径
     */
    public static String getDataDirPath(String tmpPath) {
        // Replaces every occurrence of one placeholder with the resolved work directory:
        // ${fileManagerWorkDir} when present, otherwise ${uploadDir}. The work directory itself
        // goes through getApplicationPath, so a relative dataDir is resolved against the server
        // home. When dataDir is null the path is returned with its placeholder intact.
        String dirPath;
        if (dataDir != null) {
            String defaultDataDir = getApplicationPath(dataDir);
            if (tmpPath.contains("${fileManagerWorkDir}")) {
                dirPath = tmpPath.replace("${fileManagerWorkDir}", defaultDataDir);
            } else {
                dirPath = tmpPath.replace("${uploadDir}", defaultDataDir);
            }
            tmpPath = dirPath;
        }

        return tmpPath;
    }

    /**
     * 将据点包根目录下的相对路径,转换成绝对路径,路径的分隔符不改变
     *
     * @param filePath 相对或绝对路径
     * @return 绝对路径
     */
    public static String getPackagePath(String filePath) {
        // Same resolution as getApplicationPath without the placeholder and supermapwebsfs
        // handling, except that relative paths are resolved against the package home instead of
        // the server home.
        if (filePath == null || "".equals(filePath)) {
            return filePath;
        }
        String dirPath = filePath;
        boolean isAbsolutePath = new File(dirPath).isAbsolute();
        if (!isAbsolutePath) {
            String iServerPath = getPackageHome();
            File directoryFile = new File(iServerPath, filePath);
            try {
                dirPath = directoryFile.getCanonicalPath();
            } catch (IOException e) {
                dirPath = directoryFile.getAbsolutePath();
            }
        }

        return dirPath;
    }

    // 当前线程的上下文类加载器
    private static ClassLoader getClassLoader() {
        // Resources are looked up through the calling thread's context loader, so listResource
        // results depend on the thread that calls it.
        return Thread.currentThread().getContextClassLoader();
    }

    /**
     * 返回iServer的配置文件或配置文件所在的夹的路径(全局)
     *
     * @return iServer的配置文件路径
     */
    public static String getConfigPath() {
        return configPath;
    }

    /**
     * null stays null, a blank value is stored as an empty string, and any other value is stored
     * as given.
     */
    public static void setConfigPath(String configPath) {
        if (null == configPath) {
            Tool.configPath = null;
        } else {
            Tool.configPath = StringUtils.defaultIfBlank(configPath, "");
        }
    }

    /**
     * 返回iServer部署的据点包根目录的路径(全局)
     *
     * @return 据点包根目录的路径
     */
    public static String getPackageHome() {
        return packageHome;
    }

    public static void setPackageHome(String packageHome) {
        if (null == packageHome) {
            Tool.packageHome = null;
        } else {
            Tool.packageHome = StringUtils.defaultIfBlank(packageHome, "");
        }
    }

    /**
     * 返回iServer的配置文件路径，优先使用servletContext中的属性
     *
     * @param servletContext servletContext对象
     * @return iServer的配置文件路径
     */
    public static String getConfigPath(ServletContext servletContext) {

        // Without a context the global value is used. A context attribute is used only when it is
        // a String; otherwise the global value is used again.
        if (null == servletContext) {
            return getConfigPath();
        }

        Object result = servletContext.getAttribute(TAG_PROPERTY_ISERVER_CONFIG);

        if (result instanceof String) {
            return (String) result;
        } else {
            return getConfigPath();
        }
    }

    /**
     * 根据给定值，按照实际值与地理值的比例获得图片的DPI
     *
     * @param imageWidth         图片的实际宽（像素）
     * @param geographicalWidth  用于计算 DPI 的地理实际宽度
     * @param scale              比例尺单位应为米
     * @return 返回图片的 DPI
     */

    public static double getDPI(double imageWidth, double geographicalWidth, double scale) {
        double dpi;

        // Computes pixels per inch when imageWidth pixels cover geographicalWidth times scale
        // metres; 2.54e-2 is metres per inch. For 960 pixels, a width of 1000 and a scale of
        // 0.000254, the product is 0.254 m, and 0.0254 * 960 / 0.254 gives 96. A width at or below
        // 1E-20 returns 96 instead of dividing.
        if (geographicalWidth > 1E-20) {
            double geoSize = 2.54e-2 * imageWidth / (geographicalWidth * scale);
            dpi = geoSize;
        } else {
            dpi = 96; // 当geographicalWidth为0，设置为默认值 96.
        }
        return dpi;
    }


    /**
     * 从file:///开始的未转码的字符串创建文件对象
     * <ul>
     * <li>如果指定的文件不存在，返回 <tt>null</tt></li>
     * <li>如果指定的路径非法或者权限不足，会抛出 {@link IllegalArgumentException} 异常</li>
     * </ul>
     *
     * @param path 文件的路径字符串（UTF-8编码）
     * @return 文件对象或者 <tt>null</tt>
     */
    public static File getEncodedFile(String path) {

        File file = null;
        File dir = null;
        String fileName = null;
        String dirName = null;

        // Splits at the last '/' into a directory and a name, lists that directory, and returns
        // the first entry whose name matches. A path without '/', a directory that cannot be
        // listed, or no match all give null.
        int index = path.lastIndexOf('/');

        if (index == -1) {
            return null;
        } else {
            dirName = path.substring(0, index);
            fileName = path.substring(index + 1);
        }

        dir = new File(dirName);

        File[] files = dir.listFiles();

        if (files == null) {
            return null;
        }

        for (File f : files) {
            try {
                // Each listed name is turned back into the bytes it would have under GBK and
                // decoded as UTF-8, so a name written as UTF-8 bytes but read by the platform as
                // GBK can be compared with the UTF-8 request.
                if (f != null && new String(f.getName().getBytes("GBK"), "UTF8").equals(fileName)) {
                    file = f;
                    break;
                }
            } catch (UnsupportedEncodingException e) {
                throw new IllegalArgumentException(e.getMessage(), e);
            }
        }
        return file;
    }

    /**
     * 获得异常的堆栈信息
     *
     * @param ex 指定的异常
     * @return 该异常的堆栈信息
     */
    public static String getExceptionMsg(String prefix, Throwable ex) {
        // The result is prefix, ':', the top message (the text "null" when there is none), one
        // line per stack frame, and then one Caused by block for each distinct cause. The top
        // exception's identity hash is recorded first, so a cause that points back to it ends the
        // chain.
        StringBuilder exceptionStrBuffer = new StringBuilder();
        printStackTraceInfo(ex.getStackTrace(), exceptionStrBuffer);
        if (null != ex.getCause()) {
            List<Integer> hashCodes = new ArrayList<Integer>();
            hashCodes.add(Integer.valueOf(System.identityHashCode(ex)));
            appendCausedBy(exceptionStrBuffer, hashCodes, ex.getCause());
        }
        return prefix + ":" + ex.getMessage() + exceptionStrBuffer;
    }

    /**
     * 打印异常的堆栈信息
     *
     * @param stacks 异常的堆栈信息
     * @param stackBuilder 用于存储堆栈info
     */
    public static void printStackTraceInfo(StackTraceElement[] stacks, StringBuilder stackBuilder) {
        // Null or empty frame arrays add nothing. Each frame is preceded, not followed, by the
        // platform line separator, so the appended text starts with a separator and ends without
        // one.
        if (ArrayUtils.isEmpty(stacks)) {
            return;
        }

        for (StackTraceElement ele : stacks) {
            stackBuilder.append(SystemUtils.LINE_SEPARATOR);
            stackBuilder.append(ele.toString());
        }
    }


    /**
     * 指定路径，获取该路径下所有文件大小(包括所有子文件和子目录)
     *
     * @param url 路径
     * @return 所有文件的大小(包括所有子文件和子目录)
     */
    public static long getDirectorySize(String url) {
        // A path naming a file is replaced by its parent, so the result is the size of the whole
        // containing directory, subdirectories included, not the size of the file.
        File file = new File(url);
        if (file.isFile()) {
            file = file.getParentFile();
        }
        return FileUtils.sizeOfDirectory(file);

    }

    /**
     * 根据给定值，按照图片的实际大小与地理大小的比例获得地理实际大小
     *
     * @param imageSize 图片的实际大小（像素）
     * @param dpi       图片对应的dpi
     * @return 返回要计算的实际大小，单位为毫米
     */
    public static double getGeoSize(double imageSize, double dpi) {
        // Converts pixels to millimetres at the given dpi, using 25.4 millimetres per inch: 96
        // pixels at 96 dpi gives 25.4. A dpi at or below 1E-20, zero and negative values included,
        // is replaced by 96.
        if (dpi > 1E-20) {
            double geoSize = 25.4 * imageSize / dpi;
            return geoSize;
        } else {
            return 25.4 * imageSize / 96; // 当dpi为0，设置其为默认值 96.
        }
    }

    /**
     * 获得iserver主机名称
     *
     * @return iserver主机名称
     */
    public static String getHostName() {
        // Computed once by doGetHostName when the class loads, so later changes to the host name
        // are not seen.
        return hostName;
    }

    /**
     * 获得当前机器的主机名，如果异常，则返回ENV[COMPUTERNAME]
     *
     * @return 当前机器的主机名，如果异常，则返回ENV[COMPUTERNAME]
     */
    public static String doGetHostName() {

        // Both UnknownHostException and any runtime failure from the lookup fall back to
        // getFallbackHostName.
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return getFallbackHostName();
        } catch (RuntimeException e) {
            return getFallbackHostName();
        }
    }

    /**
     * 获得数据目录
     *
     * @return 数据目录
     */
    public static String doGetDataDir() {
        // The FILE_MANAGER_WORK_DIR environment variable wins when it is non-blank; otherwise the
        // current dataDir is returned. During static initialization this method supplies dataDir's
        // own initial value while dataDir is still null, so without the variable the work
        // directory starts as null until setDataDir runs.
        String workDir = System.getenv("FILE_MANAGER_WORK_DIR");
        return StringUtils.isBlank(workDir)
                ? dataDir
                : workDir;
    }

    /**
     * 获得备用主机名称
     *
     * @return 备用主机名称
     */
    private static String getFallbackHostName() {
        // Uses the COMPUTERNAME environment variable. When that is empty, the name is
        // "UnknownHost" plus the identity hash of System.class, which stays the same for the life
        // of one JVM.
        String name = System.getenv("COMPUTERNAME");
        return StringUtils
                .isEmpty(name) ? "UnknownHost" + System.identityHashCode(System.class) : name;
    }

    /**
     * 获得iserver主目录
     *
     * @return iserver主目录
     */
    public static String getIserverHome() {
        return iserverHome;
    }

    /**
     * null stays null and a blank value is stored as an empty string. The path helpers then
     * resolve relative paths against that value as the parent directory.
     */
    public static void setIserverHome(String iserverHome) {
        if (null == iserverHome) {
            Tool.iserverHome = null;
        } else {
            Tool.iserverHome = StringUtils.defaultIfBlank(iserverHome, "");
        }
    }

    /**
     * 获得iserver中安全验证信息(token)的Cookie名称
     *
     * @return iserver中安全验证信息(token)的Cookie名称
     */
    public static String getTokenName() {
        return tokenName;
    }

    /**
     * Unlike setTokenName(Map), this overload accepts null and blank values; blank is stored as an
     * empty cookie name.
     */
    public static void setTokenName(String tokenName) {
        if (null == tokenName) {
            Tool.tokenName = null;
        } else {
            Tool.tokenName = StringUtils.defaultIfBlank(tokenName, "");
        }
    }

    /**
     * 获取用于判断前后端服务启停不一致情况下强制后端服务停止的标志
     */
    public static boolean getForceStop() {
        return forceStop;
    }

    /**
     * 设置用于判断前后端服务启停不一致情况下强制后端服务停止的标志
     */
    public static void setForceStop(boolean forceStop) {
        Tool.forceStop = forceStop;
    }

    /**
     * 设置工作目录
     *
     * @param path 配置中写的工作目录路径
     */
    public static void setDataDir(String path) {
        // An empty path clears the work directory. A relative path is first resolved by
        // getApplicationPath, which also substitutes placeholders, and the directory is created
        // when it is missing. An exception before the assignments leaves dataDir and dataDirFile
        // at their previous values and is only logged as a warning.
        if (StringUtils.isEmpty(path)) {
            destroyWorkDir();
        } else {
            File dataDir = new File(path);
            if (!dataDir.isAbsolute()) {
                dataDir = new File(getApplicationPath(path));
            }

            try {
                if (!dataDir.exists()) {
                    dataDir.mkdirs();
                }
                Tool.dataDirFile = dataDir.getCanonicalFile();
                Tool.dataDir = dataDir.getCanonicalPath();
            } catch (Exception e) {
                LOGGER.warn("invalid work directory:" + path, e);
            }
        }
    }

    /**
     * Afterwards getDataDir and getDataDirFile return null, and getDataDirPath leaves placeholders
     * in paths untouched.
     */
    public static void destroyWorkDir() {
        Tool.dataDirFile = null;
        Tool.dataDir = null;
    }

    public static File getDataDirFile() {
        return dataDirFile;
    }

    public static String getDataDir() {
        return dataDir;
    }

    /**
     * 从配置属性中读取并设置Token名称
     *
     * @param properties 配置属性
     */
    public static void setTokenName(Map<String, String> properties) {
        // Reads the "tokenName" entry. A missing or blank entry keeps the current cookie name,
        // "token" by default, and is only logged.
        String tokenName = properties.get("tokenName");
        if (StringUtils.isNotBlank(tokenName)) {
            setTokenName(tokenName);
        } else {
            LOGGER.info("tokenName is blank");
        }
    }

    /**
     * 获取iserver机器的ip地址，优先从系统属性或环境变量中读取，否则从本机网卡获取。
     *
     * @return iserver机器的ip地址，都获取不到时返回127.0.0.1
     */
    public static String getLocalHostIP() {
        // Resolution order: the cached value; the iserver_ip system property, then the environment
        // variable, accepted only when hasLocalAddress finds it on a local interface; the
        // interface chosen by getLocalNetAddress; InetAddress.getLocalHost; and finally 127.0.0.1.
        // Every path ends by filling the cache, and this class never clears it, so the first
        // answer holds for the rest of the process.
        if (null != Tool.localHostIPCache) {
            return localHostIPCache;
        }
        String ip = System.getProperty(Tool.TAG_PROPERTY_ISERVER_IP, null);
        if (null == ip) {
            ip = System.getenv(Tool.TAG_PROPERTY_ISERVER_IP);
        }

        // 判断ip是否为本机地址,如果不是本机ip,则再次获取
        if (null != ip && hasLocalAddress(ip)) {
            // A configured IPv6 value is found only when it matches the compressed form produced
            // by updateIPV6Address, except "::1", which hasLocalAddress accepts as soon as any
            // local address exists.
            Tool.localHostIPCache = ip;
            return ip;
        }

        String address = Tool.DEFAULT_IPV4_ADDRESS;
        InetAddress e = getLocalNetAddress();
        String hostAddress;
        if (null != e) {
            hostAddress = e.getHostAddress();
        } else {
            try {
                hostAddress = InetAddress.getLocalHost().getHostAddress();
            } catch (UnknownHostException ex) {
                hostAddress = address;
            }
        }

        // A blank address from either source falls back to 127.0.0.1.
        if (StringUtils.isBlank(hostAddress)) {
            hostAddress = address;
        }
        // IPv6 addresses are cached in compressed form with any %zone suffix removed by
        // updateIPV6Address; IPv4 addresses are cached as they are.
        if (isIPV6(hostAddress)) {
            // 更新ipv6的地址表示
            Tool.localHostIPCache = updateIPV6Address(hostAddress);
        } else {
            Tool.localHostIPCache = hostAddress;
        }
        return Tool.localHostIPCache;
    }

    /**
     * 更新ipv6的地址表示，规范ipv6格式，去除连续冒号后的0
     *
     * @param ip 需要更新的ip地址
     * @return 规范后的ip地址
     */
    public static String updateIPV6Address(String ip) {
        // Input that isIPv6Format rejects, such as a bracketed address, is returned unchanged.
        // Otherwise any %zone suffix is dropped and the groups are split on ':'. Only the first
        // run of groups written exactly as "0" is compressed; "00" or "0000" are not treated as
        // zero. Tracing a:0:0:0:b:c:d:e: "a:" is copied, the run of three zeros adds one ':' to
        // form "::", and the rest is copied, giving a::b:c:d:e.
        if (isIPv6Format(ip)) {
            StringBuilder sb = new StringBuilder();
            // ipv6 含：0：0 或者 [：0：0，则去除连续冒号后的0，只压缩第一段连续的0
            // 含::ffff格式，不处理

            boolean ishasZone = ip.contains("%");
            String[] ips = ishasZone ? ip.substring(0, ip.indexOf("%")).split(":") : ip.split(":");
            boolean isReplace = true;
            for (int i = 0; i < ips.length; i++) {
                if (i == ips.length - 1) {
                    sb.append(ips[i]);
                } else {
                    // A single "0" group followed by a non-zero group is copied as it is; only two
                    // or more zeros in a row are compressed.
                    if (ips[i].equals("0") && isReplace) { // 0后接0
                        if (isReplace && !ips[i + 1].equals("0")) {
                            sb.append(ips[i]).append(":");
                        } else {
                            int j = i + 1;
                            while (j < ips.length && ips[j].equals("0")) {
                                j++;
                            }
                            if (i == 0) { // 字符串开头即连续0
                                // A run at the start of the address needs both colons, because no
                                // earlier group wrote one: 0:0:0:0:0:0:0:1 becomes ::1.
                                sb.append(":").append(":");
                            } else {
                                sb.append(":");
                            }
                            i = j - 1; // for循环要再+1，刚好跳过所有连续0
                            isReplace = false;
                        }
                    } else { // 非0
                        sb.append(ips[i]).append(":");
                    }
                }
            }
            return sb.toString();
        }
        return ip;
    }

    /**
     * 判断是否是ipv6地址，ipv6 可以带中括号
     */
    public static boolean isIPV6(String ip) {
        // Accepts a bare address, which isIPv6Format allows to carry %zone and /prefix, or one
        // wrapped in square brackets. In the bracketed case only the text before the first ']' is
        // checked, so a host part such as [::1]:8090 is recognized.
        if (StringUtils.isBlank(ip)) {
            return false;
        }
        if (ip.length() > 0 && ip.charAt(0) == '[') {
            int index = ip.indexOf(']');
            if (index > 2) {
                ip = ip.substring(1, index);
                if (Tool.isIPv6Format(ip)) {
                    return true;
                }
            }
        } else {
            if (Tool.isIPv6Format(ip)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 从本机网卡中获取iserver机器的地址，优先使用非回环的ipv4地址，其次ipv6地址，最后使用InetAddress.getLocalHost()。
     *
     * @return iserver机器的地址，获取不到时可能返回null
     */
    public static InetAddress getLocalNetAddress() {
        // Scans interfaces in enumeration order. It skips container, bridge, tunnel and
        // cluster-network interfaces by name, tunnel adapters by display name, and interfaces that
        // are loopback, virtual, down or point-to-point, or whose display name mentions vpn or
        // wifi. The first non-IPv6 address not starting with 127 is cached and returned at once.
        // Otherwise the first IPv6 address seen is returned, then the getLocalHost result, which
        // may be null; neither of these is cached.
        if (null != localNetAddress) {
            return localNetAddress;
        }
        InetAddress inetAddress = null;
        InetAddress inetIPV6Address = null;
        try {
            // getLocalHost is resolved first as the last-resort answer; a failure there is only
            // logged.
            inetAddress = InetAddress.getLocalHost();
        } catch (UnknownHostException e) {
            LOGGER.warn(COMMONS_RESOURCES.getMessage("Tool.getLocalHost.UnknownHostException"), e);
        }
        try {
            Enumeration<NetworkInterface> allNetInterfaces = NetworkInterface
                    .getNetworkInterfaces();
            while (allNetInterfaces.hasMoreElements()) {
                NetworkInterface netInterface = allNetInterfaces.nextElement();
                // 排除docker，k8s相关的网卡
                String name = netInterface.getName();
                String addrsDisp = netInterface.getDisplayName();
                // Multicast Tunneling Adapter-Teredo Tunneling Adapter,ISATAP ADAPTER排除
                if (name.contains("docker") || StringUtils.startsWithAny(name,
                        "br-",
                        "cni",
                        "tun",
                        "kube-",
                        "cali",
                        "flannel") || addrsDisp
                        .contains("Tunneling Adapter") || addrsDisp
                        .contains("ISATAP Adapter")) {
                    continue;
                }

                // vpn和wifi也要排除
                String dispName = addrsDisp.toLowerCase();
                if (netInterface.isLoopback() || netInterface.isVirtual() || !netInterface
                        .isUp() || netInterface.isPointToPoint() || dispName.indexOf("vpn") != -1 || dispName
                        .indexOf("wifi") != -1) {
                    continue;
                } else {
                    Enumeration<InetAddress> addresses = netInterface.getInetAddresses();
                    while (addresses.hasMoreElements()) {
                        InetAddress address = addresses.nextElement();
                        String hostAddress = address.getHostAddress();
                        // 排除ipv6回环地址
                        if (hostAddress.equals("0:0:0:0:0:0:0:1")) {
                            continue;
                        }
                        // 先筛选ipv6，等你枚举完了再处理
                        if (isIPV6(hostAddress)) {
                            if (inetIPV6Address == null) {
                                inetIPV6Address = address;
                            }
                        } else if (InetAddressUtils.isIPv4Address(hostAddress) && hostAddress
                                .startsWith("127") && hostAddress.indexOf(':') == -1) {
                            continue;
                        } else {
                            localNetAddress = address;

                            return localNetAddress;
                        }
                    }
                }
            }
        } catch (Exception e) {
            if (null != inetIPV6Address) {
                return inetIPV6Address;
            }
            return inetAddress;
        }
        if (null != inetIPV6Address) {
            return inetIPV6Address;
        }
        return inetAddress;
    }

    /**
     * 获取iserver机器所用网卡的MAC地址。
     *
     * @return iserver机器的MAC地址，获取不到时返回空字符串
     */
    public static String getLocalMACAddr() {
        // Looks up the interface that holds getLocalNetAddress and renders its hardware address as
        // uppercase hex pairs, joined by '-' on Windows and ':' elsewhere, for example
        // AA-BB-CC-DD-EE-FF. An interface with no hardware address yields "", and any failure,
        // including a null address or no matching interface, is logged and also yields "".
        String MACAddr = "";
        byte[] macAddrArray = null;
        char[] chars = null;
        try {
            NetworkInterface netInterface = NetworkInterface.getByInetAddress(getLocalNetAddress());
            macAddrArray = netInterface.getHardwareAddress();

            if (null != macAddrArray) {
                chars = Hex.encodeHex(macAddrArray, false);
            }
        } catch (Exception e) {
            LOGGER.warn(e.getMessage(), e);
        }
        // A 1-based counter places a separator after every second character except the last, so 12
        // hex characters get 5 separators.
        for (int i = 1; null != chars && i <= chars.length; i++) {
            MACAddr += chars[i - 1];
            if (i % 2 == 0 && i < chars.length) {
                if (SystemUtils.IS_OS_WINDOWS) {
                    MACAddr += "-";
                } else {
                    MACAddr += ":";
                }
            }
        }
        return MACAddr;
    }

    /**
     * 获取本机代理节点 格式: ip:port
     *
     * @return 本机代理节点 格式: ip:port
     */
    public static String getProxyNode() {
        // The IP is used exactly as getLocalHostIP returns it, without brackets for IPv6.
        return getLocalHostIP() + ":" + getLocalPort();
    }

    /**
     * Blank values are ignored, so this setter cannot clear a port set earlier.
     */
    public static void setLocalPort(String port) {
        if (StringUtils.isNotBlank(port)) {
            localPort = port;
        }
    }

    /**
     * Reports "8090" until a non-blank port has been set.
     */
    public static String getLocalPort() {
        if (StringUtils.isBlank(Tool.localPort)) {
            return "8090";
        }
        return localPort;
    }

    public static String setProxyRequestParameter(String requestUrl) {
        // Blank URLs are returned as they are, without the parameter.
        if (StringUtils.isBlank(requestUrl)) {
            return requestUrl;
        }

        String proxyRequestUrl = requestUrl;
        // The joiner is chosen so exactly one separator precedes the new parameter. "/a" becomes
        // "/a?currentProxyNode=ip:port", and "/a?x=1" becomes "/a?x=1&currentProxyNode=ip:port".
        // "/a?" and "/a?x=1&" get no extra separator.
        if (proxyRequestUrl.contains("&")) {
            if (!proxyRequestUrl.endsWith("&")) {
                proxyRequestUrl += "&";
            }
        } else if (!proxyRequestUrl.contains("?")) {
            proxyRequestUrl += "?";
        } else {
            if (!proxyRequestUrl.endsWith("?")) {
                proxyRequestUrl += "&";
            }
        }
        // The value is not percent-encoded, so the IP and port appear as plain text in the query.
        proxyRequestUrl = proxyRequestUrl + CURRENT_PROXYNODE_ATTRIBUTE_NAME + "=" + getProxyNode();
        return proxyRequestUrl;
    }

    /**
     * 将指定的输出目录路径,从相对路径处理成绝对路径(如果已经是绝对路径,就不做处理)
     *
     * @param filePath 指定的输出目录路径
     * @return 处理后的绝对路径
     */
    public static String getOutputPath(String filePath) {
        // Same resolution as getPackagePath but against the server home: null and empty input pass
        // through, absolute paths stay unchanged, and relative ones are canonicalized under
        // getIserverHome.
        if (filePath == null || "".equals(filePath)) {
            return filePath;
        }
        String dirPath = filePath;
        boolean isAbsolutePath = new File(dirPath).isAbsolute();
        if (!isAbsolutePath) {
            String iServerPath = getIserverHome();
            File directoryFile = new File(iServerPath, filePath);
            try {
                dirPath = directoryFile.getCanonicalPath();
            } catch (IOException e) {
                dirPath = directoryFile.getAbsolutePath();
            }
        }

        return dirPath;
    }

    /**
     * 获得一个随机数，先用上一个随机数重新设置种子，再生成新的随机数
     *
     * @return 返回一个随机数
     */
    public static long getRandom() {
        // Reseeds the shared generator with its own previous output before each draw, so the whole
        // sequence follows from the generator's initial seed.
        long date = random.nextLong();
        random.setSeed(date);
        return random.nextLong();
    }

    public static String getRealPathFromServletContext(ServletContext servletContext,
                                                       String relativePath) {
        String realPath;
        try {
            // getRealPath returns null when the container cannot map the path to a directory, and
            // the resource URL's path is then canonicalized instead. If neither gives a path the
            // result is null. An IOException, which includes a malformed resource path, is logged
            // and the relative path itself is returned.
            realPath = servletContext.getRealPath(relativePath);
            if (null == realPath && servletContext.getResource(relativePath) != null) {
                URL url = servletContext.getResource(relativePath);
                String path = url.getPath();
                File file = new File(path);
                realPath = file.getCanonicalPath();
            }
        } catch (IOException e) {
            String exceptionMsg = Tool.getExceptionMsg(
                    COMMONS_RESOURCES.getMessage("Tool.getRealPathFromServletContext.exception",
                            relativePath), e);
            LOGGER.error(exceptionMsg);
            realPath = relativePath;
        }
        return realPath;
    }

    private static String[] getPathEntries() {
        // Picks the search-path variable by OS: Path split on ';' on Windows, LIBPATH on AIX and
        // LD_LIBRARY_PATH elsewhere, both split on ':'. A missing variable gives an empty array.
        String classPath = ";";
        // windows 和linux分开
        String pathName = System.getenv("Path");
        String osName = ((String) System.getProperties().get("os.name")).toLowerCase();
        if (!osName.contains("windows")) {
            if (osName.contains("aix")) {
                pathName = System.getenv("LIBPATH");
            } else {
                pathName = System.getenv("LD_LIBRARY_PATH");
            }
            classPath = ":";
        }
        if (pathName == null) {
            return new String[0];
        }
        return pathName.split(classPath);
    }

    /**
     * 获取SystemUGO系统环境变量路径。
     *
     * @return 系统环境变量路径，如果不存在，则返回为空字符串。
     */
    public static String getSystemUGOPath() {
        // Returns the first search-path entry that holds the data jar or the standalone manifest,
        // or "" when none does.
        String ugoPath = "";
        // 在环境变量LD_LIBRARY_PATH/LIBPATH或Path中寻找UGO安装路径
        String[] pathNames = getPathEntries();
        for (String pathName : pathNames) {
            String path = getUGOPath(pathName);
            if (null != path) {
                ugoPath = path;
                break;
            }
        }
        return ugoPath;
    }

    /**
     * 获取指定路径下的，ObjectsJava1.0的jar包的路径信息
     *
     * @param path 系统环境变量参数
     * @return ObjectsJava1.0的jar包的路径信息
     */
    protected static String getUGOPath(String path) {
        // The data jar is checked before the standalone manifest; either one marks the directory
        // as an install location.
        File file = new File(path, DATA_JAR_NAME);
        if (file.exists()) {
            return path;
        }
        //下位版本的路径中没有com.supermap.data.jar,而是OBJECTSJAVA_MANIFEST.MF
        file = new File(path, MANIFEST_FILE_NAME);
        if (file.exists()) {
            return path;
        }

        return null;
    }

    /**
     * <p>
     * 获取系统环境变量中UGO版本号。
     * </p>
     *
     * @return 系统环境变量中UGO版本，如果不存在，则返回为空字符串。
     * @throws IOException 读取jar包出错。
     */
    public static String getSystemUGOVersion() throws IOException {
        // Stops at the first entry that gives a non-empty version. With no entries the result is
        // "", but after entries that all give null it is null. An IOException from opening a jar
        // ends the search and propagates.
        String ugoVersion = "";
        // 在环境变量LD_LIBRARY_PATH/LIBPATH或Path中寻找UGO安装路径并获取其版本信息
        String[] pathNames = getPathEntries();
        for (String pathName : pathNames) {
            ugoVersion = getUGOVersion(pathName);
            if (StringUtils.isNotEmpty(ugoVersion)) {
                break;
            }
        }
        return ugoVersion;
    }

    /**
     * <p>
     * 获取本机UGO版本号。
     * </p>
     *
     * @param ugoPath ObjectsJava1.0路径。
     * @return ObjectsJava1.0版本号。
     * @throws IOException 读取jar包出错。
     */
    public static String getLocalUGOVersion(String ugoPath) throws IOException {
        // Errors opening or reading the jar propagate to the caller, while a failure to close it
        // is only logged at debug level.
        JarFile jarFile = null;
        String ugoVersion = null;
        try {
            jarFile = new JarFile(ugoPath);
            Manifest manifest = jarFile.getManifest();
            ugoVersion = getUGOVersionFromManifest(manifest);
        } finally {
            if (null != jarFile) {
                try {
                    jarFile.close();
                } catch (IOException e) {
                    LOGGER.debug(e.getMessage(), e.getCause());
                }
            }
        }

        return ugoVersion;
    }

    /**
     * 获取UGO的版本号信息
     *
     * @param path ObjectsJava的路径信息（相对系统环境变量路径的相对路径）
     * @return ObjectsJava的版本号信息
     * @throws IOException 读取jar出错
     */
    protected static String getUGOVersion(String path) throws IOException {
        // Prefers the data jar's manifest, and errors opening that jar propagate as IOException.
        // For the standalone manifest file, any read or parse failure is logged and returns null.
        // With neither file present the result is null.
        String ugoVersion = null;
        File file = new File(path, DATA_JAR_NAME);
        JarFile jarFile = null;
        //com.torrerio.data.jar存在
        if (file.exists()) {
            try {
                jarFile = new JarFile(file.getAbsolutePath());
                Manifest manifest = jarFile.getManifest();
                ugoVersion = getUGOVersionFromManifest(manifest);
            } finally {
                // closeQuietly also copes with a null jarFile left by a failed constructor.
                IOUtils.closeQuietly(jarFile);
            }
            //下位版本的路径中只有OBJECTSJAVA_MANIFEST.MF
        } else {
            file = new File(path, MANIFEST_FILE_NAME);
            if (file.exists()) {
                try {
                    byte[] manifestBytes = FileUtils.readFileToByteArray(file);
                    final InputStream inputStream = new ByteArrayInputStream(manifestBytes);
                    final Manifest manifest = new Manifest(inputStream);
                    ugoVersion = getUGOVersionFromManifest(manifest);
                } catch (final Exception e) {
                    LOGGER.debug(
                            StringUtils.join(new String[]{"Read ugo version from ", path, "/", MANIFEST_FILE_NAME, " failed."}),
                            e);
                    return null;
                }
            }
        }

        return ugoVersion;
    }

    protected static String getUGOVersionFromManifest(Manifest manifest) {
        // 拼接西文句点分隔的4段版本号和版本构建信息。
        // 版本号不一定是四部分格式，需要针对兼容
        String mainVersion = manifest.getMainAttributes().getValue("Manifest-Version");
        String buildNum = manifest.getMainAttributes().getValue("BuildNum");
        String realVersion;
        if (mainVersion.split("\\.").length != VERSION_PART_COUNT) {
            realVersion = mainVersion + '-' + buildNum;
        } else {
            realVersion =
                    mainVersion.substring(0, mainVersion.lastIndexOf(".")) + '-' + buildNum;
        }

        return realVersion;
    }

    /**
     * Order: the iserver.config system property, then the iserver_config environment variable,
     * then WEB-INF under the server home; empty values fall through. initIserverHome has to run
     * first, because a null home turns the fallback into WEB-INF under the working directory.
     */
    public static void initConfigPath() {

        // 即使在servlet容器中,也使用java机制或者环境变量的方式取得,由于servlet容器可以是weblogic, 因此可能会存在问题
        String path = System.getProperty(TAG_PROPERTY_ISERVER_CONFIG, "");

        if (StringUtils.isEmpty(path)) {
            path = System.getenv(TAG_ENV_ISERVER_CONFIG);
        }

        if (StringUtils.isEmpty(path)) {
            String userFilePath = getIserverHome();
            File f = new File(userFilePath, "WEB-INF");
            path = f.getAbsolutePath();
        }
        setConfigPath(path);
    }

    /**
     * Only a missing property falls back to the environment variable; an empty property value is
     * kept and stored as "". The raw value, not the stored one, is returned to the caller.
     */
    public static String initIserverHome() {
        // 使用java机制或者环境变量的方式取得,由于servlet容器可以是weblogic, 因此可能会存在问题
        String iserverHome = System.getProperty(TAG_PROPERTY_ISERVER_HOME, null);
        if (iserverHome == null) {
            iserverHome = System.getenv(TAG_ENV_ISERVER_HOME);
        }
        setIserverHome(iserverHome);
        return iserverHome;
    }

    /**
     * When neither source gives a non-empty value, the package home is the directory two levels
     * above the server home, canonicalized: a home of /opt/a/b/c gives /opt/a.
     */
    public static void initPackageHome() {
        String packageHome = System.getProperty(TAG_PROPERTY_PACKAGE_HOME, null);
        if (packageHome == null) {
            packageHome = System.getenv(TAG_ENV_PACKAGE_HOME);
        }

        if (StringUtils.isEmpty(packageHome)) {
            String userFilePath = getIserverHome();
            File f = new File(userFilePath, "../../");
            try {

                packageHome = f.getCanonicalPath();
            } catch (IOException e) {
                packageHome = f.getAbsolutePath();
            }
        }
        setPackageHome(packageHome);
    }


    /**
     * 判断字符串是否符合三个字符按照百分号编码的规范
     *
     * @param escapedOctet 字符串
     * @return 布尔值，true表示符合，false表示不符合
     */
    private static boolean isPercentEncodedTriplet(String escapedOctet) {

        // Accepts hex digits in either case, so encodeUrlSegment keeps both %2f and %2F.
        String unreservedChars = "abcdefABCDEF" + "0123456789";
        return escapedOctet.length() == 3 && escapedOctet.charAt(0) == '%' && unreservedChars.indexOf(escapedOctet.charAt(1)) != -1 && unreservedChars
                .indexOf(escapedOctet.charAt(2)) != -1;
    }

    /**
     * 比较UGO版本号，判断实际版本是否不低于期望版本
     *
     * @param actualVersion      实际版本号，形如 主版本.次版本.修订号-构建号
     * @param expectedVersion    期望版本号
     * @param ignoreMinorVersion 是否忽略构建号的比较
     * @return 实际版本不低于期望版本时返回true
     */
    public static boolean isGreatUGOVersion(String actualVersion, String expectedVersion, boolean ignoreMinorVersion) {
        // Parses each version as major.minor.revision with an optional -build suffix, adding a .0
        // revision when only two parts are given. Major, minor and revision are compared in turn.
        // The build decides only when all three tie, and ignoreMinorVersion makes a tie pass
        // whatever the builds are; a missing build counts as 0. For 1.2.3-200 against 1.2-100 the
        // expected value becomes 1.2.0, and revision 3 > 0 gives true without looking at the
        // builds.
        int actualBuild = 0;
        int expectedBuild = 0;
        String actual = actualVersion;
        String expected = expectedVersion;

        // A version without any dot throws IllegalArgumentException; a non-numeric part surfaces
        // as NumberFormatException from parseInt.
        int actualFirstDot = actual.indexOf('.');
        if (actualFirstDot < 0) {
            throw new IllegalArgumentException(COMMONS_RESOURCES.getMessage("Tool.isGreatUGOVersion.ObjectsJavaVersion.error",
                    actualVersion));
        }
        // The test uses > 0, so a dash at position 0 is not read as a build separator.
        int actualDash = actual.indexOf('-');
        if (actualDash > 0) {
            actualBuild = Integer.parseInt(actual.substring(actualDash + 1));
            actual = actual.substring(0, actualDash);
        }
        int actualMajor = Integer.parseInt(actual.substring(0, actualFirstDot));
        int actualSecondDot = actual.indexOf('.', actualFirstDot + 1);
        if (actualSecondDot < 0) {
            actual = actual + ".0";
            actualSecondDot = actual.indexOf('.', actualFirstDot + 1);
        }
        int actualMinor = Integer.parseInt(actual.substring(actualFirstDot + 1, actualSecondDot));
        int actualRevision = Integer.parseInt(actual.substring(actualSecondDot + 1, actual.length()));

        int expectedFirstDot = expected.indexOf('.');
        if (expectedFirstDot < 0) {
            throw new IllegalArgumentException(COMMONS_RESOURCES.getMessage("Tool.isGreatUGOVersion.ObjectsJavaVersion.error",
                    expectedVersion));
        }
        int expectedDash = expected.indexOf('-');
        if (expectedDash > 0) {
            expectedBuild = Integer.parseInt(expected.substring(expectedDash + 1));
            expected = expected.substring(0, expectedDash);
        }
        int expectedMajor = Integer.parseInt(expected.substring(0, expectedFirstDot));
        int expectedSecondDot = expected.indexOf('.', expectedFirstDot + 1);
        if (expectedSecondDot < 0) {
            expected = expected + ".0";
            expectedSecondDot = expected.indexOf('.', expectedFirstDot + 1);
        }
        int expectedMinor = Integer.parseInt(expected.substring(expectedFirstDot + 1, expectedSecondDot));
        int expectedRevision = Integer.parseInt(expected.substring(expectedSecondDot + 1, expected.length()));

        if (actualMajor < expectedMajor) {
            return false;
        }
        if (actualMajor > expectedMajor) {
            return true;
        }
        if (actualMinor < expectedMinor) {
            return false;
        }
        if (actualMinor > expectedMinor) {
            return true;
        }
        if (actualRevision < expectedRevision) {
            return false;
        }
        if (actualRevision > expectedRevision) {
            return true;
        }
        return ignoreMinorVersion || actualBuild >= expectedBuild;
    }

    /**
     * 比较Java版本号，判断实际版本是否不低于期望版本
     *
     * @param actualVersion   实际版本号，形如 1.8.0_65
     * @param expectedVersion 期望版本号
     * @return 实际版本不低于期望版本时返回true
     */
    public static boolean isGreaterJavaVersion(String actualVersion, String expectedVersion) {
        // Strips any -suffix, then reads major.minor.micro_update and pads missing pieces with .0
        // and _00. For 1.8.0_65 against 1.8.0_60 the first three parts tie and 65 >= 60 gives
        // true. For 11.0.2 against 1.8, the actual value is read as 11.0.2_00 and the expected as
        // 1.8.0_00, and 11 > 1 decides at once.
        int actualDash = actualVersion.indexOf('-');
        String actual = actualVersion;
        String expected = expectedVersion;
        if (actualDash >= 0) {
            actual = actual.substring(0, actualDash);
        }
        int expectedDash = expected.indexOf('-');
        if (expectedDash >= 0) {
            expected = expected.substring(0, expectedDash);
        }

        // The expected value gets ".0" appended when it has no dot, but an actual value without a
        // dot throws IllegalArgumentException, so a bare number such as 17 is accepted only as the
        // expected value.
        int actualFirstDot = actual.indexOf('.');
        if (actualFirstDot < 0) {
            throw new IllegalArgumentException(COMMONS_RESOURCES.getMessage("Tool.isGreaterJavaVersion.javaVersion.error",
                    actualVersion));
        }
        int actualMajor = Integer.parseInt(actual.substring(0, actualFirstDot));
        int actualSecondDot = actual.indexOf('.', actualFirstDot + 1);
        // A two-part actual value gets ".0_00", which also supplies the underscore, so the next
        // check does not pad again.
        if (actualSecondDot < 0) {
            actual = actual + ".0_00";
            actualSecondDot = actual.indexOf('.', actualFirstDot + 1);
        }
        int actualMinor = Integer.parseInt(actual.substring(actualFirstDot + 1, actualSecondDot));
        int actualUnderscore = actual.indexOf('_');
        if (actualUnderscore < 0) {
            actual = actual + "_00";
            actualUnderscore = actual.indexOf('_');
        }
        int actualMicro = Integer.parseInt(actual.substring(actualSecondDot + 1, actualUnderscore));
        int actualUpdate = Integer.parseInt(actual.substring(actualUnderscore + 1, actual.length()));

        int expectedFirstDot = expected.indexOf('.');
        if (expectedFirstDot < 0) {
            expected = expected + ".0";
            expectedFirstDot = expected.indexOf('.');
        }
        int expectedMajor = Integer.parseInt(expected.substring(0, expectedFirstDot));
        int expectedSecondDot = expected.indexOf('.', expectedFirstDot + 1);
        if (expectedSecondDot < 0) {
            expected = expected + ".0_00";
            expectedSecondDot = expected.indexOf('.', expectedFirstDot + 1);
        }
        int expectedMinor = Integer.parseInt(expected.substring(expectedFirstDot + 1, expectedSecondDot));
        int expectedUnderscore = expected.indexOf('_');
        if (expectedUnderscore < 0) {
            expected = expected + "_00";
            expectedUnderscore = expected.indexOf('_');
        }
        int expectedMicro = Integer.parseInt(expected.substring(expectedSecondDot + 1, expectedUnderscore));
        int expectedUpdate = Integer.parseInt(expected.substring(expectedUnderscore + 1, expected.length()));

        if (actualMajor < expectedMajor) {
            return false;
        }
        if (actualMajor > expectedMajor) {
            return true;
        }
        if (actualMinor < expectedMinor) {
            return false;
        }
        if (actualMinor > expectedMinor) {
            return true;
        }
        if (actualMicro < expectedMicro) {
            return false;
        }
        if (actualMicro > expectedMicro) {
            return true;
        }
        return actualUpdate >= expectedUpdate;
    }

    /**
     * 判断指定的ip是否为本机网卡上的地址，"::1" 只要本机存在任一地址即视为本机地址
     *
     * @param ip 要判断的ip
     * @return 是本机地址时返回true
     */
    private static boolean hasLocalAddress(String ip) {
        // Compares ip with every address on every interface. IPv6 addresses other than the full
        // loopback form are first normalized by updateIPV6Address, so a configured IPv6 value
        // matches only in that compressed form. "::1" returns true as soon as any address is
        // enumerated, and any exception counts as not local.
        try {
            Enumeration<NetworkInterface> netInterfaces = NetworkInterface.getNetworkInterfaces();
            while (netInterfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = netInterfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    String hostAddress = addresses.nextElement().getHostAddress();
                    if (isIPV6(hostAddress) && !hostAddress.equals("0:0:0:0:0:0:0:1")) {
                        hostAddress = updateIPV6Address(hostAddress);
                    }
                    if (hostAddress.equals(ip)) {
                        return true;
                    }
                    if ("::1".equals(ip)) {
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Case-sensitive; ArrayUtils.contains returns false for a null array and can match a null
     * element.
     */
    @Deprecated
    public static boolean isStrContainedInArray(String s, String[] array) {
        return ArrayUtils.contains(array, s);
    }

    /**
     * Case-insensitive. A null s or a null array gives false, and null items never match.
     */
    public static boolean isStrContainedInArrayIgnoreCase(String s, String[] array) {
        if (array == null || s == null) {
            return false;
        }
        for (String item : array) {
            if (s.equalsIgnoreCase(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 列出类路径中指定目录下的所有资源，支持jar包和文件目录
     *
     * @param resourceDirName 资源目录名
     * @return 资源的URL列表
     * @throws IOException 读取资源出错
     */
    public static List<URL> listResource(String resourceDirName) throws IOException {
        // Appends '/' so the name refers to a directory. For each classpath location of that
        // directory: inside a jar, every file entry whose name contains the directory name
        // anywhere, deeper subdirectories included, is looked up again through the class loader;
        // in a plain directory, only the immediate children are looked up. Locations whose path
        // contains .zip are skipped. URIs are collected in a set, so a resource reached twice
        // appears once, and the order of the returned list is not defined.
        if (resourceDirName != null && !resourceDirName.endsWith("/")) {
            resourceDirName = resourceDirName + "/";
        }
        Set<URI> uris = new HashSet<>();
        Enumeration<URL> dirUrls = getClassLoader().getResources(resourceDirName);
        while (dirUrls != null && dirUrls.hasMoreElements()) {
            // A jar location comes as jar:file:/x/lib.jar!/dir/; its URL path is
            // file:/x/lib.jar!/dir/, and parsing that as a URI leaves /x/lib.jar!/dir/, from which
            // the jar file path is cut.
            String path = URI.create(dirUrls.nextElement().getPath()).getPath();
            if (path == null) {
                continue;
            }
            int jarIndex = path.indexOf(".jar");
            if (jarIndex != -1) {
                // jarIndex + 4 keeps the ".jar" extension in the jar path.
                String jarPath = path.substring(0, jarIndex + 4);
                File jar = new File(jarPath);
                JarFile jarFile = null;
                try {
                    jarFile = new JarFile(jar);
                    Enumeration<JarEntry> entries = jarFile.entries();
                    while (entries.hasMoreElements()) {
                        JarEntry entry = entries.nextElement();
                        if (entry.getName().contains(resourceDirName) && !entry.getName().endsWith("/")) {
                            // Each matching entry is looked up again through the class loader, so
                            // an entry present in several jars or directories adds every copy.
                            Enumeration<URL> resources = getClassLoader().getResources(entry.getName());
                            if (resources != null) {
                                while (resources.hasMoreElements()) {
                                    try {
                                        uris.add(resources.nextElement().toURI());
                                    } catch (URISyntaxException e) {
                                        LogUtil.logException(LOGGER, e);
                                    }
                                }
                            }
                        }
                    }
                } finally {
                    IOUtils.closeQuietly(jarFile);
                }
                continue;
            }
            if (!path.contains(".zip")) {
                File[] files = new File(path).listFiles();
                if (files != null) {
                    for (File file : files) {
                        Enumeration<URL> resources = getClassLoader().getResources(resourceDirName + "/" + file.getName());
                        if (resources != null) {
                            while (resources.hasMoreElements()) {
                                try {
                                    uris.add(resources.nextElement().toURI());
                                } catch (URISyntaxException e) {
                                    LogUtil.logException(LOGGER, e);
                                }
                            }
                        }
                    }
                }
            }
        }
        List<URL> urls = new ArrayList<>();
        for (URI uri : uris) {
            urls.add(uri.toURL());
        }
        return urls;
    }

    /**
     * 列出指定包下所有可赋值给指定类型的类
     *
     * @param packageName  包名
     * @param expectedType 期望的类型
     * @return 类列表
     * @throws IOException 读取资源出错
     */
    @SuppressWarnings("unchecked")
    public static <T> List<Class<T>> listClasses(String packageName, Class<T> expectedType) throws IOException {
        // Turns dots into slashes to list the package's resources, keeps names ending in ".class"
        // (6 characters, stripped to get the simple name), and loads each class by package name
        // plus simple name. Classes that fail to load or are not assignable to expectedType are
        // dropped. Loading goes through Class.forName, so the static initializers of every class
        // found run.
        List<URL> resources = listResource(packageName.replace(".", "/"));
        List<Class<T>> classes = new ArrayList<>();
        for (URL url : resources) {
            String path = url.getPath();
            String fileName = path.substring(path.lastIndexOf('/') + 1);
            if (!fileName.endsWith(".class")) {
                continue;
            }
            String simpleName = fileName.substring(0, fileName.length() - 6);
            Class<?> clazz = safeClassForName(packageName + "." + simpleName);
            if (clazz == null || !expectedType.isAssignableFrom(clazz)) {
                continue;
            }
            classes.add((Class<T>) clazz);
        }
        return classes;
    }

    /**
     * 判断一个字符是否符合百分号编码的规范
     *
     * @param ch 字符
     * @return 布尔值，true表示符合，false表示不符合
     */
    private static boolean isUnreservedChar(char ch) {
        // Besides letters and digits, only . * - _ @ stay unencoded; '~' and every other character
        // are encoded.
        String unreservedChars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ" + "0123456789" + "." + "*" + "-" + "_" + "@";

        return unreservedChars.indexOf(ch) != -1;
    }

    /**
     * 如果配置项中存在服务子路径，则替换子路径中的{ip}为实际本机IP地址
     *
     * @param imageUrl 需要替换的url
     * @return 替换后的url
     */
    public static String replaceIPPart(String imageUrl) {
        // The iserver.servername system property takes precedence over the detected local IP, even
        // when it holds a host name rather than an address.
        String ip = null;

        // 优先使用系统属性 iserver.servername 指定的地址，否则使用本机IP
        if (System.getProperty(ISERVER_SERVERNAME) != null) {
            ip = System.getProperty(ISERVER_SERVERNAME);
        } else {
            ip = Tool.getLocalHostIP();
        }
        return replaceIPPart(imageUrl, ip);
    }

    /**
     * 如果配置项中存在服务子路径，则替换子路径中的{ip}为实际本机IP地址
     *
     * @param imageUrl     需要替换的url
     * @param toReplaceIP 替换的IP
     * @return 替换后的url
     */
    public static String replaceIPPart(String imageUrl, String toReplaceIP) {
        // Both arguments must be non-null. Every {ip} occurrence is replaced, and a URL without
        // one comes back unchanged.
        if (imageUrl == null) {
            throw new IllegalArgumentException(REST_RESOURCES.getMessage("HttpUtil.argument.resourceURL.null"));
        }
        if (toReplaceIP == null) {
            throw new IllegalArgumentException(
                    REST_RESOURCES.getMessage("HttpUtil.replacePortPart.argument" + ".request.null"));
        }

        String iserverIP = imageUrl;
        iserverIP = imageUrl.replace("{ip}", toReplaceIP);
        imageUrl = iserverIP;
        return imageUrl;
    }

    /**
     * Class.forName()的安全实现，如果不存在此类，返回空。此方法不会抛出任何异常，失败时返回空。
     *
     * @param className 完整的name
     * @return Class对象，或者null
     */
    public static Class<?> safeClassForName(String className) {
        // Blank names return null without logging. A missing class or a failed dependency load is
        // logged and also returns null. Class.forName initializes the class, and an
        // ExceptionInInitializerError from its static initializer is not caught here.
        if (StringUtils.isBlank(className)) {
            return null;
        }
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            LogUtil.logException(LOGGER, e);
            return null;
        } catch (NoClassDefFoundError e) {
            LogUtil.logException(LOGGER, e);
            return null;
        }

    }

    /**
     * newInstance的安全实现，失败返回空，而不是抛出异常
     *
     * @param clazz Class对象
     * @param <T> 负责更安全的newInstance封装
     * @return 一个实例对象
     */
    public static <T> T safeNewInstance(Class<T> clazz) {
        // A null class throws IllegalArgumentException. Only InstantiationException and
        // IllegalAccessException become a logged null; exceptions thrown by the constructor itself
        // pass through.
        if (clazz == null) {
            throw new IllegalArgumentException();
        }

        try {
            return clazz.newInstance();
        } catch (InstantiationException e) {
            LogUtil.logException(LOGGER, e);
            return null;
        } catch (IllegalAccessException e) {
            LogUtil.logException(LOGGER, e);
            return null;
        }
    }

    /**
     * 发送请求并获得响应，返回的map中包含响应的状态码和输入流
     *
     * @param httpURLConnection 要发送请求的连接
     * @param method            请求的方式
     * @param inputStream       请求中的正文
     * @return 一个包含状态码status和整理流的map
     * @deprecated 不推荐使用
     */
    @Deprecated
    public static Map<String, Object> sendRequestByHttpURLConnection(
            HttpURLConnection httpURLConnection, String method, InputStream inputStream) {
        // The returned map holds "status", a Restlet Status built from the response code, and
        // "entity", the error stream for codes of 400 and above or the normal stream otherwise.
        // The caller owns the entity stream and has to close it. An IOException at any step is
        // logged, and the map is returned with whatever was put in so far, possibly nothing.
        InputStream entity = null;
        Map<String, Object> map = new HashMap<>();
        try {
            httpURLConnection.setRequestMethod(method);
            // Only POST and PUT enable output. For other methods inputStream is neither read nor
            // closed.
            if (method.equals("POST") || method.equals("PUT")) {
                httpURLConnection.setDoOutput(true);
            }
            httpURLConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded; charset=UTF-8");
            // 连接超时: 20s
            httpURLConnection.setConnectTimeout(20000);
            // 未设置读取超时时使用 1min
            if (httpURLConnection.getReadTimeout() == 0) {
                httpURLConnection.setReadTimeout(60000);
            }

            httpURLConnection.connect();
            // The body is written after connect; both the connection's output stream and the
            // caller's inputStream are closed here.
            if (null != inputStream && httpURLConnection.getDoOutput()) {
                OutputStream outputStream = httpURLConnection.getOutputStream();
                IOUtils.copy(inputStream, outputStream);
                outputStream.flush();
                outputStream.close();
                inputStream.close();
            }

            int code = httpURLConnection.getResponseCode();
            map.put("status", new Status(code));

            if (code >= 400) {
                // getErrorStream returns null when there is no error body, and then no "entity"
                // key is added.
                entity = httpURLConnection.getErrorStream();
            } else {
                entity = httpURLConnection.getInputStream();
            }

            if (entity != null) {
                map.put("entity", entity);
            }

        } catch (IOException e) {
            LOGGER.warn(COMMONS_RESOURCES.getMessage("Tool.IOException"), e);
        }
        return map;
    }

    /**
     * 计算MD5值的16进制表示
     *
     * @param bytes 需要计算的字节数组
     * @return 记算 MD5 后的MD5值
     */
    private static String md5Hex(byte[] bytes) {

        // Each of the 16 digest bytes becomes two characters, high nibble first. Masking with 0xf
        // after the shift discards the sign bits of a negative byte, so the byte 0xA3 gives "a3"
        // and not a negative index.
        char[] hex = "0123456789abcdef".toCharArray();
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // 虚拟机保证了这个算法的存在，这个代码分支是不可达的。如果不幸达到了，那么虚拟机肯定出了问题；
            // 这里将异常封装在IllegalStateException内，让虚拟机给我们一个交代
            throw new IllegalStateException("No MD5 algorithm, unable to compute MD5", e);
        }
        byte[] digest = md5.digest(bytes);
        char[] result = new char[32];
        int index = 0;
        for (byte b : digest) {
            result[index++] = hex[(b >> 4) & 0xf];
            result[index++] = hex[b & 0xf];
        }

        return new String(result);
    }

    public static void setRestart(boolean restart) {
        Tool.restart = restart;
    }

    /**
     * Replaces the 8-character value drawn from lowercase letters and digits when the class was
     * loaded.
     */
    public static void setServerSign(String serverSign) {
        Tool.serverSign = serverSign;
    }

    /**
     * 获取空闲的端口，首次由系统分配，失败后在默认端口附近随机尝试
     */
    public static int getFreePort() {
        // The first attempt binds port 0, so the operating system picks a free port. Each retry
        // after a failure binds 10101 plus a random offset from 1 to 1023, up to 10 attempts in
        // all. If every attempt fails, a random port in that range is returned without being
        // tested. The socket is closed in finally, so the port is released before the caller uses
        // it.
        ServerSocket serverSocket = null;
        int port = 10101;
        int tryPort = 0;
        int preventInfiniteLoops = 10;
        int howCount = 1024;
        for (int i = 0; i < preventInfiniteLoops; i++) {
            try {
                serverSocket = new ServerSocket(tryPort);
                port = serverSocket.getLocalPort();
                return port;
            } catch (RuntimeException e) {
                LogUtil.logException(LOGGER, e);
                tryPort = port + RandomUtils.nextInt(1, howCount);
            } catch (IOException e) {
                LogUtil.logException(LOGGER, e);
                tryPort = port + RandomUtils.nextInt(1, howCount);
            } finally {
                IOUtils.closeQuietly(serverSocket);
            }
        }
        return port + RandomUtils.nextInt(1, howCount);
    }

    /**
     * 判断端口是否空闲
     *
     * @param port 端口号
     * @return 空闲时返回true
     */
    public static boolean isPortFree(int port) {
        // Binds the port and closes it again; any bind failure is logged and gives false. The port
        // can be taken by another process as soon as the socket is closed.
        ServerSocket serverSocket = null;
        try {
            serverSocket = new ServerSocket(port);
            serverSocket.getLocalPort();
            return true;
        } catch (RuntimeException e) {
            LogUtil.logException(LOGGER, e);
        } catch (IOException e) {
            LogUtil.logException(LOGGER, e);
        } finally {
            IOUtils.closeQuietly(serverSocket);
        }
        return false;
    }


    /**
     * 获取文件的唯一路径，如果文件不存在也返回路径
     */
    public static String getUniqueAbsoluteFilePath(String path) {
        // Placeholders are substituted first, then the path is canonicalized, falling back to the
        // substituted text if that fails. On Windows the result is lower-cased, so paths that
        // differ only in case map to the same string.
        if (path == null) {
            return null;
        }
        path = Tool.getDataDirPath(path);
        String uniqueAbsoluteFilePath = null;
        try {
            uniqueAbsoluteFilePath = new File(path).getCanonicalPath();
        } catch (IOException e) {
            LogUtil.logException(LOGGER, e);
            uniqueAbsoluteFilePath = path;
        }
        if (SystemUtils.IS_OS_WINDOWS) {
            uniqueAbsoluteFilePath = uniqueAbsoluteFilePath.toLowerCase();
        }

        return uniqueAbsoluteFilePath;
    }

    public static String getOSName() {
        // Any OS name containing neither windows nor aix is reported as linux.
        String osName = System.getProperty("os.name").toLowerCase();

        if (osName.contains("windows")) {
            return "win";
        } else if (osName.contains("aix")) {
            return "aix";
        }
        return "linux";
    }

    /**
     * Returns the sun.arch.data.model system property, which is 32 or 64 on JVMs that define it,
     * and null on JVMs that do not.
     */
    public static String getJDKbit() {
        return System.getProperty("sun.arch.data.model");
    }

    /**
     * 生成随机动态密文CacheAccessKey: 8位，由大小写字母、阿拉伯数字、连字符、下划线，加、乘、百分号，井号组成
     */
    public static String generateRanRealspaceCacheAccessKey() {
        // Start and end 0 together with an explicit character array make all 68 listed characters
        // eligible, and each draw comes from a new SecureRandom.
        return RandomStringUtils.random(8, 0, 0, false, false,
                "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_+*%#".toCharArray(), new SecureRandom());
    }

    /**
     * 查找class.path中包含EXECJAVA或JAVA_HOME或JRE_HOME环境变量, 否则查找PATH环境变量并进行查找
     *
     * @return java最终可执行命令
     */
    @Deprecated
    public static String findJava() {
        // 首先 ：如果是通过命令行声明arguments Class.path 中是包含java 绝对路径的,如果没有,直接命令行,所以这里优先执行查找
        String pathname = findJavaFromClassPath();
        // Candidate order: the launcher next to the running JDK's rt.jar, the JRE_HOME bin
        // directory, the JAVA_HOME bin directory, then each PATH entry. A candidate is accepted
        // when its directory lists a file named java or java.*. When JRE_HOME or JAVA_HOME is
        // unset, the candidate text starts with "null" and normally fails the directory check.
        if (pathname != null) {
            LOGGER.info("using EXECJAVA: " + pathname);
            return pathname;
        }

        // 其次, 查找 JRE HOME
        String jreHome = System.getenv("JRE_HOME");
        StringBuilder javaPath = new StringBuilder();
        javaPath.append(jreHome).append(File.separator).append("bin").append(File.separator)
                .append(JAVA_EXEC_NAME);
        pathname = javaPath.toString();
        try {
            File execFile = new File(pathname);
            String parent = execFile.getParent();
            if (containsJavaExecutable(parent)) {
                LOGGER.info("using JRE_HOME: " + jreHome);
                return pathname;
            }

            // third find java under JAVA_HOME;
            StringBuilder pathNameBuilder = new StringBuilder();
            String javaHome = System.getenv("JAVA_HOME");
            pathNameBuilder.append(javaHome).append(File.separator).append("bin")
                    .append(File.separator).append(JAVA_EXEC_NAME);
            pathname = pathNameBuilder.toString();
            execFile = new File(pathname);
            parent = execFile.getParent();
            if (containsJavaExecutable(parent)) {
                LOGGER.info("using JAVA_HOME: " + System.getenv("JAVA_HOME"));
                return pathname;
            }

            // 最后，如果还没找到，从环境变量PATH中寻找
            Map<String, String> env = System.getenv();
            final IterableUtil.Container<String> pathv = new IterableUtil.Container<String>();
            IterableUtil
                    .iterate(env.entrySet(), new IterableUtil.Visitor<Map.Entry<String, String>>() {
                        @Override
                        public boolean visit(Map.Entry<String, String> element) {
                            if ("path".equalsIgnoreCase(element.getKey())) {
                                pathv.set(element.getValue());
                                return true;
                            }
                            return false;
                        }
                    });

            String[] elements = pathv.get() == null ? new String[]{}
                    : pathv.get().split(File.pathSeparator);
            // With no PATH value, the JAVA_HOME candidate is returned even though it failed the
            // check; with PATH entries but no match, that same candidate is returned after the
            // loop.
            if (elements.length == 0) {
                return pathname;
            }

            for (String element : elements) {

                if (containsJavaExecutable(element)) {
                    pathname = new File(new File(element), JAVA_EXEC_NAME).getAbsolutePath();
                    LOGGER.info("using JAVA in PATH: " + pathname);
                    break;
                }
            }
            return pathname;
        } finally {
            LOGGER.debug(pathname);
        }
    }

    /**
     * 从classpath中找Java path
     *
     * @return java绝对路径
     */
    private static String findJavaFromClassPath() {
        // Locates java/lang/System.class through the system loader. On runtimes that ship rt.jar
        // the URL path looks like file:/jdk/jre/lib/rt.jar!/java/lang/System.class. Dropping the
        // five characters of "file:" and everything from /lib/rt.jar! leaves the JRE directory,
        // whose bin/java is then checked. Runtimes without rt.jar give no /lib/rt.jar! match and
        // return null.
        URL url = ClassLoader.getSystemClassLoader().getResource("java/lang/System.class");
        if (url == null) {
            LOGGER.debug("ClassLoader.getResource(\"java/lang/System.class\"). return null.");
            return null;
        }
        LOGGER.debug("url {}", url.toExternalForm());

        // 假如class在jar包中 结果形如：
        // file\:%20/D:/Program Files/Java/jdk1.7.0_65/jre/lib/rt.jar\!/java/lang/System.class
        int beginIndex = 5;
        String path = url.getPath();
        LOGGER.debug("path:{}", path);
        int pos = path.lastIndexOf("/lib/rt.jar!");
        // pos <= 5 also rejects paths too short to hold a directory after the "file:" prefix.
        if (pos == -1 || pos <= beginIndex) {
            return null;
        }
        String jdkPath = path.substring(beginIndex, pos);
        String javaPath;
        try {
            javaPath = new File(jdkPath).getCanonicalPath()
                    + File.separator + "bin"
                    + File.separator + JAVA_EXEC_NAME;
        } catch (IOException e) {
            LOGGER.debug(MessageFormat.format("File({0}).getCanonicalPath() exception", jdkPath),
                    e);
            return null;
        }

        // 判断Java的路径是否存在
        File execFile = new File(javaPath);
        String parent = execFile.getParent();
        if (!containsJavaExecutable(parent)) {
            LOGGER.debug("java does not exist in directory {}", parent);
            return null;
        }

        return javaPath;
    }


    /**
     * Logs each candidate at info level. A null path or a non-directory fails; otherwise the
     * directory has to list a name equal to java (ignoring case) or starting with "java.", such as
     * java.exe.
     */
    private static boolean containsJavaExecutable(String pathString) {
        LOGGER.info("Checking JavaPath: " + pathString);
        if (pathString == null) {
            return false;
        }
        File file = new File(pathString);
        if (!file.isDirectory()) {
            return false;
        }
        String[] filenames = file.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name != null && ("java".equalsIgnoreCase(name)
                        || name.toLowerCase(Locale.ENGLISH).startsWith("java."));
            }
        });

        return filenames.length != 0;
    }

    /**
     * Returns the result of relativising one file against a base file.
     *
     * @param baseFile the base file to be relative to
     * @param file     the file to relativise
     * @return the relational form, using dots to denote ancestor directories
     */
    public static String getRelativePath(File baseFile, File file) {
        // Canonical forms are compared, so links and .. are resolved first; the raw paths are used
        // if canonicalization fails. URI.relativize works only when file lies under baseFile: base
        // /a and file /a/b/c.txt give b/c.txt, while a file outside it, such as /x/y, comes back
        // as its full path /x/y.
        try {
            URI baseURI = baseFile.getCanonicalFile().toURI();
            URI fileURI = file.getCanonicalFile().toURI();
            return baseURI.relativize(fileURI).getPath();
        } catch (IOException e) {
            LogUtil.logException(LOGGER, e);
            URI baseURI = baseFile.toURI();
            URI fileURI = file.toURI();
            return baseURI.relativize(fileURI).getPath();
        }
    }

    public static boolean isDisableRelativePathContainDotDot() {
        return disableRelativePathContainDotDot;
    }

    public static void setDisableRelativePathContainDotDot(
            boolean disableRelativePathContainDotDot) {
        Tool.disableRelativePathContainDotDot = disableRelativePathContainDotDot;
    }

    public static String getServerSign() {
        return serverSign;
    }

    public static boolean isRestart() {
        return restart;
    }

    /**
     * 返回相对资源
     *
     * @param parent 参照物
     * @param allPath 本身物理路径
     * @return 相对路径
     */
    public static String getRelativePath(String parent, String allPath) {
        // Both paths are normalized by getUniqueAbsoluteFilePath. When the target contains the
        // parent path, that part is replaced with '.', so parent /data and target /data/sub/file
        // give ./sub/file. The "./" check rejects substring hits such as /data inside /database/x,
        // whose replacement would be ".base/x". Otherwise the parent's ancestors are tried one
        // level at a time, adding ../ per level, until one is found in the target.
        String parentPath = getUniqueAbsoluteFilePath(parent);
        allPath = getUniqueAbsoluteFilePath(allPath);
        if (allPath.contains(parentPath)) {
            String relativePath = allPath.replace(parentPath, ".");
            if (relativePath.startsWith("./") || relativePath.startsWith(".\\")) {
                return relativePath;
            }
        }
        StringBuffer relativePathPrefix = new StringBuffer();
        File parentFile = new File(parent).getParentFile();
        while (parentFile != null) {
            relativePathPrefix.append("../");
            parentPath = getUniqueAbsoluteFilePath(parentFile.getAbsolutePath());
            if (allPath.contains(parentPath)) {
                String relativePath = allPath.replace(parentPath, "");
                if (relativePath.startsWith("/") || relativePath.startsWith("\\")) {
                    return relativePathPrefix.toString() + relativePath;
                }
            }
            parentFile = parentFile.getParentFile();
        }
        // When no ancestor matched, one more ../ is added, and the last ancestor path tried is
        // removed from the target.
        relativePathPrefix.append("../");
        String relativePath = allPath.replace(parentPath, "");
        return relativePathPrefix.toString() + relativePath;
    }

    /**
     * 获取部署目录名,由目录名、目录大小、本机IP与端口号组成,如果是一个文件,会取文件的父目录
     *
     * @param file 部署目录或其中的文件
     * @return 部署目录名
     */
    public static String getDeployedFolderName(File file) {

        // The name joins the directory name, its total size in bytes, the local IP and the port
        // with '_', for example maps_20480_<ip>_8090. Colons in an IPv6 address become '-'. A file
        // argument is replaced by its parent directory, and any change in the directory's size
        // changes the name.
        File deployFile = file;
        if (file.isFile()) {
            deployFile = file.getParentFile();
        }
        String ip = Tool.getLocalHostIP();
        if (isIPV6(ip)) {
            ip = ip.replaceAll(COLON, "-");
        }
        long size = FileUtils.sizeOfDirectory(deployFile);
        return deployFile.getName() + "_" + size + "_" + ip + "_" + Tool.getLocalPort();
    }

    /**
     * 获取JSONObject中String类型的值，当值为函数或者对象时，返回JSON字符串
     */
    public static String safeGetString(JSONObject jsonObject, String key) {
        // A missing key or a JSON null gives null. Any other value is returned through toString,
        // so numbers come back as their text and nested objects or arrays as compact JSON.
        if (!jsonObject.has(key)) {
            return null;
        }

        Object value = jsonObject.get(key);
        if (JSONObject.NULL.equals(value)) {
            return null;
        } else {
            return value.toString();
        }
    }

    /**
     * 获取JSONArray中String类型的值，当值为函数或者对象时，返回JSON字符串
     */
    public static String safeGetString(JSONArray jsonArray, int index) {
        // An index at or past the end gives null instead of an exception, and a JSON null also
        // gives null.
        if (index >= jsonArray.length()) {
            return null;
        }

        Object value = jsonArray.get(index);
        if (JSONObject.NULL.equals(value)) {
            return null;
        } else {
            return value.toString();
        }
    }

    /**
     * Switches containsSqlInjection on or off for the whole process.
     */
    public static void setEnableSQLFilter(boolean isEnable) {
        Tool.sqlFilterEnabled = isEnable;
    }

    public static void setIsPathDisabled2Point(boolean isBoolean) {
        Tool.isPathDisabled2Point = isBoolean;
    }

    /**
     * 判断是否包含中文
     */
    public static boolean isContainChinese(String str) {
        // Looks for any character in the CJK Unified Ideographs range U+4E00 to U+9FA5;
        // punctuation and other scripts do not count. The pattern is compiled on each call.
        Pattern p = Pattern.compile("[\u4E00-\u9FA5]");
        Matcher m = p.matcher(str);
        if (m.find()) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否包含 SQL 注入
     */
    public static boolean containsSqlInjection(String value) {
        // Returns false for every input while the filter is off. When it is on, a keyword anywhere
        // in the value is reported, so ordinary text such as "black and white" is flagged too.
        if (!sqlFilterEnabled) {
            return false;
        }
        return Pattern.compile(SQL_INJECTION_PATTERN, Pattern.CASE_INSENSITIVE).matcher(value).find();
    }

    public static boolean isClusterServiceCheck() {
        return clusterServiceCheck;
    }

    public static void setClusterServiceCheck(boolean clusterServiceCheck) {
        Tool.clusterServiceCheck = clusterServiceCheck;
    }

    public static boolean isIAM() {
        return iam;
    }

    public static void setIAM(boolean iam) {
        Tool.iam = iam;
    }

    public static String getUrlIAM() {
        return urlIAM;
    }

    public static void setUrlIAM(String urlIAM) {
        Tool.urlIAM = urlIAM;
    }

    public static int getMaxFeatureWriteThreadCount() {
        return maxFeatureWriteThreadCount;
    }

    public static String getFileChooserReferBlacklist() {
        return fileChooserReferBlacklist;
    }

    public static void setMaxFeatureWriteThreadCount(int maxFeatureWriteThreadCount) {
        Tool.maxFeatureWriteThreadCount = maxFeatureWriteThreadCount;
    }

    public static void setFileChooserReferBlacklist(String fileChooserReferBlacklist) {
        Tool.fileChooserReferBlacklist = fileChooserReferBlacklist;
    }

    public static int getWritePermitTimeout() {
        return writePermitTimeout;
    }

    public static void setWritePermitTimeout(int writePermitTimeout) {
        Tool.writePermitTimeout = writePermitTimeout;
    }

    public static int getPoolSize() {
        return poolSize;
    }

    public static void setPoolSize(int poolSize) {
        Tool.poolSize = poolSize;
    }

    public static String getOgcRootURL() {
        // System property first, then the environment variable of the same name; null when neither
        // is set.
        String result = System.getProperty(ENV_ISERVER_EXTERNAL_ROOTURL, null);
        if (result == null) {
            result = System.getenv(ENV_ISERVER_EXTERNAL_ROOTURL);
        }
        return result;
    }

    public static boolean isIgnoreServicePermission() {
        return ignoreServicePermission;
    }

    public static void setIgnoreServicePermission(boolean ignoreServicePermission) {
        Tool.ignoreServicePermission = ignoreServicePermission;
    }

    public static void setReturnSmGeometryField(boolean returnSmGeometryField) {
        Tool.returnSmGeometryField = returnSmGeometryField;
    }

    public static boolean isReturnSmGeometryField() {
        return returnSmGeometryField;
    }

    public static String getContextPath() {
        // An empty or missing property falls back to the environment variable, and then to
        // "/iserver".
        String result = System.getProperty(ISERVER_CONTEXTPATH);
        if (StringUtils.isEmpty(result)) {
            result = System.getenv(ISERVER_CONTEXTPATH);
            if (StringUtils.isEmpty(result)) {
                result = "/iserver";
            }
        }
        return result;
    }

    /**
     * Accepts an address optionally followed by %zone and /prefix, for example a::1%eth0/64. At
     * most one '/' is allowed, and the prefix must be one to three digits no greater than 128. At
     * most one '%' is allowed, and the zone must be non-empty and hold no whitespace, '/' or '%'.
     * The remaining text goes to InetAddressUtils.isIPv6Address, which rejects square brackets.
     */
    @VisibleForTesting
    static boolean isIPv6Format(String input) {
        String[] elements = input.split("/", -1);
        if (elements.length > 2) {
            return false;
        }

        if (elements.length == 2) {
            if (!elements[1].matches("\\d{1,3}")) {
                return false;
            }

            int prefix = Integer.parseInt(elements[1]);
            // ipv6 地址为128位，前缀长度最大为128
            if (prefix < 0 || prefix > 128) {
                return false;
            }
        }

        String string = elements[0];

        elements = string.split("%", -1);
        if (elements.length > 2) {
            return false;
        }

        if (elements.length == 2) {
            if (!elements[1].matches("[^\\s/%]+")) {
                return false;
            }
        }
        string = elements[0];
        return InetAddressUtils.isIPv6Address(string);
    }

    /**
     * @param libPath 表示到lib目录的路径
     * @param jarNamePrefix 接受包含的jar的名称为空则表示全部API支持版本
     * @return 类路径
     */
    public static StringBuffer classPathFromLibPath(String libPath, String jarNamePrefix) {
        // Lists only the jar files directly inside libPath, not those in subdirectories, and
        // appends each path followed by the platform path separator, so a non-empty result ends
        // with a separator. A blank prefix accepts every jar; otherwise the file name has to start
        // with the prefix. A missing directory gives an empty buffer, and the order follows the
        // file listing.
        File dir = new File(libPath);
        Collection<File> files = dir.exists() ? FileUtils.listFiles(dir, new String[]{"jar"}, false) : new ArrayList<File>();
        StringBuffer result = new StringBuffer();
        for (File file : files) {
            if (StringUtils.isBlank(jarNamePrefix)) { // 接受全部
                result.append(file.getPath()).append(File.pathSeparatorChar);
            } else {
                String fileName = file.getName();
                if (startsWithNonBlank(fileName, jarNamePrefix)) {
                    result.append(file.getPath()).append(File.pathSeparatorChar);
                }
            }
        }

        return result;
    }

    /**
     * A blank prefix never matches here, so only callers with a non-blank prefix get true.
     */
    private static boolean startsWithNonBlank(String source, String arg) {
        return StringUtils.isNoneBlank(arg) && source.startsWith(arg);
    }

    /**
     * Accepts every jar directly inside libPath.
     */
    public static StringBuffer classPathFromLibPath(String libPath) {
        return classPathFromLibPath(libPath, null);
    }

    public static boolean isTrustAllHttpsCertificates() {
        return trustAllHttpsCertificates;
    }

    public static void setTrustAllHttpsCertificates(boolean trustAllHttpsCertificates) {
        Tool.trustAllHttpsCertificates = trustAllHttpsCertificates;
    }

    public static Boolean isEduLicense() {
        return eduLicense;
    }

    public static void setIsEdulicense(boolean eduLicense) {
        Tool.eduLicense = eduLicense;
    }

    /**
     * 判断两个double值是否 小于或者等于, 方便实数表示时造成的精度误差
     *
     * @param min 较小的一方
     * @param max 较大的一方
     * @param eps 判断精度
     * @return min 小于 max + eps 时返回true
     */
    public static boolean isLE(double min, double max, double eps) {
        // The '<' is strict, but adding eps lets min exceed max by less than eps: with max 1.0 and
        // eps 1e-9, min 1.0000000005 passes.
        if (min < max + eps) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isLE(double min, double max) {
        // The tolerance is 1e-11 of max, so max 1000 gives 1e-8. The product is formed in
        // BigDecimal and rounded to double only once at the end.
        double eps = BigDecimal.valueOf(max).multiply(BigDecimal.valueOf(1e-11)).doubleValue();
        return isLE(min, max, eps);
    }

    /**
     * 获取本机的物理地址
     *
     * @param sourceURL 地址模板
     * @param hostDomain 主机域名
     * @return 替换端口和IP后的地址
     */
    public static String getLocalAddress(String sourceURL, String hostDomain) {
        String hostIP = Tool.getLocalHostIP();
        if (Tool.DEFAULT_IPV4_ADDRESS.equals(hostDomain)) {
            hostIP = hostDomain;
        }

        sourceURL = sourceURL.replace("{port}", MasterInfoFetcherImpl.getInstance().getMasterPort());
        sourceURL = replaceIPPart(sourceURL, hostIP);
        return sourceURL;
    }

    public static boolean isSparkSessionNoRebuild() {
        return sparkSessionNoRebuild;
    }

    public static void setSparkSessionNoRebuild(boolean sparkSessionNoRebuild) {
        Tool.sparkSessionNoRebuild = sparkSessionNoRebuild;
    }

    public static int getReleaseIdleDatasetIntervalMinutes() {
        return releaseIdleDatasetIntervalMinutes;
    }

    public static void setReleaseIdleDatasetIntervalMinutes(int releaseIdleDatasetIntervalMinutes) {
        Tool.releaseIdleDatasetIntervalMinutes = releaseIdleDatasetIntervalMinutes;
    }

    public static List<String> appendJavaOpts(List<String> commands) {
        // Copies each argument of the running JVM that contains --add-opens, --add-exports or the
        // zip64 validation switch into commands, so a command line built from the list carries the
        // same flags. The list is changed in place and returned, so it has to be modifiable; a
        // null list gives null.
        if (commands == null) {
            return null;
        }

        RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();
        runtimeMXBean.getInputArguments().stream()
                .filter(v -> StringUtils.containsAny(v, "--add-opens", "--add-exports", "-Djdk.util.zip.disableZip64ExtraFieldValidation"))
                .forEach(v -> commands.add(v));

        return commands;
    }

    public static String getClusterServiceName(String serviceName) {
        // Drops everything up to and including the first '_' and then turns every '^' into '/', so
        // abc_map^world becomes map/world. A name without '_' only has its '^' characters
        // replaced, and null gives an empty string.
        StringBuffer serviceNameBuff = new StringBuffer();
        if (serviceName != null) {
            String serName = serviceName;
            int index = serName.indexOf('_');
            int len = serviceName.length();
            if (index != -1 && len != -1 && index < len) {
                serName = serviceName.substring(serviceName.indexOf('_') + 1);
            }
            serName = serName.replace('^', '/');
            return serName;
        }
        return serviceNameBuff.toString();
    }
}
