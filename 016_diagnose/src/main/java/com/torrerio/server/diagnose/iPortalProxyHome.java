/*
 * Prints where an iPortal Proxy installation lives and which configuration directory it uses. Each
 * of the two values is resolved on its own, from a -Diserver.home or -Diserver.config command-line
 * argument first and then the ISERVER_HOME or ISERVER_CONFIG environment variable. The home alone
 * has a third source, a directory found by scanning ISERVER_ROOT/webapps with the jar filter from
 * iPortalProxyVersion. Every printed path goes through pathUniformFormat, so its separators match
 * the running OS.
 */
package com.torrerio.server.diagnose;

import java.io.File;

public class iPortalProxyHome {
    /**
     * 显示iPortal Proxy安装包的根目录（即${iportal_proxy_home}目录）
     *
     * @param args usage: java com.torrerio.server.diagnose.iPortalProxyHome [上级目录（即非iportal_proxy_home目录），即ISERVER_ROOT所指定的目录]
     */
    public static void main(String[] args) {
        //读取使用者所指定的环境变量iserver_home值
        GlobleVars fromSysEnvReslt = getiServerHomeAndConfigFromSysEnv();
        //读取使用者所指定的java环境vs的值
        GlobleVars fromJavaOpts = getiServerHomeAndConfigFromJavaOpts(args);

        // mergeVars keeps each non-null field of its first argument, so command-line values
        // override environment values field by field. The second merge then fills only what is
        // still null from the webapps scan.
        GlobleVars temp = mergeVars(fromJavaOpts, fromSysEnvReslt);
        // 如果iserver_home没有指定的情况下，使用默认值
        GlobleVars result = mergeVars(temp, getDefaultiServerHome(args[args.length - 1]));

        String osName = (String) System.getProperties().get("os.name");
        // On Windows the paths are wrapped in double quotes and elsewhere they are printed bare.
        // The choices made are the same in both branches.
        if (osName.toLowerCase().contains("windows")) {
            if (result.iserverHome != null) {
                System.out.println("Using IPORTAL_PROXY_HOME:    " + "\"" + pathUniformFormat(result.iserverHome) + "\"");
            }
            if (result.iServerConfig != null) {
                System.out.println("Using IPORTAL_PROXY_CONFIG:  " + "\"" + pathUniformFormat(result.iServerConfig) + "\"");
            } else {
                // With no config from any source, the config is reported as the home's WEB-INF
                // directory. With neither value, a warning is printed instead.
                if (result.iserverHome != null) {
                    System.out.println("Using IPORTAL_PROXY_CONFIG:  " + "\"" + pathUniformFormat(result.iserverHome + "/WEB-INF") + "\"");
                } else {
                    System.out.println("Warning! \"ISERVER_ROOT/webapps/ROOT/WEB-INF/lib/iportal-proxy-all-*.jar\" is not found, Please check it.");
                    System.out.println();
                }
            }
        } else {
            if (result.iserverHome != null) {
                System.out.println("Using IPORTAL_PROXY_HOME:    " + pathUniformFormat(result.iserverHome));
            }
            if (result.iServerConfig != null) {
                System.out.println("Using IPORTAL_PROXY_CONFIG:  " + pathUniformFormat(result.iServerConfig));
            } else {
                if (result.iserverHome != null) {
                    System.out.println("Using IPORTAL_PROXY_CONFIG:  " + pathUniformFormat(result.iserverHome + "/WEB-INF"));
                } else {
                    System.out.println("Warning! \"ISERVER_ROOT/webapps/ROOT/WEB-INF/lib/iportal-proxy-all-*.jar\" is not found, Please check it.");
                    System.out.println();
                }
            }
        }
    }

    /**
     * 合并home和config，优先使用option中的值
     */
    private static GlobleVars mergeVars(GlobleVars option, GlobleVars result) {
        GlobleVars res = new GlobleVars();
        if (option.iserverHome != null) {
            res.iserverHome = option.iserverHome;
        } else {
            res.iserverHome = result.iserverHome;
        }
        if (option.iServerConfig != null) {
            res.iServerConfig = option.iServerConfig;
        } else {
            res.iServerConfig = result.iServerConfig;
        }
        return res;
    }

