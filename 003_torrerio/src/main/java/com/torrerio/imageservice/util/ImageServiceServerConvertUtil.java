/*
 * Resolves a configured data location to a usable path, checking cases in order: a fixed URL-style
 * prefix is passed to Tool.getApplicationPath, any other string with a colon is returned as is, a
 * package-home placeholder is replaced with Tool.getPackageHome(), and a work-directory
 * placeholder is passed to Tool.getApplicationPath. Resolved paths get forward slashes; anything
 * else, including null or empty input, is returned unchanged.
 */
package com.torrerio.imageservice.util;

import com.torrerio.services.util.Tool;

import org.apache.commons.lang3.StringUtils;

/**
 * 路径转换工具类。
 *
 */
public class ImageServiceServerConvertUtil {

    private ImageServiceServerConvertUtil() {
    }

    /**
     * 将文件形式的地址转换为绝对路径形式
     *
     * @param server 文件形式的地址
     * @return 绝对路径
     */
    public static String serverConvert(String server) {
        String websFsPrefix = "supermapwebsfs://";
        String imserversharecacheDir = "${SuperMap iServer_HOME}";
        String fileManagerWorkDir = "${fileManagerWorkDir}";
        if (StringUtils.isNotEmpty(server)) {
            // The prefix test must come before the colon test, because the prefix itself contains
            // a colon.
            if (server.startsWith(websFsPrefix)) {
                server = Tool.getApplicationPath(server);
                return normalizePath(server);
            } else if (server.contains(":")) {
                return server;
            } else if (server.contains(imserversharecacheDir)) {
                server = server.replace(imserversharecacheDir, Tool.getPackageHome());
                return normalizePath(server);
            } else if (server.contains(fileManagerWorkDir)) {
                server = Tool.getApplicationPath(server);
                return normalizePath(server);
            }
        }

        return server;
    }

    /**
     * 路径统一为斜杠
     *
     * @param path 路径
     * @return 路径
     */
    private static String normalizePath(String path) {
        if (path.contains("\\")) {
            path = path.replace("\\", "/");
        }
        if (path.contains("//")) {
            path = path.replace("//", "/");
        }
        return path;
    }
}
