/*
 * Switches the sample services to another language by copying the config files from that
 * language's folder under samples/ into the config directory and saving the language through the
 * ConfigWriter. The instance is a process-wide singleton that init creates and getInstance hands
 * out. updateServiceLanguage pauses the ConfigMonitor around its own writes and resumes it in
 * every case. The current language is read without a lock and written only under the instance
 * lock, and only after the copy and the save both succeed.
 */
package com.torrerio.server.impl;

import com.torrerio.server.config.ConfigMonitor;
import com.torrerio.server.config.ConfigWriter;
import com.torrerio.server.impl.resource.Resource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * 示范服务的语言环境管理器。每种语言的示范服务配置放在配置目录下 samples/&lt;语言&gt;/ 中；
 * 切换语言时把该语言的服务配置文件复制到配置目录，并把语言写入系统配置（serviceLanguage）。
 */
public class SampleServiceLangManager {
    /**
     * Messages and log keys come from the bundle named after ServiceBeanBuilder, so both classes
     * share one set of resource keys.
     */
    private static final ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.server.impl.ServiceBeanBuilder");
    private static final LocLogger logger = LogUtil.getLocLogger(SampleServiceLangManager.class, resourceManager);
    static final String SAMPLES_DIR = "samples";

    /**
     * Volatile so that a thread calling getInstance sees the manager most recently published by
     * init.
     */
    private static volatile SampleServiceLangManager instance;

    private final String configPath;
    private final ConfigWriter configWriter;
    private final ConfigMonitor configMonitor;
    /**
     * Volatile because updateServiceLanguage writes it under the instance lock while
     * getServiceLanguage reads it without one.
     */
    private volatile String serviceLanguage;

    SampleServiceLangManager(String configPath, String serviceLanguage, ConfigWriter configWriter, ConfigMonitor configMonitor) {
        this.configPath = configPath;
        this.serviceLanguage = serviceLanguage;
        this.configWriter = configWriter;
        this.configMonitor = configMonitor;
    }

    /**
     * Each call replaces the singleton; callers that already hold an earlier instance keep its old
     * path, writer and monitor.
     */
    public static void init(String configPath, String serviceLanguage, ConfigWriter configWriter, ConfigMonitor configMonitor) {
        instance = new SampleServiceLangManager(configPath, serviceLanguage, configWriter, configMonitor);
    }

    /**
     * @return null until {@link #init} has run
     */
    public static SampleServiceLangManager getInstance() {
        return instance;
    }

    public String getServiceLanguage() {
        return serviceLanguage;
    }

    /**
     * @return the languages that have a sample services folder, sorted by name
     */
    public String[] getServiceLanguages() {
        // listFiles returns null when the samples folder is missing or cannot be read, which gives
        // an empty result here rather than an exception.
        File[] dirs = new File(configPath, SAMPLES_DIR).listFiles(File::isDirectory);
        if (dirs == null) {
            return new String[0];
        }
        List<String> languages = new ArrayList<String>();
        for (File dir : dirs) {
            // Lower-casing with Locale.ENGLISH keeps the result independent of the default locale;
            // folders "EN" and "zh" give "en" and "zh", and "EN" plus "en" on a case-sensitive
            // disk give "en" twice.
            languages.add(dir.getName().toLowerCase(Locale.ENGLISH));
        }
        String[] result = languages.toArray(new String[languages.size()]);
        // listFiles gives no defined order, so the sort makes the list stable from call to call.
        Arrays.sort(result);
        return result;
    }

    /**
     * 复制该语言的示范服务配置文件到配置目录并保存语言设置；复制期间暂停配置监控，避免把自己的写入当作外部变更。
     *
     * @throws IllegalArgumentException 没有该语言的示范服务
     * @throws IllegalStateException 复制或保存失败
     */
    public synchronized void updateServiceLanguage(String language) {
        File sampleDir = new File(new File(configPath, SAMPLES_DIR), language);
        if (!sampleDir.isDirectory()) {
            // The offered names are lower-cased, so the folder may differ in letter case.
            File[] dirs = new File(configPath, SAMPLES_DIR).listFiles(dir -> dir.isDirectory() && dir.getName().equalsIgnoreCase(language));
            // For language "en" with only a folder "EN", the exact path fails and the
            // case-insensitive match finds "EN"; if several folders match, the first listed wins,
            // and with none the original path is kept and fails the check below.
            sampleDir = dirs != null && dirs.length > 0 ? dirs[0] : sampleDir;
        }
        if (!sampleDir.isDirectory()) {
            throw new IllegalArgumentException(resourceManager.getMessage(Resource.IllegalArgument.name(), language));
        }
        if (configMonitor != null) {
            configMonitor.pause();
        }
        try {
            // Only plain files are copied, not subfolders, and each copy overwrites any file of
            // the same name in the config directory.
            File[] files = sampleDir.listFiles(File::isFile);
            if (files != null) {
                for (File file : files) {
                    FileUtils.copyFileToDirectory(file, new File(configPath));
                }
            }
            // With no writer, nothing is saved. A false result throws, but files already copied
            // stay in the config directory.
            if (configWriter != null && !configWriter.updateServiceLanguageConfig(language)) {
                throw new IllegalStateException(resourceManager.getMessage(Resource.SampleServiceLangManager_LoadServiceFailed.name()));
            }
            // Set only after the copy and the save both succeed, so a failed switch leaves the
            // reported language unchanged.
            this.serviceLanguage = language;
        } catch (IOException e) {
            // Only I/O failures reach here; the IllegalStateException thrown above passes through
            // without this log entry.
            logger.warn(Resource.SampleServiceLangManager_LoadServiceFailed);
            throw new IllegalStateException(e.getMessage(), e);
        } finally {
            // Resumed in finally, so a failed copy or save never leaves the monitor paused.
            if (configMonitor != null) {
                configMonitor.resume();
            }
        }
    }
}
