/*
 * Validates uploaded content and writes, counts and deletes files for the web file-sharing
 * endpoints. checkZip reads every archive entry once: it checks the compression ratio while
 * reading, then the entry's type and path, and after the last entry the total entry count. It
 * reuses checkFileType and getMaxFileCount, which checkFileCount also uses. Type rules come from
 * the config component's upload setting, the personal root from the lazily injected personal
 * component, and the file-count limit from a system property. The checks report failure by
 * throwing IllegalStateException, except checkFileCount, which returns a flag.
 */
package com.torrerio.iportal.websfs.rest.components.impl;

import com.torrerio.iportal.websfs.resource.WebSFSResource;
import com.torrerio.iportal.websfs.rest.components.IPersonalWebSFSComponent;
import com.torrerio.iportal.websfs.rest.components.IWebSFSComponent;
import com.torrerio.iportal.websfs.rest.components.IWebSFSConfigComponent;
import com.torrerio.server.config.IportalUploadSetting;
import com.torrerio.services.util.TypedResourceManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.compress.utils.FileNameUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service("webSFSComponent")
public class WebSFSComponentImpl implements IWebSFSComponent {

    /**
     * Name of the system property that getMaxFileCount reads; when it is unset the limit is 1000.
     */
    public static final String WEB_SFS_MAX_FILE_COUNT = "WEB_SFS_MAX_FILE_COUNT";

    private static final TypedResourceManager<WebSFSResource> resourceManager = new TypedResourceManager<>(WebSFSResource.class);
    protected static LocLogger logger = new LocLoggerFactory(resourceManager).getLocLogger(WebSFSResource.class);

    @Autowired
    @Lazy
    private IPersonalWebSFSComponent personalShareDirTreeComponent;

    @Autowired
    private IWebSFSConfigComponent webSFSConfigComponent;

    @Override
    public void checkZip(Path zipFilePath) throws IllegalStateException {
        try (ZipInputStream zis = new ZipInputStream(Files.newInputStream(zipFilePath))) {
            ZipEntry entry;
            long totalSize = 0;
            // The ratio is the zip's on-disk size over the running decompressed total, so it can
            // trip partway through one large entry. Example: a 1,000,000-byte zip fails once more
            // than 200,000,000 bytes have been read, since 1,000,000 / 200,000,001 < 0.005.
            long totalCompressedSize = Files.size(zipFilePath);
            int zipFileCount = 0;
            byte[] buffer = new byte[8192];
            // Each entry's bytes are read in full before its name is checked, and directory
            // entries also count toward zipFileCount.
            while ((entry = zis.getNextEntry()) != null) {
                int read;
                while ((read = zis.read(buffer)) != -1) {
                    totalSize += read;
                    // 已超出压缩率限制时立即停止，不再解压剩余内容
                    if ((double) totalCompressedSize / totalSize < 0.005) {
                        throw new IllegalStateException(resourceManager.getMessage(WebSFSResource.COMPRESSION_RATIO_TOO_LOW));
                    }
                }
                zipFileCount++;
                String entryName = entry.getName();
                // 文件名根据类型限制
                if (!entry.isDirectory()) {
                    // Only file entries have their extension checked against the upload setting.
                    checkFileType(entryName);
                }
                //1. 文件名路径是否合规(不存在上跳路径，不存在软链接等跳转文件夹路径)
                if (StringUtils.containsAny(entryName, "../", "..\\", " -> ")) {
                    throw new IllegalStateException(resourceManager.getMessage(WebSFSResource.CONTAINS_ILLEGAL_PATH));
                }
            }
            // 文件数量过多则报错
            if (zipFileCount > getMaxFileCount()) {
                throw new IllegalStateException(resourceManager.getMessage(WebSFSResource.TOO_MANY_FILES));
            }
            // 压缩率已在读取时检查，这里只剩解压后内容为空的情况
            if (totalSize == 0) {
                throw new IllegalStateException(resourceManager.getMessage(WebSFSResource.COMPRESSION_RATIO_TOO_LOW));
            }
        } catch (IOException e) {
            // Any read failure, including a malformed archive, becomes READ_FILE_FAILED with the
            // cause kept.
            throw new IllegalStateException(resourceManager.getMessage(WebSFSResource.READ_FILE_FAILED), e);
        }
    }

    @Override
    public void checkTargetPath(String targetDir, String userName) {
        // Any one of three conditions rejects the target: it is not an existing directory, its
        // normalized form is not under the personal root, or the raw string still holds a parent
        // step. Path.startsWith compares whole name elements, so /data/ab is not under /data/a.
        File dir = new File(targetDir);
        String personalRootDirPath = null;
        try {
            personalRootDirPath = personalShareDirTreeComponent.getPersonalRootDirPath(userName);
        } catch (IOException e) {
            throw new IllegalStateException(resourceManager.getMessage(WebSFSResource.GET_PERSONAL_DIR_FAILED), e);
        }
        // 路径存在，且路径在个人文件夹目录下，且不存在上跳的文件路径。
        if (!dir.isDirectory() || !Paths.get(targetDir).normalize().startsWith(Paths.get(personalRootDirPath)) || StringUtils.containsAny(targetDir, "../", "..\\")) {
            throw new IllegalStateException(resourceManager.getMessage(WebSFSResource.CONTAINS_ILLEGAL_PATH));
        }
    }

