/*
 * Allocates new storage ids and maps ids back to relative paths. createID walks a tree of
 * pathDepth levels of random eight-character folders under the base path depth-first, making a new
 * folder or a UUID-named ".data" file where a level has room, then joins the folder names and the
 * file name with underscores. idToFilePath reverses that by turning the first pathDepth
 * underscores back into separators.
 */
package com.torrerio.iportal.web.utils.filestorage;

import com.torrerio.iportal.web.rest.resources.StorageResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.UUID;

import org.apache.commons.lang3.RandomStringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * 根据配置生成唯一ID<br/>
 * 分级存储,根据设置生成多级目录,对AbsolutePath(baseDir)->RelativePath(ID)进行转化。
 */
public class IDParser {
    /**
     * 本地化资源
     */
    private static ResourceManager messages = new ResourceManager(StorageResource.class);
    /**
     * 本地化日志输出
     */
    private static LocLogger logger = LogUtil.getLocLogger(IDParser.class, messages);
    /**
     * 仅目录
     */
    private FileFilter directoryFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            return pathname.isDirectory();
        }
    };
    /**
     * 仅数据文件
     */
    private FileFilter dataFileFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            return pathname.getName().endsWith(".data");
        }
    };
    /**
     * 每个目录下默认保存文件数量
     */
    private int maxFilesPerDirectory = 1000;
    /**
     * 存储路径深度
     */
    private int pathDepth = 2;

    /**
     * 将id转为相对路径<br/>
     * 将id中前若干个下划线替换为目录分隔符
     *
     * @param id
     * @return
     */
    public String idToFilePath(String id) {
        // replaceFirst takes a regex, but "_" has no special meaning in one; underscores after the
        // first pathDepth stay, which keeps the UUID part whole, e.g. "ab12cd34_ef56gh78_1_2"
        // becomes "ab12cd34/ef56gh78/1_2".
        String result = id;
        for (int i = 0; i < this.pathDepth; i++) {
            result = result.replaceFirst("_", "/");
        }
        return result;
    }

    /**
     * 创建ID<br/>
     *
     * @param basePath
     *            基目录
     * @return id or null
     */
    public String createID(String basePath) {
        File basePathDir = new File(basePath);
        if (!basePathDir.exists()) {
            // 此处没有检查创建结果,因为可能有竞争的
            basePathDir.mkdirs();
        }
        // The slot returned is a data file already created on disk; null means no slot was found
        // or a file could not be created.
        File targetDataFile = findStorageSlot(basePathDir, 0, this.pathDepth);
        if (targetDataFile == null) {
            // 暂无可用区域
            return null;
        }
        // 初步获取文件名
        StringBuilder sb = new StringBuilder(targetDataFile.getName());
        // Example: for base/ab12cd34/ef56gh78/1_2.data the loop prepends "ef56gh78_" and then
        // "ab12cd34_", and cutting ".data" gives "ab12cd34_ef56gh78_1_2".
        for (int i = 0; i < this.pathDepth; i++) {
            sb.insert(0, "_").insert(0, targetDataFile.getParentFile().getName());
            // 向上一层
            targetDataFile = targetDataFile.getParentFile();
        }
        return sb.substring(0, sb.length() - ".data".length());
    }

    /**
     * 深度优先获取存储合适位置
     *
     * @param dir
     * @param deep
     * @param max
     * @return
     */
    private File findStorageSlot(File dir, int deep, int max) {
        if (null == dir) {
            return null;
        }
        // Above the leaf level only folders are considered; existing ones are searched in listing
        // order and the first with room wins.
        if (deep < max) {
            // 当前应为目录
            File[] downDirs = dir.listFiles(this.directoryFilter);
            if (null == downDirs) {
                return null;
            }
            boolean found = false;
            File result = null;
            for (int i = 0; i < downDirs.length; i++) {
                result = findStorageSlot(downDirs[i], deep + 1, max);
                if (null != result) {
                    found = true;
                    break;
                }
            }
            /*
             * 没有找到,创建新的随机目录,找到可用的数据文件,最下层如果需要创建文件也在此
             */
            if (!found && (downDirs.length < this.maxFilesPerDirectory || 0 == deep)) {
                // A new random folder is made only while this level holds fewer than
                // maxFilesPerDirectory folders, except at the top level, which can always grow.
                result = findStorageSlot(createRandomDirectory(dir), deep + 1, max);
            }
            return result;
        } else {// 当前应为数据文件
            // At the leaf level a folder with fewer than maxFilesPerDirectory ".data" files gets a
            // new one; a full or unreadable folder returns null so the search moves on.
            File[] dataFiles = dir.listFiles(this.dataFileFilter);
            if (null != dataFiles && dataFiles.length < this.maxFilesPerDirectory) {
                return createDataFile(dir);
            }
            return null;
        }
    }

    /**
     * 创建随机目录
     *
     * @param parent
     * @return
     */
    private File createRandomDirectory(File parent) {
        String newDirName = "";
        File newDirFile = null;
        do {
            // Picks eight characters from a set of 36 and retries while the name is taken; the
            // existence check and mkdirs are separate steps.
            newDirName = RandomStringUtils.random(8, "abcdefghijklmnopqrstuvwxyz0123456789");
            newDirFile = new File(parent.getAbsoluteFile() + "/" + newDirName);
        } while (newDirFile.exists());
        // 此处没有检查创建结果,因为可能有竞争的
        newDirFile.mkdirs();
        return newDirFile;
    }

    /**
     * 创建随机数据文件
     *
     * @param targetDir
     * @return
     */
    private File createDataFile(File targetDir) {
        String fName = null;
        File dataFile = null;
        do {
            // Dashes of the UUID become underscores, so the part of the id after the folders holds
            // underscores that idToFilePath leaves alone; an IOException from createNewFile yields
            // null.
            fName = UUID.randomUUID().toString().replace('-', '_');
            dataFile = new File(targetDir, fName + ".data");
        } while (dataFile.exists());
        try {
            dataFile.createNewFile();
        } catch (IOException e) {
            logger.warn(e.getMessage(), e);
            return null;
        }
        return dataFile;
    }
}
