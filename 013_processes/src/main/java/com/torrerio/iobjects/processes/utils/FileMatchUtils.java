/*
 * Searches a directory tree in parallel for files whose names match wildcard or regular-expression
 * patterns and returns their absolute paths. Each match call runs a FileMatchTask in a shared
 * ForkJoinPool; a task tests the files in its directory with a predicate built from validate,
 * starts one subtask per subdirectory, waits for all of them and appends their lists. A file
 * counts when it exists and its name matches at least one pattern, and an empty pattern or pattern
 * list matches everything. Each directory's own files come before its subdirectories' results.
 */
package com.torrerio.iobjects.processes.utils;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.ArrayUtil;

import com.torrerio.sps.core.filters.StringMatchMode;
import com.torrerio.sps.core.utils.FileNameUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.RecursiveTask;
import java.util.function.Predicate;
import java.util.regex.Pattern;

/**
 * 获取文件工具类，使用Fork/Join并行遍历目录
 */
public class FileMatchUtils {

    /**
     * One pool, with default parallelism, is shared by every match call.
     */
    private final static ForkJoinPool pool = new ForkJoinPool();

    /**
     * 获取符合条件的文件
     *
     * @param directory   根目录
     * @param stringMode  匹配模式
     * @param pattern     匹配条件
     * @param cardCaseSen 是否区分大小写
     * @return 符合条件的结果
     */
    public static List<String> match(File directory, StringMatchMode stringMode, String pattern, boolean cardCaseSen) {
        // invoke blocks until the whole tree is walked; the cast is needed because the task is a
        // raw RecursiveTask returning Object.
        return (List<String>) pool.invoke(new FileMatchTask(directory, file -> validate(file, stringMode, pattern, cardCaseSen)));
    }

    /**
     * 获取符合条件的文件
     *
     * @param directory   根目录
     * @param stringMode  匹配模式
     * @param pattern     匹配条件
     * @param cardCaseSen 是否区分大小写
     * @return 符合条件的结果
     */
    public static List<String> match(File directory, StringMatchMode stringMode, String[] pattern, boolean cardCaseSen) {
        return (List<String>) pool.invoke(new FileMatchTask(directory, file -> validate(file, stringMode, pattern, cardCaseSen)));
    }

    /**
     * 验证文件是否符合条件，{@link StringMatchMode}
     *
     * @param file        文件
     * @param stringMode  匹配类型
     * @param pattern     匹配表达式 或 通配符
     * @param cardCaseSen 是否区分大小写
     * @return 是否符合
     */
    public static boolean validate(File file, StringMatchMode stringMode, String[] pattern, boolean cardCaseSen) {
        // A null or empty array accepts every file; otherwise one matching pattern is enough, so
        // {"*.tif", "*.img"} accepts "a.img".
        if (ArrayUtil.isEmpty(pattern)) {
            // 未指定匹配条件，默认为符合
            return true;
        }
        return Arrays.stream(pattern).anyMatch(item -> validate(file, stringMode, item, cardCaseSen));
    }

    /**
     * 校验文件是否符合条件
     *
     * @param file        文件
     * @param stringMode  匹配条件
     * @param pattern     值
     * @param cardCaseSen 是否区分大小写
     */
    public static boolean validate(File file, StringMatchMode stringMode, String pattern, boolean cardCaseSen) {
        // Existence is checked first, so a missing file fails even with an empty pattern.
        if (!FileUtil.exist(file)) {
            return false;
        }
        if (StringUtils.isNullOrEmpty(pattern)) {
            // 空条件，默认都符合
            return true;
        }
        // Only the file name is matched, never the path.
        String fileName = file.getName();
        if (stringMode == StringMatchMode.REGULAR_EXPRESSION) {
            // 表达式匹配
            if (!cardCaseSen) {
                // The inline (?i) flag makes the whole expression ignore case; matches() needs the
                // entire name to match, so "tif" rejects "a.tif" while ".*\.tif" accepts it.
                pattern = "(?i)" + pattern;
            }
            return Pattern.compile(pattern).matcher(fileName).matches();
        } else {
            // 通配符
            return FileNameUtils.wildcardMatch(fileName, pattern, cardCaseSen);
        }
    }

    /**
     * Fork / Join 框架操作文件并行任务
     */
    private static class FileMatchTask extends RecursiveTask {
        final File file;
        /**
         * Shared by the root task and every subtask it creates.
         */
        final transient Predicate<File> filter;

        public FileMatchTask(File file, Predicate<File> filter) {
            this.file = file;
            this.filter = filter;
        }

        public List<String> collectMatches() {
            List<String> matches = new ArrayList<>();
            // A root that is itself a file is tested alone.
            if (file.isFile()) {
                // 文件
                if (filter.test(file)) {
                    matches.add(file.getAbsolutePath());
                }
                return matches;
            }
            // 子文件
            File[] files = file.listFiles();
            // listFiles gives null when the path is not a readable directory, and then the list
            // stays empty.
            if (files != null) {
                List<FileMatchTask> forks = new ArrayList<>();
                for (File child : files) {
                    // Files are tested in this task while each subdirectory gets its own task, so
                    // the work splits one directory per task.
                    if (child.isFile()) {
                        // 子文件 -> 收获结果
                        if (filter.test(child)) {
                            matches.add(child.getAbsolutePath());
                        }
                    } else {
                        // 子文件夹 -> 创建新任务，未执行
                        FileMatchTask task = new FileMatchTask(child, filter);
                        forks.add(task);
                    }
                }
                // 执行创建的任务；阻塞直到所有任务完成
                Collection<FileMatchTask> subMatches = invokeAll(forks);
                // 汇总结果
                for (FileMatchTask task : subMatches) {
                    // invokeAll has already waited for the subtasks, so join only returns each
                    // finished list.
                    matches.addAll((Collection<String>) task.join());
                }
            }
            return matches;
        }

        @Override
        public Object compute() {
            // The pool calls this; it returns the list of matching paths as an Object because the
            // task type is raw.
            return collectMatches();
        }
    }
}
