/*
 * Deletes files, and optionally directories, under a root directory, chosen by age, path keywords
 * and name suffixes. The String overloads turn backslashes into slashes, skip missing paths and
 * call buildFilter. buildFilter ANDs the given conditions and ORs the result with a directory
 * test, so subdirectories are always entered. deleteTree then walks the tree depth first and
 * deletes each accepted file. When isDeleteDirectory is true, it also tries to delete every
 * visited directory, the root included. Callers can combine the public nested filters through the
 * File-based overload.
 */
package com.torrerio.services.util;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;

/**
 * 文件清理工具
 */
public class DeleteDirectoryUtils {

    /**
     * No age, key or suffix condition is set, so everything under the directory and the directory
     * itself are deleted.
     */
    public static void deleteDirectory(String directory) {
        deleteDirectory(directory, true, new ArrayList<String>());
    }

    public static void deleteDirectory(String directory, boolean isDeleteDirectory) {
        deleteDirectory(directory, isDeleteDirectory, new ArrayList<String>());
    }

    public static void deleteDirectory(String directory, List<String> fileNames) {
        // saveDays 0 disables the age condition, so only the suffixes restrict which files go.
        deleteDirectory(directory, 0, true, fileNames);
    }

    public static void deleteDirectory(String directory, boolean isDeleteDirectory, List<String> fileNames) {
        deleteDirectory(directory, 0, isDeleteDirectory, fileNames);
    }

    public static void deleteDirectory(String directory, int saveDays) {
        deleteDirectory(directory, saveDays, true, new ArrayList<String>());
    }

    public static void deleteDirectory(String directory, int saveDays, boolean isDeleteDirectory) {
        deleteDirectory(directory, saveDays, isDeleteDirectory, new ArrayList<String>());
    }

    /**
     * Behaves like the four-argument overload with isDeleteDirectory true, so emptied directories,
     * the root among them, are removed too.
     */
    public static void deleteDirectory(String directory, int saveDays, List<String> fileNames) {
        if (StringUtils.isNotEmpty(directory)) {
            // The regex matches a single backslash, so a path such as C:\data\tmp becomes
            // C:/data/tmp.
            File dir = new File(directory.replaceAll("\\\\", "/"));
            if (dir.exists()) {
                deleteTree(dir, buildFilter(saveDays, null, fileNames), true, null);
            }
        }
    }

    /**
     * <p>清理一个指定目录下的资源
     *
     * @param directory         资源所在目录路径
     * @param saveDays          天数,文件最后的修改日期在此天数之前的均被删除,小于等于0时，此参数无效.
     * @param isDeleteDirectory 如果是true,文件和文件夹都删除；false,只删除其中的文件，保留所有文件夹
     * @param fileNames         过滤文件名后缀，只清理指定类型的文件
     */
    public static void deleteDirectory(String directory, int saveDays, boolean isDeleteDirectory, List<String> fileNames) {
        if (StringUtils.isNotEmpty(directory)) {
            File dir = new File(directory.replaceAll("\\\\", "/"));
            if (dir.exists()) {
                deleteTree(dir, buildFilter(saveDays, null, fileNames), isDeleteDirectory, null);
            }
        }
    }

    /**
     * 清理一个指定目录下的资源,返回删除了多少个文件
     * 
     * 和其他函数相比，当清理的目标目录不存在或不是目录时，报异常.
     *
     */
    public static int deleteDirectory(String directory, int saveDays, boolean isDeleteDirectory, List<String> pathKeys, List<String> fileNames) {
        // The count includes only files whose delete() returned true. An empty directory
        // argument returns 0.
        AtomicInteger atomicInteger = new AtomicInteger(0);
        if (StringUtils.isNotEmpty(directory)) {
            File dir = new File(directory.replaceAll("\\\\", "/"));
            // Unlike the other String overloads, a missing path or a plain file is an error here,
            // not a silent no-op.
            if (!dir.exists() || !dir.isDirectory()) {
                throw new IllegalArgumentException("directory not exist or not directory: " + directory);
            }
            deleteTree(dir, buildFilter(saveDays, pathKeys, fileNames), isDeleteDirectory, atomicInteger);
        }
        return atomicInteger.get();
    }

    /**
     * <p>清理一个指定目录下跟过滤条件相符合的文件和文件(夹)
     *
     * @param dir               目录
     * @param filter            过滤条件，自定义的规则
     * @param isDeleteDirectory 如果是true,文件和文件夹都删除；false,只删除其中的文件，保留所有文件夹
     *
     * @return 如果清理成功，返回true
     */
    public static boolean deleteDirectory(File dir, FileFilter filter, boolean isDeleteDirectory) {
        // The caller's filter is ORed with the directory test, so subdirectories are always
        // descended into; the filter only decides which files are deleted.
        return deleteTree(dir, new AnyOfFilterCollections(DirectoryFilter.INSTANCE, filter), isDeleteDirectory, null);
    }

    private static boolean deleteTree(File dir, FileFilter filter, boolean isDeleteDirectory, AtomicInteger atomicInteger) {
        // A missing directory counts as success, so a subtree that is already gone does not fail
        // the call.
        if (dir == null || !dir.exists()) {
            return true;
        }
        boolean success = true;
        // listFiles returns null on an I/O error; then no children are visited, but the directory
        // delete below is still tried.
        File[] files = dir.listFiles(filter);
        if (files != null) {
            for (File subFile : files) {
                if (subFile.isDirectory()) {
                    // A subdirectory's result is folded into its parent's. With isDeleteDirectory
                    // true, a subdirectory that still holds rejected files cannot be deleted, and
                    // the whole call returns false.
                    success &= deleteTree(subFile, filter, isDeleteDirectory, atomicInteger);
                    continue;
                }
                if (subFile.isFile()) {
                    boolean deleted = subFile.delete();
                    success &= deleted;
                    if (deleted && atomicInteger != null) {
                        atomicInteger.incrementAndGet();
                    }
                    continue;
                }
                // An entry that is neither a directory nor a file, for example one removed between
                // listing and checking, counts as a failure.
                success = false;
            }
        }
        if (!isDeleteDirectory) {
            return success;
        }
        // The non-short-circuit & runs the delete even after an earlier failure; it succeeds only
        // if the directory has been emptied.
        return success & dir.delete();
    }

