/*
 * Builds path strings rooted at the working directory's "bin" folder, rewriting both slash kinds
 * to the platform separator; it only manipulates strings and never touches the file system.
 * combinePath joins segments, strips one leading separator from each, and resolves one leading
 * "../" per segment through getParentPath. getFullPathName prepends the root to a relative path.
 * PYTHONS_FOLDER is computed during class initialisation through getFullPathName, so it must stay
 * declared after logger and the two separator constants, or it would read them before they are
 * set.
 */
package com.torrerio.sps.core.utils;

import com.torrerio.iobjects.common.utils.StringUtils;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PathUtils {

	/**
	 * <li>日志对象
	 */
	private static Logger logger = LoggerFactory.getLogger(PathUtils.class);

	/**
	 * <li>系统路径分隔符
	 */
	public static final String SYSTEM_SEPARATOR = File.separator;
	/**
	 * <li>其他路径分隔符
	 */
	public static final String OTHER_SEPARATOR = File.separator.equals("/") ? "\\" : "/";
	
	/**
	 * Python节点默认文件夹地址
	 */
	public static final String PYTHONS_FOLDER = getFullPathName(
			"..".concat(SYSTEM_SEPARATOR)
					.concat("templates"
							.concat(SYSTEM_SEPARATOR).concat("ProcessPythons")),
			true);

	/**
	 * 禁用无参构造方法
	 */
	private PathUtils() {
	}

	/**
	 * 获取项目的根路径
	 * 
	 * @return String
	 */
	public static String getRootPathName() {
		// A working directory of "/opt/app" gives "/opt/app/bin". A missing property becomes
		// "null/bin" through String.valueOf.
		return String.valueOf(System.getProperty("user.dir")).concat(PathUtils.SYSTEM_SEPARATOR).concat("bin");
	}

	/**
	 * <p>
	 * 获取系统完整路径
	 * @param pathName 可变路径
	 * @param isFolder 若为true，则会保留变量路径最后的分隔符
	 * @return String
	 */
	public static String getFullPathName(String pathName, boolean isFolder) {
		String rootPath = getRootPathName();
		try {
			// If joining fails, only the root path is returned.
			return combinePath(new String[] { rootPath, pathName }, isFolder);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return rootPath;
	}

	/**
	 * 根据内部系统分隔符获取指定文件的上级目录
	 * @param pathName String
	 * @return String
	 */
	public static String getParentPath(String pathName) {
		String sPath = pathName;
		StringBuilder sParentFile = new StringBuilder();

		try {
			// Null or empty input gives an empty string.
			if (!StringUtils.isNullOrEmpty(sPath)) {
				sPath=convertToSystemSeparator(sPath);
				String[] pType = PathUtils.splitBySystemSeparator(sPath);
				// split drops trailing empty strings, so "/opt/app/bin/" and "/opt/app/bin" both
				// give "/opt/app/". The result keeps a trailing separator, and on Windows the "/"
				// joins become backslashes.
				for (int i = 0; i < pType.length - 1; i++) {
					sParentFile.append(pType[i]).append("/");
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

		return (convertToSystemSeparator(sParentFile.toString()));
	}

	/**
	 * 路径拼接
	 * @param paths 待拼接的路径
	 * @param isFolder 将结果拼接后路径，最后是否以分隔符结尾
	 * @return String 返回结果路径
	 */
	public static String combinePath(String[] paths, boolean isFolder) {
		String target = "";
		try {
			String str;
			if (paths.length > 0) {
				// A null first element throws inside the try, and the catch returns the empty
				// target.
				target = convertToSystemSeparator(paths[0]);
			}

			if (!target.endsWith(SYSTEM_SEPARATOR)) {
				target = target.concat(SYSTEM_SEPARATOR);
			}

			for (int i = 1; i < paths.length; i++) {
				str = paths[i];
				if (!StringUtils.isNullOrEmpty(str)) {
					str = convertToSystemSeparator(str);
					// Only one leading separator is stripped.
					if (str.startsWith(SYSTEM_SEPARATOR)) {
						str = str.substring(1);
					} else if (str.startsWith("..".concat(SYSTEM_SEPARATOR))) {
						target = getParentPath(target);
						str = str.substring(3);
					}
					target = target.concat(str);
					if (!target.endsWith(SYSTEM_SEPARATOR)) {
						target = target.concat(SYSTEM_SEPARATOR);
					}
				}
			}
			// A trailing separator is kept only when the result is meant as a folder.
			if (!isFolder && target.endsWith(SYSTEM_SEPARATOR)) {
				target = target.substring(0, target.length() - 1);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return target;
	}
	
	/**
	 * <li>路径中存在非系统分隔符，转换为系统分隔符
	 * 
	 */
	public static String convertToSystemSeparator(String path) {
		// On Unix, backslashes become "/"; on Windows, "/" becomes a backslash.
		return path.replace(OTHER_SEPARATOR, SYSTEM_SEPARATOR);
	}

	/**
	 * <li>路径中可将路径转换为系统分隔符后，根据系统分隔符分割
	 * 
	 */
	public static String[] splitBySystemSeparator(String path) {
		path=convertToSystemSeparator(path);
		// Both separators are unified to "/" before splitting, so the same split works on every
		// platform.
		return path.replace(SYSTEM_SEPARATOR, "/").split("/");
	}

}
