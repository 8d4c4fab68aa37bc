/*
 * Finds the directory holding the native core library on Linux and keeps it in one static field,
 * which setBinPath can override and getBinPath reports with a trailing slash. Detection runs once
 * when the class loads and tries, in order, the directory containing this class's code source,
 * each entry of java.library.path, then a fixed default directory. The first place where the
 * library file exists wins. On other systems, or when nothing is found, the path stays empty.
 */
package com.torrerio.data;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLDecoder;

public final class LibraryBinPath {

    /**
     * Empty means not found. The value may be stored with or without a trailing slash, and
     * getBinPath evens that out.
     */
    private static String binPath = "";
    private static final String DEFAULT_BIN_PATH = "/opt/SuperMap/iobjects/1200/Bin/";
    private static final String LIBRARY_FILE_NAME = "libWrapjCore.so";
    //载入的时候自动检测默认目录
    static {
        detectBinPath();
    }

    private static void detectBinPath() {
        String osName = System.getProperty("os.name");
        if (osName.toLowerCase().startsWith("linux")) {
            try {
                //1.根据classpath路径探测库文件
                String classPath = LibraryBinPath.class.getProtectionDomain().getCodeSource().getLocation().getPath();
                // The code source location is URL-encoded, so escapes such as %20 must be decoded
                // back to spaces before the path is used as a file.
                String classPathDecode = URLDecoder.decode(classPath, "UTF-8");
                File classPathFile = new File(classPathDecode);
                //classPath确定的是jar包路径，查找库文件时要向上一级确定bin目录
                //获取jar所在路径
                String jarPath = classPathFile.getParent();
                File jarLibraryFile = new File(jarPath + "/" + LIBRARY_FILE_NAME);
                if (jarLibraryFile.exists()) {
                    binPath = jarPath;
                } else {
                    //2.根据系统属性"java.library.path"探测库文件
                    String ldLibraryPath = System.getProperty("java.library.path");
                    // Entries are split on ':', the Linux path separator, and the loop stops at
                    // the first entry that holds the library.
                    String[] ldLibraryPaths = ldLibraryPath.split(":");
                    for (String path : ldLibraryPaths) {
                        File libraryFile = new File(path + "/" + LIBRARY_FILE_NAME);
                        if (libraryFile.exists()) {
                            binPath = path;
                            break;
                        }
                    }
                    //3.探测默认安装目录/opt/SuperMap/iobjects/1200/Bin/
                    if (binPath.isEmpty()) {
                        File defaultLibraryFile = new File(DEFAULT_BIN_PATH + LIBRARY_FILE_NAME);
                        if (defaultLibraryFile.exists()) {
                            binPath = DEFAULT_BIN_PATH;
                        }
                    }
                }
            } catch (Exception ex) {
                // Any failure during detection, such as a null code source or a missing library
                // path property, falls back to checking only the default directory.
                File defaultLibraryFile = new File(DEFAULT_BIN_PATH + LIBRARY_FILE_NAME);
                if (defaultLibraryFile.exists()) {
                    binPath = DEFAULT_BIN_PATH;
                }
            }
        }
    }

    /**
     * 设置 iObjects Java for Linux 的动态库文件所在路径。
     *
     * @param path iObjects Java for Linux 的动态库文件所在路径。
     * @throws FileNotFoundException 如果指定的动态库文件不存在，则抛出异常。
     */
    public static void setBinPath(String path) throws FileNotFoundException {

        if (path == null) {
            String messageLiteral = InternalResource.loadString("path", "Global_ArgumentNull", "data_resources");
            throw new IllegalArgumentException(messageLiteral);
        }

        // A path naming a library file is reduced to its parent directory, where the core library
        // must exist. For /a/lib/libWrapj.so, the file /a/lib/libWrapjCore.so is checked and
        // binPath becomes /a/lib.
        if (path.endsWith("Wrapj.so") || path.endsWith("libWrapjCore.so")) {
            File file = new File(path);

            String dllFilePath = file.getParent() + "/" + LIBRARY_FILE_NAME;
            File newFile = new File(dllFilePath);

            if (newFile.exists()) {
                binPath = newFile.getParent();
            } else {
                throw new FileNotFoundException(path);
            }
        } else {
            String dllFilePath = path.trim();
            // Any other path is treated as a directory: /opt/lib becomes /opt/lib/ and must
            // contain the library, otherwise FileNotFoundException names the file that was looked
            // for.
            if (!path.endsWith("/")) {
                dllFilePath = dllFilePath + "/";
            }
            String libraryDllFilePath = dllFilePath + LIBRARY_FILE_NAME;
            boolean exists = new File(libraryDllFilePath).exists();
            if (exists) {
                binPath = dllFilePath;
            } else {
                throw new FileNotFoundException(path + LIBRARY_FILE_NAME);
            }
        }
    }


    /**
     * 获取 iObjects for Linux 的动态库文件所在路径。
     *
     * @return iObjects for Linux 的动态库文件所在路径。
     */
    public static String getBinPath() {
        // Normalizes the stored value so callers can append a file name directly. It is empty when
        // nothing was detected or set.
        if (binPath == null || binPath.isEmpty()) {
            return "";
        } else if (!binPath.endsWith("/")) {
            return binPath + "/";
        } else {
            return binPath;
        }
    }

}