    private static FileFilter buildFilter(int saveDays, List<String> keys, List<String> suffixes) {
        List<FileFilter> filters = new LinkedList<FileFilter>();
        // With saveDays 7 the cutoff is the current time minus seven days, and only files last
        // modified before it qualify; 0 or less adds no age condition.
        if (saveDays > 0) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_MONTH, -saveDays);
            filters.add(new LastModifiedBeforeFilter(cal.getTime()));
        }
        if (keys != null && !keys.isEmpty()) {
            filters.add(new PathContainersFilter(keys));
        }
        if (suffixes != null && !suffixes.isEmpty()) {
            filters.add(new FileNameSuffixesFilter(suffixes));
        }
        // 目录总是被接受；没有条件时，所有文件都被接受
        return new AnyOfFilterCollections(DirectoryFilter.INSTANCE,
                new AllOfFilterCollections(filters.toArray(new FileFilter[filters.size()])));
    }

    /**
     * 接受在指定日期之前修改过的文件或目录
     */
    public static class LastModifiedBeforeFilter implements FileFilter {
        private Date cutoffDate;

        public LastModifiedBeforeFilter(Date cutoffDate) {
            this.cutoffDate = cutoffDate;
        }

        @Override
        public boolean accept(File pathname) {
            // File.lastModified returns 0 for a file that vanished or cannot be read. That is the
            // epoch, which counts as older than any cutoff.
            Date fileModified = new Date(pathname.lastModified());
            return fileModified.before(cutoffDate);
        }
    }

    /**
     * 接受路径中包含任一关键字(忽略大小写)的文件或目录
     */
    public static class PathContainersFilter implements FileFilter {
        private List<String> pathKeys;

        public PathContainersFilter(List<String> pathKeys) {
            // The keys are copied, so later changes to the caller's list do not affect the filter.
            this.pathKeys = new ArrayList<String>(pathKeys);
        }

        @Override
        public boolean accept(File file) {
            String pathName = file.getPath();

            for (String pathKey : pathKeys) {
                // Matching uses the whole path as given, not just the name, so the key LOG also
                // accepts /data/logs/a.txt.
                if (StringUtils.containsIgnoreCase(pathName, pathKey)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * 过滤以固定后缀名的名字的文件或目录
     * 此方法忽略大小写,通过后缀字符串判断文件的类型
     */
    public static class FileNameSuffixesFilter implements FileFilter {

        private List<String> suffixes;

        public FileNameSuffixesFilter(List<String> suffixes) {
            this.suffixes = new ArrayList<String>(suffixes);
            // Blank suffixes are removed from the copy. If none remain, the constructor throws
            // IllegalArgumentException, so an all-blank list never becomes a filter that accepts
            // nothing.
            IterableUtil.iterate(this.suffixes, new IterableUtil.ModifVisitor<String>() {
                @Override
                public boolean visit(Iterator<String> iterator, String s) {
                    if (StringUtils.isBlank(s)) {
                        iterator.remove();
                    }
                    return false;
                }
            });
            if (this.suffixes.isEmpty()) {
                throw new IllegalArgumentException();
            }
        }

        @Override
        public boolean accept(File file) {
            String fileName = file.getName();
            for (String suffix : suffixes) {
                // A plain string test, so the suffix txt matches both a.TXT and report_txt;
                // include the dot to match extensions only.
                if (StringUtils.endsWithIgnoreCase(fileName, suffix)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * filter only directories
     */
    public static class DirectoryFilter implements FileFilter {
        /**
         * One shared instance; the private constructor keeps others from being made.
         */
        public static final DirectoryFilter INSTANCE = new DirectoryFilter();

        private DirectoryFilter() {
        }

        @Override
        public boolean accept(File file) {
            return file.isDirectory();
        }
    }

    /**
     * 可以将多个Filter组合
     * 只有所有的Filter都接收此文件或目录，此文件或目录被接受
     */
    public static class AllOfFilterCollections implements FileFilter {
        private FileFilter[] filters;

        public AllOfFilterCollections(FileFilter... filters) {
            // The array is copied, so later changes to the caller's array do not change the filter
            // set.
            this.filters = Arrays.copyOf(filters, filters.length);
        }

        @Override
        public boolean accept(File file) {
            // An empty filter array accepts every file, which buildFilter relies on when no
            // condition is given.
            for (FileFilter f : this.filters) {
                if (!f.accept(file)) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * 可以将多个Filter组合
     * 只要有一个Filter接收此文件或目录，此文件或目录被接受
     */
    public static class AnyOfFilterCollections implements FileFilter {
        private FileFilter[] filters;

        public AnyOfFilterCollections(FileFilter... filters) {
            this.filters = Arrays.copyOf(filters, filters.length);
        }

        @Override
        public boolean accept(File file) {
            // An empty array accepts nothing.
            for (FileFilter f : filters) {
                if (f.accept(file)) {
                    return true;
                }
            }
            return false;
        }
    }
}
