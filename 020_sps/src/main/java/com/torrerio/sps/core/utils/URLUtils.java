package com.torrerio.sps.core.utils;

import com.torrerio.iobjects.common.utils.StringUtils;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * URL 工具类<br>
 * 提供解析 URL 字符串的功能，路径分隔符可为 / 或 \<br>
 * 目前只支持 [protocol:][//][\\]host[:port][/][\\]path
 * </p>
 */
public class URLUtils {

    /**
     * 文件协议
     */
    public static final String FILE_PROTOCOL = "file";

    /**
     * These keys must match the named groups in the pattern.
     */
    private static final String KEY_PROTOCOL = "protocol", KEY_HOST = "host", KEY_PORT = "port", KEY_PATH = "path";

    /**
     * url 解析指针，解析时会用到
     */
    private static Pattern pattern;

    /**
     * 禁止创建实例
     */
    private URLUtils() {

    }

    /**
     * 解析 url<br>
     * 目前只支持 [protocol:][//][\\]host[:port][/][\\]path
     *
     * @param url 路径
     * @return 已解析的 URL 数据，无法解析时返回 null
     */
    public static URL resolve(String url) {
        // Null or empty input returns null rather than throwing.
        if (StringUtils.isNullOrEmpty(url)) {
            return null;
        }

        Pattern pattern = compilePattern();
        // Surrounding whitespace is ignored, and matches() requires the whole string to fit the
        // pattern.
        Matcher matcher = pattern.matcher(url.trim());

        if (matcher.matches()) {
            // A missing protocol becomes "" and a missing port becomes -1. The port is at most
            // five digits, so parseInt cannot overflow, but values such as 99999 are still
            // accepted.
            return new URL(Optional.ofNullable(matcher.group(KEY_PROTOCOL)).orElse(""),
                    matcher.group(KEY_HOST),
                    Optional.ofNullable(matcher.group(KEY_PORT)).map(Integer::parseInt).orElse(-1),
                    matcher.group(KEY_PATH));
        }
        return null;
    }

    /**
     * 获取 url 解析指针
     *
     * @return url 解析指针
     */
    private static synchronized Pattern compilePattern() {
        // Compiled once on first use; the lock ensures a single shared Pattern.
        if (pattern == null) {
            pattern = Pattern.compile("((?<protocol>[a-zA-Z]+):)?((//)|(\\\\\\\\))(?<host>[^:/\\\\]+)(:(?<port>[0-9]{1,5}))?((/)|(\\\\))(?<path>.*)");
        }
        return pattern;
    }

    /**
     * URL 数据结构体
     */
    public static class URL {

        /**
         * 协议，不含分隔符
         */
        private final String protocol;

        /**
         * 主机地址
         */
        private final String host;

        /**
         * 端口，没有时为 -1
         */
        private final int port;

        /**
         * 路径
         */
        private final String path;

        /**
         * 创建 URL 实例
         *
         * @param protocol 协议
         * @param host     主机地址
         * @param port     端口号
         * @param path     路径
         */
        public URL(String protocol, String host, int port, String path) {
            this.protocol = protocol;
            this.host = host;
            this.port = port;
            this.path = path;
        }

        /**
         * 获取协议
         *
         * @return protocol 协议
         */
        public String getProtocol() {
            return protocol;
        }

        /**
         * 获取主机地址
         *
         * @return 主机地址
         */
        public String getHost() {
            return host;
        }

        /**
         * 获取端口
         *
         * @return 端口号
         */
        public int getPort() {
            return port;
        }

        /**
         * 获取路径信息
         *
         * @return 路径
         */
        public String getPath() {
            return path;
        }

        /**
         * 将资源文件按 URL 格式处理，不会检测有效性
         *
         * @return 将 path 替换后的 URL
         */
        @Override
        public String toString() {
            // Always writes "//" and "/". Runs of / or \ in the path collapse to one "/", so
            // "a\\\\b//c" becomes "a/b/c".
            return new StringBuilder()
                    .append(StringUtils.isNotNullOrEmpty(protocol) ? protocol + ":" : "")
                    .append("//").append(host)
                    .append(port != -1 ? ":" + port : "")
                    .append("/").append(path.replaceAll("[/\\\\]+", "/"))
                    .toString();
        }

    }

}
