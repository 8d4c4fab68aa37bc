/*
 * Writes and deletes the home page's config JS and CSS files under WEB-INF/config, and writes the
 * custom home page layout templates under TEMPLATES_DIR. File names carry a language suffix. A
 * single instance is shared through the synchronized getInstance. Config writes and layout writes
 * each run under their own write lock, while deletes and existence checks take no lock.
 * isInsideDir is used to reject config file names that resolve outside the config directory.
 */
package com.torrerio.iportal.web.utils;

import com.torrerio.iportal.web.commontypes.HomeLayout;
import com.torrerio.iportal.web.commontypes.Language;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 用于配置首页静态资源文件的工具类
 *
 */

public final class HomeConfigTools {
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.iportal.web.rest.resources.IPortalResource");
    private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(resourceManager);
    private static LocLogger logger = locLoggerFactory.getLocLogger(HomeConfigTools.class);

    /**
     * Only the write half of each lock is used, so it serialises writers within this instance;
     * readers elsewhere cannot share it through these fields.
     */
    private ReadWriteLock configReadWriteLock = new ReentrantReadWriteLock();
    private Lock configWriteLock = configReadWriteLock.writeLock();

    private ReadWriteLock layoutReadWriteLock = new ReentrantReadWriteLock();
    private Lock layoutWriteLock = layoutReadWriteLock.writeLock();

    // 自定义首页布局文件名前缀
    public static final String PUBLISHED_LAYOUT_NAME = "iportalCustomHomePage";
    public static final String TEMPLATE_LAYOUT_NAME = "iportalCustomHomePageTemplate";
    public static final String FTL_POSTFIX = ".ftl";

    // 自定义首页布局文件所在工程中的目录（相对路径）
    public static final String TEMPLATES_DIR = "./WEB-INF/classes/templates";

    private static volatile HomeConfigTools instance = null;

    private HomeConfigTools() {
    }

    public static synchronized HomeConfigTools getInstance() {
        if (instance == null) {
            instance = new HomeConfigTools();
        }
        return instance;
    }

    /**
     * 创建config.js和config.css文件
     *
     * @param jsFileName  config.js文件名
     * @param jsContent   config.js文件内容
     * @param cssFileName config.css文件名
     * @param cssContent  config.css文件内容
     * @return config.js和config.css文件创建是否成功
     */
    public boolean createConfigFile(String jsFileName, String jsContent, String cssFileName, String cssContent) {
        // Any empty name or content is rejected, so the method never writes an empty config file.
        if (StringUtils.isEmpty(jsFileName) || StringUtils.isEmpty(jsContent) || StringUtils.isEmpty(cssFileName) || StringUtils.isEmpty(cssContent)) {
            throw new IllegalArgumentException();
        }
        boolean isCreate = false;
        String configDirPath = Tool.getApplicationPath("./WEB-INF/config");
        File jsFile = new File(configDirPath + File.separator + jsFileName);
        File cssFile = new File(configDirPath + File.separator + cssFileName);
        if (!isInsideDir(configDirPath, jsFile) || !isInsideDir(configDirPath, cssFile)) {
            throw new IllegalArgumentException();
        }
        configWriteLock.lock();
        try {
            // The two writes are not atomic together. If the CSS write fails after the JS write
            // succeeded, the JS file keeps its new content and the method returns false.
            FileUtils.write(jsFile, jsContent, "UTF-8", false);
            FileUtils.write(cssFile, cssContent, "UTF-8", false);
            isCreate = true;
        } catch (IOException ex) {
            logger.warn(resourceManager.getMessage(
                    IPortalResource.HOMECONFIGTOOLS_CREATECONFIGFILE_IOEXCEPTION, jsFileName), ex);
        } finally {
            configWriteLock.unlock();
        }
        return isCreate;
    }

    /**
     * 根据语言获取配置文件名字
     *
     * @param filePrefix 配置文件名前缀
     * @param language    语言
     * @param postfix     扩展名
     * @return 文件名的全称
     */
    public String getFileName(String filePrefix, Language language, String postfix) {
        // With a null language, English is used. For example, prefix "config", ZH and ".js" give
        // "config_zh_CN.js", while EN or null gives "config_en_US.js". A blank prefix returns "".
        String config = "";
        if (StringUtils.isBlank(filePrefix)) {
            return config;
        }
        if (language == null) {
            language = Language.EN;
        }

        String suffix;
        switch (language) {
            case ZH:
                suffix = "_zh_CN";
                break;
            case EN:
            default:
                suffix = "_en_US";
                break;
        }
        config = filePrefix + suffix + postfix;
        return config;
    }