    /**
     * 读取指定java环境变量中的Home和config配置值
     *
     * @param args 命令行参数（最后一个参数除外）
     * @return 返回home和config值
     */
    private static GlobleVars getiServerHomeAndConfigFromJavaOpts(String[] args) {
        GlobleVars result = new GlobleVars();
        // The loop stops before the last argument, which holds ISERVER_ROOT. When an option
        // repeats, the later occurrence wins.
        for (int i = 0; i < args.length - 1; i++) {
            String temp = args[i];
            if (temp.toLowerCase().startsWith("-diserver.home")) {
                // Everything after the first '=' is kept, so -Diserver.home=/opt/proxy yields
                // /opt/proxy. An argument without '=' is kept whole, since indexOf returns -1. The
                // prefix test ignores case.
                result.iserverHome = temp.substring(temp.indexOf("=") + 1, temp.length());
            } else if (temp.toLowerCase().startsWith("-diserver.config")) {
                result.iServerConfig = temp.substring(temp.indexOf("=") + 1, temp.length());
            }
        }
        return result;
    }

    /**
     * 读取指定名前名称的环境变量值
     *
     * @return iserverHome
     */
    private static GlobleVars getiServerHomeAndConfigFromSysEnv() {
        GlobleVars result = new GlobleVars();
        // getenv returns null for an unset variable, which leaves that field to the next source in
        // mergeVars.
        String iServerHome = System.getenv("ISERVER_HOME");
        String iServerConfig = System.getenv("ISERVER_CONFIG");
        result.iserverHome = iServerHome;
        result.iServerConfig = iServerConfig;
        return result;
    }

    /**
     * 获取默认的iserverHome
     *
     * @param root ISERVER_ROOT
     * @return iserverHome 默认的iserverHome
     */
    private static GlobleVars getDefaultiServerHome(String root) {
        GlobleVars gv = new GlobleVars();
        // Drops as many leading characters as "ISERVER_ROOT=" has, without checking that they
        // match. So ISERVER_ROOT=/srv/app becomes /srv/app/webapps after the next line.
        root = root.substring(("ISERVER_ROOT" + "=").length());
        root = pathUniformFormat(root + "/webapps");
        // If root/webapps is not a listable directory, list() returns null and no home is found.
        String[] webapps = new File(root).list();
        if (webapps == null) {
            return gv;
        }
        File file = null;
        // Every webapp directory is tested and gv is overwritten on each match, so when several
        // qualify the last one listed is kept.
        for (String app : webapps) {
            app = pathUniformFormat(root + "/" + app);
            file = new File(app);
            if (file.isDirectory()) {
                String webinfDir = pathUniformFormat(file.getAbsolutePath() + "/WEB-INF/lib");
                File libDir = new File(webinfDir);
                File[] iportalproxyJar = libDir.listFiles(new iPortalProxyVersion.JarFilenameFileter());
                // listFiles returns null for a missing lib directory. A home is set only when at
                // least one iportal-proxy-all*.jar sits directly in that app's WEB-INF/lib.
                if (libDir.exists() && libDir.isDirectory() && iportalproxyJar != null && iportalproxyJar.length > 0) {
                    gv.iserverHome = pathUniformFormat(file.getAbsolutePath());
                }
            }
        }
        return gv;
    }

    /**
     * 路径统一为当前系统的风格。windows 为 “\\” linux/unix 为 “/”
     *
     * @param path 路径值
     * @return 统一风格之后的路径值
     */
    private static String pathUniformFormat(String path) {
        // On Windows slashes become backslashes and one leading backslash is removed, so /C:/a/b
        // gives C:\a\b. Elsewhere backslashes become slashes and a leading slash is added, so
        // opt\x gives /opt/x.
        String str = null;
        String osName = (String) System.getProperties().get("os.name");
        if (osName.toLowerCase().contains("windows")) {
            str = path.replace("/", "\\");
            if (str.startsWith("\\")) {
                str = str.substring(1);
            }
        } else {
            str = path.replace("\\", "/");
            if (!str.startsWith("/")) {
                str = "/" + str;
            }
        }
        return str;
    }

    /**
     * A null field means that source did not supply the value, and mergeVars relies on null to
     * fall through to the next source.
     */
    static class GlobleVars {
        String iserverHome;
        String iServerConfig;
    }
}
