/*
 * Prints a diagnostic report with the iPortal Proxy version, the Objects Java library version and
 * directory, the JRE version and home, and the OS name, version and architecture. The proxy jar is
 * found by a depth-first search, starting from an optional path argument or from ../ relative to
 * the working directory. That search uses a filter that iPortalProxyHome also uses. The version
 * comes from the iServer-Version manifest attribute, or else is derived from the jar's file name
 * plus any BUILD_ entries in ../. The Objects Java directory is the first library-path entry that
 * holds com.torrerio.data.jar, and when none does, a warning names the environment variable to set
 * for the current OS.
 */
package com.torrerio.server.diagnose;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * WEB-INF/lib/iportal-proxy-all-*.jar包中manifest.mf中的version:
 * iPortal proxy Version: iServer-Version
 * <p>
 * 查看所使用的jre vs JAVA_HOME
 */
public class iPortalProxyVersion {
    /**
     * Read once at class load. getObjectsJavaPath and the warnings in main branch on its
     * lower-cased value.
     */
    private static String osName = (String) System.getProperties().get("os.name");
    /**
     * Required name prefix for the proxy jar, shared by JarFilenameFileter and the file-name
     * parsing in getServerVersion.
     */
    private static String jarStartChars = "iportal-proxy-all";

    /**
     * 输入：应用路径（可不输入，表示应用路径为../）
     */
    public static void main(String[] args) {
        String applicationPath = null;
        // A given path that does not exist stops the program before any lookup. With no argument,
        // the search starts at ../.
        if (args != null && args.length > 0) {
            applicationPath = args[0];
            if (!new File(applicationPath).exists()) {
                System.out.println("application path(" + args[0] + ") specified by args[0] does not exist,please specifiy anothor path.");
                return;
            }
        }
        String superMapPath = "../";
        File f = new File(superMapPath);
        String canonicalPath = null;
        // The canonical form of ../ appears only in the warning text. If it cannot be resolved,
        // the absolute, unnormalised path is used instead.
        try {
            canonicalPath = f.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = f.getAbsolutePath();
        }
        String objectsJavaBinPath = getObjectsJavaPath();
        String serverJarPath = getServerJarPath(applicationPath);
        // The version is read only when a jar was found, so serverVersion is null whenever
        // serverJarPath is.
        String serverVersion = serverJarPath != null ? getServerVersion(serverJarPath) : null;
        String objectsJavaVersion = null;
        if (objectsJavaBinPath != null) {
            objectsJavaVersion = getObjectsJavaVersion(objectsJavaBinPath);
        }

        // Both branches print the Objects Java, JRE and OS lines. Only a found jar adds the proxy
        // version and jar path, and a missing jar ends with a warning.
        if (serverJarPath != null) {
            System.out.println("iPortal Proxy Version:      " + serverVersion);
            if (objectsJavaVersion != null) {
                System.out.println("Objects Java Version: " + objectsJavaVersion);
            }
            System.out.println("JRE Version:          " + System.getProperty("java.runtime.version"));
            System.out.println("JAVA HOME:            " + System.getProperty("java.home"));
            System.out.println("OS Info:              name: \"" + System.getProperty("os.name") + "\", version: " + System.getProperty("os.version") + ", arch: " + System.getProperty("os.arch"));
            System.out.println("iPortal Proxy Jar:          " + serverJarPath);
            if (objectsJavaBinPath != null) {
                System.out.println("Objects Java Bin:     " + objectsJavaBinPath);
            } else {
                // The warning names the variable the current OS uses for native libraries: Path on
                // Windows, LIBPATH on AIX and LD_LIBRARY_PATH otherwise. It suggests the bin
                // directory under the canonical ../ path.
                if (osName.toLowerCase().indexOf("window") != -1) {
                    System.out.println("Warning:  the \"Path\" environment variable containing \"SuperMap Objects Java Bin\" is needed to run this program. By default in iServer, \"" + canonicalPath + "\\support\\objects\\bin\" is put into the \"Path\" environment variable.");
                } else if (osName.toLowerCase().indexOf("aix") != -1) {
                    System.out.println("Warning:  the \"LIBPATH\" environment variable containing \"SuperMap Objects Java Bin\" is needed to run this program. By default in iServer, \"" + canonicalPath + "/support/objects/bin\" is put into the \"LIBPATH\" environment variable");
                } else {
                    System.out.println("Warning:  the \"LD_LIBRARY_PATH\" environment variable containing \"SuperMap Objects Java Bin\" is needed to run this program. By default in iServer, \"" + canonicalPath + "/support/objects/bin\" is put into the \"LD_LIBRARY_PATH\" environment variable");
                }
            }
        } else {
            if (objectsJavaVersion != null) {
                System.out.println("Objects Java Version:  " + objectsJavaVersion);
            }
            System.out.println("JRE Version:           " + System.getProperty("java.runtime.version"));
            System.out.println("JAVA HOME:             " + System.getProperty("java.home"));
            System.out.println("OS Info:               name: \"" + System.getProperty("os.name") + "\", version: " + System.getProperty("os.version") + ", arch: " + System.getProperty("os.arch"));
            if (objectsJavaBinPath != null) {
                System.out.println("Objects Java Bin:      " + objectsJavaBinPath);
            } else {
                if (osName.toLowerCase().indexOf("window") != -1) {
                    System.out.println("Warning:  the \"Path\" environment variable containing \"SuperMap Objects Java Bin\" is needed to run this program. By default in iServer, \"" + canonicalPath + "\\support\\objects\\bin\" is put into the \"Path\" environment variable.");
                } else if (osName.toLowerCase().indexOf("aix") != -1) {
                    System.out.println("Warning:  the \"LIBPATH\" environment variable containing \"SuperMap Objects Java Bin\" is needed to run this program. By default in iServer, \"" + canonicalPath + "/support/objects/bin\" is put into the \"LIBPATH\" environment variable");
                } else {
                    System.out.println("Warning:  the \"LD_LIBRARY_PATH\" environment variable containing \"SuperMap Objects Java Bin\" is needed to run this program. By default in iServer, \"" + canonicalPath + "/support/objects/bin\" is put into the \"LD_LIBRARY_PATH\" environment variable");
                }
            }
            System.out.println("Warning:  iportal-proxy-all-*.jar is not found.");
        }
    }

