/*
 * Static wrappers that apply a log4j property configuration through PropertyConfigurator from a
 * file (passed as its absolute path), a URL or a Properties object; the private constructor
 * prevents instances.
 */
package com.torrerio.services.util.log;

import java.io.File;
import java.net.URL;
import java.util.Properties;

import org.apache.log4j.PropertyConfigurator;

/**
 * 用 log4j 属性配置日志。
 */
public final class Log4jConfigurator {

    private Log4jConfigurator() {
    }

    public static void configure(File configFile) {
        PropertyConfigurator.configure(configFile.getAbsolutePath());
    }

    public static void configure(URL configUrl) {
        PropertyConfigurator.configure(configUrl);
    }

    public static void configure(Properties properties) {
        PropertyConfigurator.configure(properties);
    }
}
