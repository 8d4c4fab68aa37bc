/*
 * Answers platform questions for the running JVM. The OS family comes from the os.name system
 * property, and several checks build on that one test. The 64-bit question reads Windows processor
 * environment variables. The Linux description runs shell commands and matches their output
 * against a fixed list of distribution names. A static desktop-bit flag is kept that only
 * setDesktopBit changes, and isSupportPlatform matches a target string against the detected
 * family.
 */
package com.torrerio.sps.core.utils;

import com.torrerio.iobjects.common.utils.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemUtils {

    private static Logger logger = LoggerFactory.getLogger(SystemUtils.class);
    private static final double defaultDpi = 96.0;
    /**
     * Starts as "64" and changes only through setDesktopBit; is64BitDesktop reads it.
     */
    private static String desktopBit = "64";
    /**
     * Filled on first use by getLinuxDistributions, in the order that decides which name matches
     * first.
     */
    private static ArrayList<String> linuxDistributions = new ArrayList<String>();

    private SystemUtils() {

    }

    /**
     * 系统是否为Windows
     */
    public static boolean isWindows() {
        boolean isWindows = false;
        Properties props = System.getProperties();
        // Only a name starting with "Windows" counts; every other OS name falls through to false.
        if (props.getProperty("os.name").startsWith("Windows")) {
            isWindows = true;
        }
        return isWindows;
    }

    /**
     * 根据环境变量判断系统是否为64位
     */
    @Deprecated
    public static boolean is64BitSystem() {
        boolean is64BitSystem = false;
        if (isWindows()) {
            String processArchitecture = System.getenv("PROCESSOR_ARCHITECTURE");
            String processArchitectureWow6432 = System.getenv("PROCESSOR_ARCHITEW6432");
            // PROCESSOR_ARCHITEW6432 is set when a 32-bit process runs on 64-bit Windows, so
            // either variable ending in "64" marks the system as 64-bit. On non-Windows systems
            // the result stays false.
            is64BitSystem = processArchitecture.endsWith("64") || (processArchitectureWow6432 != null && processArchitectureWow6432.endsWith("64"));
        }
        return is64BitSystem;
    }


    /**
     * 获取Linux 描述信息
     */
    @Deprecated
    public static String getLinuxDescription() {
        String description = "Linux";
        try {
            // The kernel version line usually carries the distribution name that is searched for
            // below.
            Process process = Runtime.getRuntime().exec("cat /proc/version");
            String outputLineStr = readProcessOutput(process);

            String distribution = "";
            for (String distribution1 : getLinuxDistributions()) {
                // The first name in list order that occurs in the output wins, e.g. output
                // containing "Red Hat" matches before any later entry is checked.
                if (outputLineStr.contains(distribution1)) {
                    distribution = distribution1;
                    break;
                }
            }
            if (!StringUtils.isNullOrEmpty(distribution)) {
                if (distribution.equals("Ubuntu")) {
                    // arguments passed separately, since exec(String) does not honour shell quotes
                    Process process1 = Runtime.getRuntime().exec(new String[]{"awk", "-F=", "/^NAME/{print $2}", "/etc/os-release"});
                    // The awk program prints the text after "=" on the NAME line, so quotes in the
                    // file are kept, e.g. NAME="Ubuntu" gives "Linux-\"Ubuntu\"".
                    distribution = readProcessOutput(process1);
                }
                // With no match the description stays just "Linux".
                description += "-" + distribution;
            }
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
        }
        return description;
    }

    /**
     * Joins all output lines with no separator between them and returns "" if reading fails
     * partway. It reads to end of stream and does not wait for the process exit code.
     */
    private static String readProcessOutput(Process process) {
        BufferedReader reader = null;
        StringBuilder stringBuiler = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String str;
            while ((str = reader.readLine()) != null) {
                stringBuiler.append(str);
            }
        } catch (Exception e) {
            return "";
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
        }
        return stringBuiler.toString();
    }

    private static ArrayList<String> getLinuxDistributions() {
        // The list is filled only when empty, so later calls return the same six names.
        if (linuxDistributions.size() == 0) {
            linuxDistributions.add("Red Hat");
            linuxDistributions.add("NeoKylin");
            linuxDistributions.add("Ubuntu");
            linuxDistributions.add("iSoft");
            linuxDistributions.add("Deepin");
            linuxDistributions.add("SUSE");
        }
        return linuxDistributions;
    }

    /**
     * 设置桌面版中的运行位数
     */
    @Deprecated
    public static void setDesktopBit(String bit) {
        desktopBit = bit;
    }


    /**
     * 判断桌面版中的运行位数
     */
    @Deprecated
    public static boolean is64BitDesktop() {
        return desktopBit.equals("64");
    }

    /**
     * 系统是否为Linux
     */
    public static boolean isLinux() {
        // Any OS whose name does not start with "Windows" counts as Linux here.
        return !isWindows();
    }


    /**
     * 系统活动是否匹配目标平台
     */
    public static boolean isSupportPlatform(String targetPlatform) {
        // Null, empty or "all" in any case matches every platform. Otherwise a case-insensitive
        // substring test is used, e.g. "Windows,Linux" matches on both families.
        if (StringUtils.isNullOrEmpty(targetPlatform) || targetPlatform.equalsIgnoreCase("all")) {
            return true;
        }
        targetPlatform = targetPlatform.toLowerCase();
        if (isWindows() && targetPlatform.contains("windows")) {
            return true;
        }
        if (isLinux() && targetPlatform.contains("linux")) {
            return true;
        }
        return false;
    }
}