    private static String getServerJarPath(String appPath) {
        String result = null;
        if (appPath == null) {
            File f = new File("../");
            result = getFile(f);
        } else {
            File f = new File(appPath);
            result = getFile(f);
        }
        return result;
    }

    /**
     * Searches depth first. If the directory itself holds a matching jar, the canonical path of
     * the first one listed is returned; otherwise each subdirectory is searched in listing order
     * and the first hit wins. File.listFiles gives no fixed order, so when there are several jars
     * the one reported depends on the file system.
     */
    private static String getFile(File file) {
        File[] files = file.listFiles(new JarFilenameFileter());// 找出满足条件的iportal-proxy-all-*.jar文件
        if (files != null && files.length > 0) {
            try {
                return files[0].getCanonicalPath();
            } catch (IOException e) {
                return files[0].getAbsolutePath();
            }
        } else {
            // A plain file or an unreadable directory is skipped, since listFiles() returns
            // null for it.
            File[] children = file.listFiles();
            for (File file2 : children != null ? children : new File[0]) {
                if (file2.isDirectory()) {
                    String fileName = getFile(file2);
                    if (fileName != null) {
                        return fileName;
                    }
                }
            }
        }
        return null;
    }

    public static class JarFilenameFileter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String name) {
            // The parent directory name must end with lib, so iportal-proxy-all-x.jar is accepted
            // in WEB-INF/lib but rejected in WEB-INF/classes. Both name checks are case-sensitive.
            if (dir.getName().endsWith("lib") && name.startsWith(jarStartChars) && name.endsWith(".jar")) {
                return true;
            }
            return false;
        }
    }

    /**
     * 获取iportal proxy版本号MANIFEST.MF 中的iServer-Version，读取不到时从jar文件名推断
     */
    private static String getServerVersion(String jarPath) {
        Manifest man = null;
        String serverVersion = null;
        // try-with-resources closes the jar. An IOException while opening or reading it switches
        // to deriving the version from the file name.
        try (JarFile jarFile = new JarFile(jarPath)) {
            man = jarFile.getManifest();
            Attributes attributes = man.getMainAttributes();
            serverVersion = attributes.getValue("iServer-Version");
        } catch (IOException e) {
            String fileName = new File(jarPath).getName();
            String version = fileName;
            if (fileName.startsWith(jarStartChars)) {
                String fileNameNoH2 = fileName.substring(jarStartChars.length());
                // For example, iportal-proxy-all-1.2.jar leaves -1.2.jar after the prefix, and 1.2
                // once .jar and the dash are removed. A BUILD_7 entry in ../ then makes it "1.2
                // (BUILD_7)", which is lower-cased to "1.2 (build_7)".
                version = fileNameNoH2.substring(0, fileNameNoH2.length() - ".jar".length());
                if (version.startsWith("-")) {
                    version = version.substring(1);
                }
                if (version.length() > 0) {
                    File f = new File("../");
                    // Every entry in ../ whose name starts with BUILD_ adds its own parenthesised
                    // suffix, in listing order.
                    for (File file : f.listFiles()) {
                        String buildName = file.getName();
                        if (buildName.startsWith("BUILD_")) {
                            version = version + " (" + buildName + ")";
                        }
                    }
                }
            }
            serverVersion = version.toLowerCase();
        }
        // Reached when the manifest was read but has no iServer-Version attribute. The version is
        // then derived from the file name the same way as in the catch block.
        if (serverVersion == null) {
            String fileName = new File(jarPath).getName();
            String version = fileName;
            if (fileName.startsWith(jarStartChars)) {
                String fileNameNoH2 = fileName.substring(jarStartChars.length());
                version = fileNameNoH2.substring(0, fileNameNoH2.length() - ".jar".length());
                if (version.startsWith("-")) {
                    version = version.substring(1);
                }
                if (version.length() > 0) {
                    File f = new File("../");
                    for (File file : f.listFiles()) {
                        String buildName = file.getName();
                        if (buildName.startsWith("BUILD_")) {
                            version = version + " (" + buildName + ")";
                        }
                    }
                }
            }
            serverVersion = version.toLowerCase();
        }
        return serverVersion;
    }

    /**
     * 判断Objects Java的存放地址
     */
    private static String getObjectsJavaPath() {
        String result = null;
        String valueString = System.getenv("Path");// 环境变量 如有多个环境变量时，分别用 分号（Windows）或 冒号（unix）分割
        String split = ";";
        // Off Windows the list comes from LIBPATH on AIX or LD_LIBRARY_PATH elsewhere, and it is
        // split on ':' instead of ';'. An unset variable makes the method return null.
        if (!(osName.toLowerCase().contains("windows"))) {
            if (osName.toLowerCase().contains("aix")) {
                valueString = System.getenv("LIBPATH");
            } else {
                valueString = System.getenv("LD_LIBRARY_PATH");
            }
            split = ":";
        }
        if (valueString == null) {
            return null;
        }
        String[] paths = valueString.split(split);
        // Returns the first entry that directly contains com.torrerio.data.jar, or null when none
        // does.
        for (int i = 0; i < paths.length; i++) {
            // Only the entry itself is checked, not its subdirectories, and '/' is appended on
            // every OS.
            String file = paths[i] + "/com.torrerio.data.jar";
            if (new File(file).exists()) {
                result = paths[i];
                break;
            } else if (i == (paths.length - 1)) {
                return null;
            }
        }
        return result;
    }

    /**
     * Objects Java的版本信息
     */
    private static String getObjectsJavaVersion(String objectsJavaBinPath) {
        String version = null;
        // Opens the same com.torrerio.data.jar whose presence getObjectsJavaPath checked in this
        // directory.
        try (JarFile jarFile = new JarFile(objectsJavaBinPath + "/com.torrerio.data.jar")) {
            Manifest man = jarFile.getManifest();
            Attributes attributes = man.getMainAttributes();
            // Reports the Manifest-Version attribute of com.torrerio.data.jar. On IOException it
            // prints a message and returns null.
            version = attributes.getValue("Manifest-Version");
        } catch (IOException e) {
            System.out.println("read Objects Java jarFile error");
        }
        return version;
    }
}
