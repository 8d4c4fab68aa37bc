package com.torrerio.server.impl.control;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

/**
 * Collects the data files that the cluster synchronises, chosen by file format (extension) with
 * the include and exclude formats of the cluster setting. Formats are separated by commas or
 * semicolons, with or without a leading dot, case ignored. No include formats means every format;
 * an excluded format is never collected.
 */
public class DatasCollect {
    private static volatile Set<String> includeFormats = Collections.emptySet();
    private static volatile Set<String> excludeFormats = Collections.emptySet();

    private DatasCollect() {
    }

    public static void init(String includeFormatsText, String excludeFormatsText) {
        includeFormats = parseFormats(includeFormatsText);
        excludeFormats = parseFormats(excludeFormatsText);
    }

    public static boolean accept(File file) {
        String extension = StringUtils.substringAfterLast(file.getName(), ".").toLowerCase(Locale.ENGLISH);
        if (excludeFormats.contains(extension)) {
            return false;
        }
        return includeFormats.isEmpty() || includeFormats.contains(extension);
    }

    /** Every accepted regular file under the directory, its subdirectories included. */
    public static List<File> collect(File directory) {
        List<File> result = new LinkedList<>();
        collect(directory, result);
        return result;
    }

    private static void collect(File directory, List<File> result) {
        File[] children = directory.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, result);
            } else if (child.isFile() && accept(child)) {
                result.add(child);
            }
        }
    }

    private static Set<String> parseFormats(String text) {
        Set<String> formats = new TreeSet<>();
        for (String format : StringUtils.split(StringUtils.defaultString(text), ",;")) {
            String trimmed = StringUtils.removeStart(format.trim(), ".").toLowerCase(Locale.ENGLISH);
            if (!trimmed.isEmpty()) {
                formats.add(trimmed);
            }
        }
        return Collections.unmodifiableSet(formats);
    }
}
