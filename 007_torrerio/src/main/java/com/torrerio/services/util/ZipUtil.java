/*
 * Packs a file or directory tree into a zip archive and unpacks a zip archive or stream into a
 * directory, using Commons Compress streams. compress(File, File) opens the archive and hands it
 * to the recursive compress overload, which writes directory entries and passes each regular file
 * to addFileEntry. decompress(File, File) opens the archive file and delegates to the stream
 * overload. The stream overload decodes each entry name through decodeEntryName and
 * isValidEncoded, rejects names that resolve outside the target via isInsideDirectory, and then
 * writes directories and files.
 */
package com.torrerio.services.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.StandardCharsets;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.io.FileExistsException;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 压缩解压缩的工具类
 */
public class ZipUtil {

    /**
     * 编码
     */
    private static final Charset[] charsets = {
            StandardCharsets.UTF_8, Charset.forName("GBK")
    };
    /**
     * 资源管理器
     */
    private static ResourceManager resourceManager = new ResourceManager(ZipUtil.class.getName());

    /**
     * 压缩文件或文件夹
     *
     * @param srcFile  文件或文件夹路径
     * @param destFile 压缩文件保存的路径
     * @throws IOException
     */
    public static void compress(File srcFile, File destFile) throws IOException {
        // Both checks run before the output stream is created, so a missing source or an existing
        // target leaves the file system untouched and an existing archive is never overwritten.
        if (!srcFile.exists()) {
            throw new FileNotFoundException(srcFile.getCanonicalPath());
        }
        if (destFile.exists()) {
            throw new FileExistsException(destFile);
        }
        // The archive is closed only after the whole tree has been written, because closing the
        // stream finishes the archive. If writing or closing fails, the partial file is deleted.
        try (ZipArchiveOutputStream zipArchiveOutputStream =
                new ZipArchiveOutputStream(new FileOutputStream(destFile))) {
            // A null parent name makes entry names relative to srcFile itself. For a directory
            // /data/map holding a.txt and sub/b.png, the entries are a.txt, sub/ and sub/b.png,
            // with no map/ prefix; a single file becomes one entry named after the file.
            compress(null, srcFile, zipArchiveOutputStream);
        } catch (IOException e) {
            destFile.delete();
            throw e;
        }
    }

    /**
     * 压缩文件(夹)至压缩包中
     *
     * @param parentName 当前的父节点的名称
     * @param srcFile 源文件
     * @param out 压缩输出流
     * @throws IOException
     */
    public static void compress(String parentName, File srcFile, ZipArchiveOutputStream out) throws IOException {
        // For a regular file the entry takes the bare file name and parentName is ignored.
        // Otherwise the directory's children are walked, and each child's entry name joins
        // parentName and the child name with '/'.
        if (srcFile.isFile()) {
            addFileEntry(srcFile.getName(), srcFile, out);
        } else {
            String[] children = srcFile.list();
            for (String childName : children) {
                File file = new File(srcFile, childName);
                String childFullName = childName;
                // isNotBlank also treats an empty or whitespace-only parent as absent, so
                // top-level children get no leading slash.
                if (StringUtils.isNotBlank(parentName)) {
                    childFullName = parentName + "/" + childName;
                }
                if (file.isDirectory()) {
                    // The trailing '/' marks a directory entry in the zip format. Writing it
                    // before recursing keeps empty directories in the archive and puts each
                    // directory ahead of its contents.
                    ZipArchiveEntry directoryEntry = new ZipArchiveEntry(childFullName + "/");
                    out.putArchiveEntry(directoryEntry);
                    out.closeArchiveEntry();
                    compress(childFullName, file, out);
                } else {
                    addFileEntry(childFullName, file, out);
                }
            }
        }
    }

    /**
     * 添加文件条目
     *
     * @param entryName                文件名
     * @param file                     文件
     * @param zipArchiveOutputStream 压缩输出流
     * @throws IOException
     */
    private static void addFileEntry(String entryName, File file, ZipArchiveOutputStream zipArchiveOutputStream) throws IOException {
        // The input file is opened before the entry is started, so a file that cannot be read
        // fails before any header for it is written.
        FileInputStream fileInputStream = new FileInputStream(file);
        try {
            ZipArchiveEntry fileEntry = new ZipArchiveEntry(entryName);
            zipArchiveOutputStream.putArchiveEntry(fileEntry);
            IOUtils.copy(fileInputStream, zipArchiveOutputStream);
            zipArchiveOutputStream.closeArchiveEntry();
        } finally {
            IOUtils.closeQuietly(fileInputStream);
        }
    }

