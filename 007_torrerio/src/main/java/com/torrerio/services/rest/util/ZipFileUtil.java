/*
 * Extracts the entries of a zip archive, with names decoded as GBK, into a target directory one
 * entry at a time through a shared buffer. Each entry is rejected if it contains a "../" or "..\"
 * segment or resolves outside the target. It may then be stripped of punctuation and is checked
 * with isDenied. Decompressed bytes are summed across the whole archive against an optional cap.
 * Every rejection or write failure deletes the archive before throwing IOException. Denied files
 * and write errors also delete the whole target directory through deleteFailedUnzip.
 */
package com.torrerio.services.rest.util;

import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.slf4j.cal10n.LocLogger;

public class ZipFileUtil {
    private static final ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.commons");
    private static final LocLogger logger =  LogUtil
            .getLocLogger(FastJsonUtils.class, resourceManager);
    private static final String[] illegalPathSegments = new String[]{"../", "..\\"};

    /**
     * Delegates to the full overload with symbol removal turned off.
     */
    public static void unzipFile(File zipFile, String toPath,
                                 boolean overwriteExisting, IOFileFilter deniedFileFilter, long maxUnZipSize) throws IOException{
        unzipFile( zipFile,  toPath,
                overwriteExisting, false, deniedFileFilter, maxUnZipSize);
    }

    /**
     * 解压缩 zip 文件， zip文件内含有中文的情况下，编码为GBK
     *
     * @param zipFile 需要解压的zip文件
     * @param toPath 解压到到目标路径
     * @param overwriteExisting 是否覆盖重名文件
     * @param removeSpecicalSymbol 是否去除特殊符号
     * @param deniedFileFilter 非法文件过滤器，遇到非法文件则解压失败
     * @param maxUnZipSize zip文件 最大可解压大小，若小于等于0，则不作限制
     */
    public static void unzipFile(File zipFile, String toPath,
                                 boolean overwriteExisting, boolean removeSpecicalSymbol, IOFileFilter deniedFileFilter, long maxUnZipSize) throws IOException {
        final int bufferSize = 2048;
        // The total runs over all entries of the archive, so the cap limits the whole extraction,
        // not each file.
        long totalSize = 0;
        // 循环对压缩包里的每一个文件进行解压
        try (ZipFile zipFileEntry = new ZipFile(zipFile, "GBK")) {
            final Enumeration<ZipArchiveEntry> entries = zipFileEntry.getEntries();
            byte[] buffer = new byte[bufferSize];
            while (entries.hasMoreElements()) {
                ZipArchiveEntry entry = entries.nextElement();
                String entryName = entry.getName();

                // The check runs on the raw name before separators are unified, which is why both
                // separator forms are listed.
                for (int i = 0; i < illegalPathSegments.length; i++) {
                    if (StringUtils.contains(entryName, illegalPathSegments[i])) {
                        // Only the archive is deleted here. Files written for earlier entries stay
                        // in toPath.
                        FileUtils.delete(zipFile);
                        throw new IOException(resourceManager.getMessage("FileUploadImpl.illegal.file.error"));
                    }
                }
                // 统一路径分隔符
                entryName = entryName.replace("\\", "/");
                // 是否去除特殊字符
                if (removeSpecicalSymbol) {
                    entryName = removeSpecicalSymbol(entryName);
                }
                final File file = new File(toPath + File.separator + entryName);
                // Symbol removal can form "../" after the check above, so the final path must stay inside toPath.
                if (!file.toPath().normalize().startsWith(new File(toPath).toPath().normalize())) {
                    FileUtils.delete(zipFile);
                    throw new IOException(resourceManager.getMessage("FileUploadImpl.illegal.file.error"));
                }
                // 如果是目录则创建目录
                if (entry.isDirectory()) {
                    // Only a directory created by this call gets an empty temp file with the
                    // .unzipTmpFile prefix, and only on systems other than Windows.
                    if (!file.exists() && file.mkdirs()) {
                        if (!SystemUtils.IS_OS_WINDOWS) {
                            File.createTempFile(".unzipTmpFile", null, file);
                        }
                    }
                    // 否则先创建父目录(可能压缩包中先出现文件,后出现目录,如果不创建父目录,会导致解压失败)
                } else {
                    if (!file.getParentFile().exists() && file.getParentFile().mkdirs()){
                        if (!SystemUtils.IS_OS_WINDOWS){
                            File.createTempFile(".unzipTmpFile", null, file.getParentFile());
                        }
                    }
                    // 流的转换直接解压
                    final File unzipFile = new File(toPath + File.separator + entryName);
                    // A denied file ends the extraction and deletes both the archive and the
                    // entire toPath directory, including anything that was already there.
                    if (isDenied(unzipFile, deniedFileFilter)) {
                        deleteFailedUnzip(zipFile, new File(toPath));
                        throw new IOException(resourceManager.getMessage("FileUploadImpl.unzip.failed.ill"));
                    }
                    // With overwriting off, an existing file is skipped and its bytes are not
                    // counted toward maxUnZipSize.
                    if (overwriteExisting || !unzipFile.exists()) {
                        try (OutputStream os = new FileOutputStream(unzipFile);
                             InputStream is = zipFileEntry.getInputStream(entry);) {
                            int size = 0;
                            // 将输入流中的内容读到Buffer中去，返回实际读取的字节数
                            while ((size = is.read(buffer)) != -1) {
                                if (maxUnZipSize > 0){
                                    totalSize += size;
                                    // The check runs before the chunk is written. The message
                                    // shows the limit in whole megabytes, for example 10485760
                                    // bytes gives 10.
                                    if (totalSize > maxUnZipSize){
                                        throw new IOException(resourceManager.getMessage(
                                                "FileUploadImpl.add.upload.max.unzip.size", maxUnZipSize/1024/1024));
                                    }
                                }
                                os.write(buffer, 0, size);
                            }
                        } catch (Exception e) {
                            deleteFailedUnzip(zipFile, new File(toPath));
                            throw new IOException(e.getMessage());
                        }
                    }
                }
            }
        }
    }

    /**
     * The name is trimmed, and a name ending in '.' is always denied. Otherwise the filter's
     * accept result is returned, where true means denied.
     */
    public static boolean isDenied(File file, IOFileFilter deniedFileFilter) {
        String fileName = file.getName().trim();
        char end = fileName.charAt(fileName.length() - 1);
        // 文件名以 . 结尾视为非法
        if (end == '.') {
            return true;
        }
        return deniedFileFilter.accept(file);
    }

    /**
     * forceDelete removes directories recursively. A failure is logged at debug level and the
     * remaining paths are still tried.
     */
    public static void deleteFailedUnzip(File... paths) {
        for (File path : paths) {
            if (path.exists()) {
                try {
                    FileUtils.forceDelete(path);
                } catch (IOException e) {
                    logger.debug(e.getMessage());
                }
            }
        }
    }

    /**
     * Removes the listed ASCII and full-width punctuation, newlines and ASCII spaces, then trims.
     * Characters such as '.', '/', '-' and '_' are kept, so "a b(1).txt" becomes "ab1.txt".
     */
    public static String removeSpecicalSymbol(String str) {
        String regEx = "[\n`~!#$%^&*()=|{}':;',\\[\\]<>?~！#￥%……&*（）——|{}【】‘；：”“’。， 、？]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }
}