    @Override
    public void checkFileType(String fileName) {
        IportalUploadSetting uploadSettingConfigurator = webSFSConfigComponent.getUploadSetting();
        // With no upload setting configured, every file type is accepted.
        if (uploadSettingConfigurator == null) {
            return;
        }
        // The extension is lowercased before matching, so "Map.ZIP" yields "zip".
        String fileExt = FileNameUtils.getExtension(Paths.get(fileName)).toLowerCase();
        // The blacklist is checked first and matches ignoring case. An empty or null list skips
        // that check.
        if (CollectionUtils.isNotEmpty(uploadSettingConfigurator.fileSuffixBlackList) && uploadSettingConfigurator.fileSuffixBlackList.stream().anyMatch(suffix -> StringUtils.equalsIgnoreCase(suffix, fileExt))) {
            throw new IllegalStateException(resourceManager.getMessage(WebSFSResource.ILLEGAL_FILE_TYPE));
        }
        // The whitelist uses contains, so its entries must equal the lowercased extension exactly.
        // When the list is empty, every extension that passed the blacklist is allowed.
        if (CollectionUtils.isNotEmpty(uploadSettingConfigurator.fileSuffixWhiteList) && !uploadSettingConfigurator.fileSuffixWhiteList.contains(fileExt)) {
            throw new IllegalStateException(resourceManager.getMessage(WebSFSResource.ILLEGAL_FILE_TYPE));
        }
    }

    @Override
    public void checkFileSize(InputStream fileStream, long limitSize) throws IllegalStateException {
        long fileSize = 0;
        try {
            // The size is whatever available() reports for the given stream. Only a value greater
            // than limitSize fails; an equal value passes.
            fileSize = fileStream.available();
        } catch (IOException e) {
            throw new IllegalStateException(resourceManager.getMessage(WebSFSResource.READ_FILE_FAILED), e);
        }
        if (fileSize > limitSize) {
            throw new IllegalStateException(resourceManager.getMessage(WebSFSResource.FILE_SIZE_TOO_LARGE));
        }
    }

    @Override
    public void saveToTempIsolatedDir(InputStream fileStream, File targetFile) throws IllegalStateException {
        // Opening with no options creates the file or truncates an existing one. The caller's
        // input stream is read to its end but not closed here.
        try (OutputStream outputStream = Files.newOutputStream(targetFile.toPath())) {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = fileStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Save to temp dir error.", e);
        }
    }

    @Override
    public boolean checkFileCount(File resourceDir) {
        int maxFile = getMaxFileCount();
        // The walk includes the root, but only regular files are counted. anyMatch stops the walk
        // at the first file past the limit: with a limit of 1000 it returns true on the 1001st
        // file.
        try (Stream<Path> paths = Files.walk(resourceDir.toPath())) {
            int[] fileCount = new int[]{0};
            return paths.filter(Files::isRegularFile)
                    .peek(f -> fileCount[0]++)
                    .anyMatch(f -> fileCount[0] > maxFile);
        } catch (IOException e) {
            // A walk failure is logged and reported as not over the limit.
            logger.warn("Failed to check file count.", e);
        }
        return false;
    }

    protected int getMaxFileCount() {
        // Integer.parseInt throws NumberFormatException when the property is not a number.
        return Optional.ofNullable(System.getProperty(WEB_SFS_MAX_FILE_COUNT)).map(Integer::parseInt).orElse(1000);
    }

    @Override
    public void asyncDeleteFile(List<File> targetFileList) {
        // Starts a new thread per call and returns at once, so the caller never waits for or sees
        // deletion errors.
        new Thread(() -> deleteFiles(targetFileList), "downloadAndRemoveThread").start();
    }

    protected void deleteFiles(List<File> targetFileList) {
        for (File file : targetFileList) {
            // Null and already-missing entries are skipped, so callers may pass a file that was
            // never created.
            if (file == null || !file.exists()) {
                continue;
            }
            deleteFileOrDirectory(file);
        }
    }

    private void deleteFileOrDirectory(File file) {
        try {
            // Directories are removed recursively. A failure is logged, and deleteFiles carries on
            // with the next entry.
            if (file.isDirectory()) {
                FileUtils.deleteDirectory(file);
            } else {
                FileUtils.delete(file);
            }
        } catch (IOException e) {
            logger.warn("Failed to async delete file. ", e);
        }
    }
}