    /**
     * 解压缩
     *
     * @param srcFile  压缩包路径
     * @param destFile 解压缩至的本地文件路径
     * @throws IOException
     */
    public static void decompress(File srcFile, File destFile) throws IOException {
        if (!srcFile.exists()) {
            throw new FileNotFoundException(srcFile.getCanonicalPath());
        }

        // The stream is opened outside the try, so a failure to open it is thrown as it is rather
        // than wrapped in the localized message.
        FileInputStream fileInputStream = new FileInputStream(srcFile);

        try {
            decompress(fileInputStream, destFile);
        } catch (IOException e) {
            // Extraction failures are rethrown with a localized message naming both paths, and the
            // original exception is kept as the cause.
            throw new IOException(resourceManager.getMessage("ZipUtil.decompress_File_File.DecompressFileFailed", srcFile.getAbsolutePath(), destFile.getAbsolutePath()), e);
        } finally {
            IOUtils.closeQuietly(fileInputStream);
        }
    }

    /**
     * 解压缩
     *
     * @param in  字节流
     * @param destDirectory 目标目录
     * @throws IOException
     */
    public static void decompress(InputStream in, File destDirectory) throws IOException {
        if (in == null) {
            throw new IllegalArgumentException("InputStream is null");
        }

        ZipArchiveInputStream zipArchiveInputStream = new ZipArchiveInputStream(in);
        try {
            ZipArchiveEntry entry;
            while ((entry = zipArchiveInputStream.getNextZipEntry()) != null) {
                // The name is decoded from the raw bytes rather than taken from getName, so
                // archives written with UTF-8 names and with GBK names both extract with readable
                // names.
                String entryName = decodeEntryName(entry);
                File file = new File(destDirectory, entryName);
                // Path traversal is rejected before anything is created. With destDirectory /out,
                // an entry named ../etc/x resolves to /etc/x, which lies outside, so the whole
                // extraction stops with an IOException; files extracted earlier stay on disk.
                if (!isInsideDirectory(file, destDirectory)) {
                    throw new IOException("Entry is outside of the target directory: " + entryName);
                }
                if (entry.isDirectory()) {
                    if (!file.exists() && !file.mkdirs()) {
                        throw new IOException(resourceManager.getMessage("ZipUtil.decompress_InputStream_File.MakeDirectoryFailed", file.getAbsolutePath()));
                    }
                } else {
                    // Parent directories are created for file entries too, because an archive need
                    // not list a directory entry before its files.
                    File parent = file.getParentFile();
                    if (!parent.exists()) {
                        if (!parent.mkdirs()) {
                            throw new IOException(resourceManager.getMessage("ZipUtil.decompress_InputStream_File.MakeDirectoryFailed", parent.getAbsolutePath()));
                        }
                    }
                    // FileOutputStream truncates an existing file of the same name, so a later
                    // entry with a duplicate name overwrites an earlier one.
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    try {
                        IOUtils.copy(zipArchiveInputStream, fileOutputStream);
                    } finally {
                        IOUtils.closeQuietly(fileOutputStream);
                    }
                }
            }
        } finally {
            IOUtils.closeQuietly(zipArchiveInputStream);
        }
    }

    /**
     * 文件是否位于指定目录之内
     *
     * @param file      文件
     * @param directory 目录
     * @return 文件是否位于目录之内
     * @throws IOException
     */
    private static boolean isInsideDirectory(File file, File directory) throws IOException {
        // Canonical paths resolve '.', '..' and symbolic links on both sides before comparing.
        // Appending the separator to the base stops a sibling with a shared prefix from matching:
        // with base /out, /out2/a fails while /out/a passes, and the directory itself also counts
        // as inside.
        String base = directory.getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    /**
     * 解码条目名
     *
     * @param entry 条目对象
     * @return 解码完成后的对象
     */
    private static String decodeEntryName(ZipArchiveEntry entry) {
        // Charsets are tried in array order, UTF-8 then GBK, and the first that decodes the raw
        // bytes without error wins. When neither decodes cleanly, the name Commons Compress
        // derived itself is used.
        byte[] bytes = entry.getRawName();
        for (Charset charset : charsets) {
            if (isValidEncoded(bytes, charset)) {
                return new String(bytes, charset);
            }
        }
        return entry.getName();
    }

    /**
     * 字节流是否是有效的符合某种编码
     *
     * @param bytes   字节流
     * @param charset 字符集
     * @return 字节流是否是有效的符合某种编码
     */
    public static boolean isValidEncoded(byte[] bytes, Charset charset) {
        if (charset == null) {
            charset = StandardCharsets.UTF_8;
        }
        // A fresh decoder reports malformed input by throwing instead of substituting characters,
        // which turns the decode into a validity test; the decoded text itself is discarded.
        CharsetDecoder cs = charset.newDecoder();
        try {
            cs.decode(ByteBuffer.wrap(bytes));
            return true;
        } catch (CharacterCodingException e) {
            return false;
        }
    }
}
