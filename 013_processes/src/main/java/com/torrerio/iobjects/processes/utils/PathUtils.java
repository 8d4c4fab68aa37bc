/*
 * Path string helpers built around two separators: the platform one and whichever of '/' and '\'
 * it is not. Inputs are first normalized with convertToSystemSeparator and then joined or split.
 * combinePath(String[], boolean) calls getParentPath to handle ".." parts, and getFullPathName and
 * getTempFolder build locations from the user.dir and java.io.tmpdir system properties.
 */
package com.torrerio.iobjects.processes.utils;

import com.sun.istack.NotNull;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PathUtils {

	private static Logger logger = LoggerFactory.getLogger(PathUtils.class);

    public static final String SYSTEM_SEPARATOR = File.separator;

	public static final String CUSTOM_SEPARATOR = "/";

	/**
	 * The separator that is not the platform one: '\' on Unix-like systems and '/' on Windows.
	 */
	public static final String OTHER_SEPARATOR = File.separator.equals("/") ? "\\" : "/";

	/**
	 * 按顺序拼接多个路径，以".."开头的路径会回到上一级目录
	 * @param paths 需要拼接的路径
	 * @param isFolder 是否为文件夹，为false时结尾不带分隔符
	 * @return 拼接后的路径
	 */
	public static String combinePath(String[] paths, boolean isFolder) {
		String result = "";
		try {
			if (paths.length > 0) {
				result = convertToSystemSeparator(paths[0]);
			}
			// An empty paths array still yields the separator alone, or "" when isFolder is false.
			if (!result.endsWith(SYSTEM_SEPARATOR)) {
				result = result + SYSTEM_SEPARATOR;
			}
			for (int i = 1; i < paths.length; i++) {
				String path = paths[i];
				if (!StringUtils.isNullOrEmpty(path)) {
					String currentPath = convertToSystemSeparator(path);
					// A leading separator is dropped, so the part is appended to the result
					// instead of starting from a root.
					if (currentPath.startsWith(SYSTEM_SEPARATOR)) {
						currentPath = currentPath.substring(1);
					} else if (currentPath.startsWith(".." + SYSTEM_SEPARATOR)) {
						result = getParentPath(result);
						// Three characters: the two dots plus the separator.
						currentPath = currentPath.substring(3);
					}
					result = result + currentPath;
					if (!result.endsWith(SYSTEM_SEPARATOR)) {
						result = result + SYSTEM_SEPARATOR;
					}
				}
			}
			if (!isFolder && result.endsWith(SYSTEM_SEPARATOR)) {
				result = result.substring(0, result.length() - 1);
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
		return result;
	}

	/**
	 * 将路径中的另一种分隔符转换为系统分隔符
	 * @param path 传入需要替换的分隔符
	 * @return 替换后的路径
	 */

	public static String convertToSystemSeparator(@NotNull String path) {
		return path.replace(OTHER_SEPARATOR, SYSTEM_SEPARATOR);

	}
	/**
	 * 获取上级目录路径，结尾带分隔符
	 */
	public static String getParentPath(String path) {
		String absoluteFilePath = path;

		StringBuilder parentPath = new StringBuilder();

		try {
			if (!StringUtils.isNullOrEmpty(absoluteFilePath)) {
				absoluteFilePath = convertToSystemSeparator(absoluteFilePath);//将所有分割符号转变为系统默认
				String[] dirs = splitBySystemSeparator(absoluteFilePath);

				// All segments except the last are kept, and String.split drops the trailing empty
				// segment, so "a/b/" and "a/b" both give "a/"; a null or empty path gives "".
				for (int i = 0, len = dirs.length - 1; i < len; i++) {
					parentPath.append(dirs[i]).append(CUSTOM_SEPARATOR);//此处需要追加一个分割符号
				}
			}

		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
		return convertToSystemSeparator(parentPath.toString());//追加的是CUSTOM_SEPARATOR，所以需要转换为系统分割符号
	}

	/**
	 * 根据{@link PathUtils#SYSTEM_SEPARATOR}符号分割路径并返回目录名称
	 *
	 * @param textContain 需要分割的路径
	 * @return 分割后的路径字符串数组
	 */
	public static String[] splitBySystemSeparator(String textContain) {

		textContain = convertToSystemSeparator(textContain);

		// Both separators become '/', which is an ordinary character in the regex that split
		// takes, while a backslash would not be.
		textContain = textContain.replace(SYSTEM_SEPARATOR, CUSTOM_SEPARATOR);

		return textContain.split(CUSTOM_SEPARATOR);

	}

	/**
	 * 根据对应的路径分割符号连接字符串
	 * 其中键入的路径名称必须符合标准
	 *
	 * @param sourceStr 初始路径 sourceStr\name\name
	 * @param names     需要与sourceStr结合的路径 sourceStr\name\name\name
	 * @return 返回拼接后的字符串。其中元素必然以文件分隔符连接
	 */

	public static String combinePath(String sourceStr, String... names) {
		StringBuilder stringBuilder = new StringBuilder(convertToSystemSeparator(sourceStr));

		for (String name : names) {
			// A separator is inserted only when the text so far lacks one at its end; the names
			// are not converted, so "a" with "b/c" gives "a", then the separator, then "b/c".
			if (!stringBuilder.toString().endsWith(SYSTEM_SEPARATOR)) {
				stringBuilder.append(SYSTEM_SEPARATOR);
			}
			stringBuilder.append(name);
		}

		return stringBuilder.toString();
	}

	/**
	 * 根据应用路径返回完整的路径字符串
	 * 例如:根据"temp" 返回"D:/application/bin/temp"
	 */
	public static String getFullPathName(String applicationPath, boolean isFolder) {
		String appPath = getRootPathName();
		return combinePath(new String[]{appPath, applicationPath}, isFolder);
	}

	/**
	 * 获取应用程序启动目录下bin文件夹的位置
	 */
	public static String getRootPathName() {
		return System.getProperty("user.dir") + SYSTEM_SEPARATOR + "bin";
	}

	/**
	 * 获取临时文件夹
	 * @return 最后带分隔符
	 */
	public static String getTempFolder() {
		return addEndSeparator(System.getProperty("java.io.tmpdir"));
	}

	/**
	 * 给路径加个文件夹分隔符
	 * @param path 路径
	 * @return String
	 */
	public static String addEndSeparator(String path) {
		// A path already ending in either separator is returned as it is. Otherwise the added
		// separator follows the path: the platform one when the other never occurs, the other one
		// when only it occurs, and none when both occur, so on Windows "C:\a/b" stays unchanged.
		if (!(path.endsWith(SYSTEM_SEPARATOR) || path.endsWith(OTHER_SEPARATOR))) {
			if (!path.contains(OTHER_SEPARATOR)) {
				return path + SYSTEM_SEPARATOR;
			} else if (!path.contains(SYSTEM_SEPARATOR)) {
				return path + OTHER_SEPARATOR;
			}
		}
		return path;
	}

}