    /**
     * 根据指定js和css文件名字,将其删除.
     *
     * @param jsFileName  js文件名
     * @param cssFileName css文件名
     * @return js和css文件删除是否成功
     */
    public boolean deleteConfigFile(String jsFileName, String cssFileName) {
        // A file that does not exist counts as deleted, so deleting missing files returns true.
        // Names resolving outside the config directory return false without deleting anything.
        String configDirPath = Tool.getApplicationPath("./WEB-INF/config");
        File jsFile = new File(configDirPath + File.separator + jsFileName);
        File cssFile = new File(configDirPath + File.separator + cssFileName);
        if (!isInsideDir(configDirPath, jsFile) || !isInsideDir(configDirPath, cssFile)) {
            return false;
        }
        boolean isDeleted1 = true, isDeleted2 = true;
        if (jsFile.exists() && jsFile.isFile()) {
            isDeleted1 = FileUtils.deleteQuietly(jsFile);
        }
        if (cssFile.exists() && cssFile.isFile()) {
            isDeleted2 = FileUtils.deleteQuietly(cssFile);
        }
        return isDeleted1 && isDeleted2;
    }

    /**
     * @description 创建或更新首页布局文件
     */
    public void createOrUpdateLayoutFile(HomeLayout layout) {
        // File names come only from the constants and the language. Empty content leaves that file
        // untouched, so a layout carrying only one of the two parts updates just that file.
        String dirPath = Tool.getApplicationPath(TEMPLATES_DIR);

        File templateLayout = new File(dirPath + File.separator + getLayoutFileName(TEMPLATE_LAYOUT_NAME, layout.language));
        File publishedLayout = new File(dirPath + File.separator + getLayoutFileName(PUBLISHED_LAYOUT_NAME, layout.language));

        layoutWriteLock.lock();
        try {
            if (StringUtils.isNotEmpty(layout.templateLayout)) {
                FileUtils.write(templateLayout, layout.templateLayout, "UTF-8", false);
            }
            if (StringUtils.isNotEmpty(layout.publishedLayoutContent)) {
                FileUtils.write(publishedLayout, layout.publishedLayoutContent, "UTF-8", false);
            }
        } catch (IOException e) {
            logger.warn("create or update layout file exception.", e);
        } finally {
            layoutWriteLock.unlock();
        }

    }

    /**
     * Both paths are made absolute and normalised, so ".." segments are resolved before the
     * component-wise prefix test. For example, "../web.xml" resolves to WEB-INF/web.xml, which is
     * not under WEB-INF/config, and is rejected.
     */
    private static boolean isInsideDir(String dirPath, File file) {
        Path base = new File(dirPath).toPath().toAbsolutePath().normalize();
        return file.toPath().toAbsolutePath().normalize().startsWith(base);
    }

    /**
     * Unlike getFileName, English gets no suffix: PUBLISHED_LAYOUT_NAME with EN or null gives
     * "iportalCustomHomePage.ftl", and with ZH gives "iportalCustomHomePage_zh_CN.ftl".
     */
    private static String getLayoutFileName(String layoutName, Language language) {
        if (language == null) {
            language = Language.EN;
        }
        String suffix = "";
        switch (language) {
            case ZH:
                suffix = "_zh_CN";
                break;
            case EN:
            default:
                break;
        }
        return layoutName + suffix + FTL_POSTFIX;
    }

    /**
     * 某个语言的自定义首页是否存在
     **/

    public boolean isCustomHomePageExist(Language language) {
        //绝对路径获取
        String customHomePagePath = Tool.getApplicationPath(TEMPLATES_DIR) + File.separator + getLayoutFileName(PUBLISHED_LAYOUT_NAME, language);
        // Only existence is checked, not whether the path is a file or readable.
        File customHomePage = new File(customHomePagePath);
        return customHomePage.exists() ? true : false;
    }

    /**
     * 某个语言的自定义首页模版是否存在
     **/
    public boolean isCustomHomePageTemplateExist(Language language) {
        //绝对路径获取
        String customHomePageTemplatePath = Tool.getApplicationPath(TEMPLATES_DIR) + File.separator + getLayoutFileName(TEMPLATE_LAYOUT_NAME, language);
        File customHomePageTemplate = new File(customHomePageTemplatePath);
        return customHomePageTemplate.exists() ? true : false;
    }

}
