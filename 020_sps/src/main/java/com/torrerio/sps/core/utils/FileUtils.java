/*
 * Gathers static file-system helpers for sizing, deleting, copying, reading and writing files,
 * naming and probing paths, resolving per-platform data folders, resizing images and building
 * dialog filter strings. The recursive walkers (size, count, delete, copy and the two directory
 * collectors) descend through File.listFiles and call themselves once per subdirectory, so their
 * cost grows with the whole tree. The writeToFile overloads create missing parent folders first,
 * and every writer truncates its target rather than appending. The read helpers decode line by
 * line and rebuild the text with "\n". Besides the logger and the constant tables no state is
 * shared, so the methods can be called independently and in any order.
 */
package com.torrerio.sps.core.utils;

import com.torrerio.iobjects.common.utils.StringUtils;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtils {

	private static Logger logger = LoggerFactory.getLogger(FileUtils.class);

	/**
	 * Private so the class is used only through its static methods.
	 */
	private FileUtils() {
		// do nothing
	}

	/**
	 * 获取文件夹或者文件大小
	 * @param f 文件夹或者文件
	 * @return long类型的大小，单位字节
	 */
	public static long getFileSize(File f) {
		// Sums byte lengths recursively: a regular file contributes its length, a directory the
		// total of its children, and a missing path yields 0. For example, a folder holding files
		// of 10 and 32 bytes plus a subfolder with one 8-byte file gives 50.
		long size = 0;
		if (f.exists()) {
			if (f.isDirectory()) {
				File[] files = f.listFiles();
				if (files != null) {
				    for (File cFile : files) {
				    	size = size + FileUtils.getFileSize(cFile);
				    }
				} else {
					// listFiles returns null when the directory cannot be listed, so an unreadable
					// directory counts as 0 bytes rather than failing.
					return 0;
				}
			} else {
				size = f.length();
			}
		}
		return size;
	}

	/**
	 * Returns the number of regular files under the directory as counted by countFiles, not a byte
	 * size.
	 */
	public static long getAllFileSize(File file) {
		return countFiles(file);
	}

	/**
	 * Counts regular files at any depth; directories themselves add nothing, and a path that is
	 * not a listable directory yields 0. For the tree a/x.txt, a/b/y.txt and a/b/z.txt the result
	 * is 3.
	 */
	private static long countFiles(File dir) {
		long count = 0;
		File[] files = dir.listFiles();
		if (files == null)
			return count;
		for (File f : files) {
			if (f.isFile()) {
				count++;
			}
			if (f.isDirectory()) {
				count = count + countFiles(f);
			}
		}
		return count;
	}

	/**
	 * 根据传入的文件对象，返回不带后缀名的全名
	 * @param file 文件全路径
	 * @return 不带后缀名的全名
	 */
	public static String getFileNameWithoutExtension(File file) {
		// Null in gives null out.
		if (null == file) {
			return null;
		}
		String fileName = file.getName();
		// Only the last dot is treated as the extension separator, so "data.tar.gz" becomes
		// "data.tar".
		int index = fileName.lastIndexOf(".");
		// A name without a dot, or one ending in a dot such as "name.", is returned unchanged; a
		// leading-dot name such as ".cfg" has index 0 and yields an empty string.
		if (index == -1 || index == (fileName.length() - 1)) {
			return fileName;
		} else {
			return fileName.substring(0, index);
		}
	}

	/**
	 * 根据传入的文件全路径，返回不带后缀名的全名
	 * @param filePath 文件全路径
	 * @return 不带后缀名的全名
	 */
	public static String getFileNameWithoutExtension(String filePath) {
		// Null or empty paths give null instead of building a File.
		if (StringUtils.isNullOrEmpty(filePath)) {
			return null;
		}
		return getFileNameWithoutExtension(new File(filePath));
	}

	/**
	 * 删除文件夹或文件
	 * @param objFile 文件路径
	 * @return 是否删除成功 true为成功，false为失败
	 */
	public static boolean delete(File objFile) {
		boolean result = true;
		try {
			if (objFile.exists()) {
				// Children are deleted depth-first before the directory, since File.delete removes
				// only empty directories.
				if (objFile.isDirectory()) {
					File[] filearr = objFile.listFiles();
					for (int i = 0; i < filearr.length; i++) {
						result = FileUtils.delete(filearr[i]);
						// The loop stops at the first child that cannot be removed. The
						// directory's own delete is still attempted afterwards and its outcome
						// becomes the return value, which is false while anything remains inside.
						if (!result) {
							break;
						}
					}
				}
				result = objFile.delete();
			} else {
				// A path that does not exist counts as a failed deletion.
				result = false;
			}
		} catch (Exception e) {
			// Any runtime failure during the walk is logged and reported as false instead of
			// propagating.
			logger.error(e.getMessage(), e);
			result = false;
		}
		return result;
	}

	/**
	 * 删除文件夹或文件
	 * @param FilePath 全路径
	 * @return 是否删除成功 true为成功，false为失败
	 */
	public static boolean delete(String FilePath) {
		return FileUtils.delete(new File(FilePath));
	}

	/**
	 * 判断文件或者文件夹是否存在
	 * @param path 全路径
	 * @return true为存在，false为不存在
	 */
	public static boolean exists(String path) {
		// Null or empty paths are reported as absent without touching the file system.
		if (StringUtils.isNullOrEmptyString(path)) {
			return false;
		}
		File file = new File(path);
		return file.exists();
	}

	/**
	 * 写入内容到文件，不存在则创建
	 * @param filePath   文件全路径
	 * @param value 写入的数据
	 * @return 保存是否成功，true成功，false失败
	 */
	public static boolean writeToFile(String filePath, String value) {
		return writeToFile(new File(filePath), value);
	}

	/**
	 * 写入内容到文件，不存在则创建
	 * @param file   文件
	 * @param value 写入的数据
	 * @return 保存是否成功，true成功，false失败
	 */
	public static boolean writeToFile(File file, String value) {
		boolean result = false;
		try {
			if (!file.exists()) {
				// A failed mkdirs is only logged; the following createNewFile then fails or
				// throws, and the method returns false.
				if (file.getParentFile() != null && !file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
					logger.info("Failed to mkdirs: {}.", file.getParent());
				}
				try {
					// createNewFile returns false when the file already exists or could not be
					// made; in that case nothing is written.
					if (!file.createNewFile()) {
						logger.info("Failed to create file: {}.", file.getPath());
						return false;
					}
				} catch (IOException e) {
					logger.info("Failed to create file: {}.", file.getPath());
					return false;
				}
			}
			if (file.exists()) {
				// The stream opens in truncate mode, so earlier content is replaced; the text is
				// encoded as UTF-8 and flushed before both resources close.
				try (FileOutputStream output = new FileOutputStream(file);
						OutputStreamWriter streamWriter = new OutputStreamWriter(output, StandardCharsets.UTF_8)) {
					streamWriter.write(value);
					streamWriter.flush();
				}
				result = true;
			} else {
				result = true;
			}
		} catch (IOException e) {
			// An IOException from opening or writing leaves result false.
			logger.error(e.getMessage(), e);
		}
		return result;
	}

	/**
	 * 写入内容到文件，不存在则创建
	 * @param file       文件
	 * @param value      写入的数据
	 * @param encodeName 编码
	 * @return 保存是否成功， true 成功， false 失败
	 */
	public static boolean writeToFile(File file, String value, String encodeName) {
		// Follows the same flow as the UTF-8 overload, but the encoding comes from encodeName.
		boolean result = false;
		try {
			if (!file.exists()) {
				// The parent is used without a null check, so a file that does not yet exist must
				// be given with a parent directory component.
				File parent = file.getParentFile();
				if (!parent.exists() && !parent.mkdirs()) {
					logger.info("Failed to mkdirs: {}.", file.getParent());
				}
				try {
					if (!file.createNewFile()) {
						logger.info("Failed to create file: {}.", file.getPath());
						return false;
					}
				} catch (IOException e) {
					System.out.println("Failed to create file " + file.getPath() + ".");
					logger.error(e.getMessage(), e);
					return false;
				}
			}
			if (file.exists()) {
				try (FileOutputStream output = new FileOutputStream(file);
						OutputStreamWriter streamWriter = new OutputStreamWriter(output, Charset.forName(encodeName))) {
					streamWriter.write(value);
					streamWriter.flush();
				}
				result = true;
			} else {
				result = true;
			}
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}
		return result;
	}

	/**
	 * 获取 temp 目录
	 * @return temp 目录
	 */
	public static String getTempFolder() {
		// Appends the PathUtils separator when the temp directory property lacks it, so callers
		// can concatenate a child name directly.
		String tempFolder = System.getProperty("java.io.tmpdir");
		if (!tempFolder.endsWith(PathUtils.SYSTEM_SEPARATOR)) {
			tempFolder += PathUtils.SYSTEM_SEPARATOR;
		}
		return tempFolder;
	}

	/**
	 * 根据传入的文件夹名称，判断在当前操作系统下是否合法
	 * @param folderName 文件夹名称
	 * @return true-合法，false-非法
	 */
	public static boolean isLegalFolderName(String folderName) {
		// Names containing either slash style are rejected up front, since they would denote a
		// nested path rather than a single folder.
		if (folderName == null || folderName.indexOf('/') != -1 || folderName.indexOf('\\') != -1) {
			return false;
		}
		// Names made only of dots, such as "." or "..", are refused; an empty string also ends up
		// refused, because the loop never runs to clear the flag.
		boolean isDotString = true;
		for (char c : folderName.toCharArray()) {
			if (c != '.') {
				isDotString = false;
				break;
			}
		}
		if (isDotString) {
			return false;
		}

		String tempFolder = getTempFolder();
		File filePath = new File(tempFolder + folderName + PathUtils.SYSTEM_SEPARATOR);
		// An existing entry with that name in the temp folder proves the name is usable.
		if (filePath.exists()) {
			return true;
		}

		// 创建文件夹，判断文件夹名称是否合法
		if (filePath.mkdirs()) {
			// The probe directory is removed again; a failed removal is only logged and the name
			// still counts as legal.
			if (!filePath.delete()) {
				logger.info("delete temp file failed: {}.", tempFolder + folderName + PathUtils.SYSTEM_SEPARATOR);
			}
			return true;
		}
		// Any mkdirs failure, whatever its cause, is reported as an illegal name.
		return false;
	}

	/**
	 * 获取 iDesktopCross 数据目录
	 * @return 系统目录
	 */
	public static String getAppDataPath() {
		// Appends "AppVendor" and "iDesktopCross" to the base path, each followed by
		// File.separator; a null or empty base gives null.
		String appDataPath = getBaseAppDataPath();
		if (StringUtils.isNullOrEmpty(appDataPath)) {
			return null;
		}
		return appDataPath + "AppVendor" + File.separator + "iDesktopCross" + File.separator;
	}

	/**
	 * 获取 iDesktop 的数据目录
	 * @return iDesktop 本地工程所在目录
	 */
	public static String getIDesktopAppDataPath() {
		// Same as getAppDataPath, but ends with the "iDesktop" folder and uses the PathUtils
		// separator.
		String appDataPath = getBaseAppDataPath();
		if (StringUtils.isNullOrEmpty(appDataPath)) {
			return null;
		}
		return appDataPath + "AppVendor" + PathUtils.SYSTEM_SEPARATOR + "iDesktop" + PathUtils.SYSTEM_SEPARATOR;
	}

	/**
	 * 获取基本的数据目录
	 * @return 基本的数据目录
	 */
	public static String getBaseAppDataPath() {
		// The upper-cased OS name is matched by substring. "WIN" selects the APPDATA environment
		// variable, "MAC" selects Library/Application Support in the user's home, and "NUX" (as in
		// LINUX) selects the fixed /var/tmp/ folder.
		String osName = System.getProperty("os.name").toUpperCase();
		String appDataPath = null;
		if (osName.contains("WIN")) {
			appDataPath = System.getenv("APPDATA");
		} else if (osName.contains("MAC")) {
			appDataPath = System.getProperty("user.home") + "/Library/Application Support";
		} else if (osName.contains("NUX")) {
			appDataPath = "/var/tmp/";
		}
		if (appDataPath == null) {
			// Unmatched systems, or Windows without APPDATA, fall back to the working directory.
			appDataPath = System.getProperty("user.dir");
		}
		// A trailing separator is guaranteed so callers can append folder names; "/var/tmp/"
		// already ends with one and stays unchanged on Unix-like systems.
		if (appDataPath != null && !appDataPath.endsWith(File.separator)) {
			appDataPath += File.separator;
		}
		return appDataPath;
	}

	/**
	 * 复制文件
	 * @param srcFileName  源文件的全路径名 如：c:\\temp\01.txt
	 * @param destFileName 目标文件名称，，如：c:\\temp01.txt
	 * @param cover        如果目标文件存在，是否覆盖
	 * @return 复制是否成功，true 成功，false 失败
	 */
	public static boolean copyFile(String srcFileName, String destFileName, boolean cover) {
		// Only an existing regular file can be copied; directories and missing paths give false.
		File srcFile = new File(srcFileName);
		// 判断源文件是否存在
		if (!srcFile.exists() || !srcFile.isFile()) {
			return false;
		}
		// 判断目标文件存在
		File destFile = new File(destFileName);
		if (destFile.exists()) {
			// 如果目标文件存在且允许覆盖，删除目标文件
			if (!cover) {
				// With cover false, an existing target aborts the copy and is left untouched.
				return false;
			}
			// A failed delete is only logged; opening the output stream below truncates the target
			// anyway.
			if (!destFile.delete()) {
				logger.info("delete temp file failed: {}.", destFileName);
			}
		} else {
			// A missing parent folder is created, and failure to create it aborts with false.
			if (destFile.getParentFile() != null && !destFile.getParentFile().exists() && !destFile.getParentFile().mkdirs()) {
				return false;
			}
		}
		// The whole source is handed to FileChannel.transferTo starting at offset 0. Any
		// IOException, including one from opening either stream, is logged and returns false.
		try (FileInputStream fis = new FileInputStream(srcFile);
				FileOutputStream fos = new FileOutputStream(destFile);
				FileChannel source = fis.getChannel();
				FileChannel target = fos.getChannel()) {
			// 使用 FileChannel 复制文件内容
			source.transferTo(0, source.size(), target);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			return false;
		}
		return true;
	}

	/**
	 * 复制文件夹
	 * @param srcDirName  源文件夹名称
	 * @param destDirName 目标文件名称，
	 * @param cover       如果目标文件存在，是否覆盖
	 * @return 复制是否成功，true 成功，false 失败
	 */
	public static boolean copyDirectory(String srcDirName, String destDirName, boolean cover) {
		// 判断源目录是否存在
		boolean isCopySuccess = true;
		File srcDir = new File(srcDirName);
		// A missing source, or one that is not a directory, gives false.
		if (!srcDir.exists()) {
			return false;
		} else if (!srcDir.isDirectory()) {
			return false;
		}
		// 如果目标文件夹名不以文件分隔符结尾，自动添加文件分隔符
		if (!destDirName.endsWith(PathUtils.SYSTEM_SEPARATOR)) {
			// The separator is appended so that child names can be concatenated onto destDirName
			// below.
			destDirName = destDirName + PathUtils.SYSTEM_SEPARATOR;
		}
		File destDir = new File(destDirName);
		// 如果目标文件夹存在
		if (destDir.exists()) {
			// With cover true, an existing target is deleted first. File.delete only succeeds on
			// an empty directory, so a populated target is kept and copied into, and each file in
			// it is then overwritten by copyFile.
			if (cover) {
				// 如果允许覆盖则删除已存在的目标目录
				if (!destDir.delete()) {
					logger.info("delete temp directory failed: {}.", destDirName);
				}
			} else {
				// 不允许覆盖则直接退出
				return false;
			}
		} else {
			// A missing target is created together with its parents; failure aborts.
			if (!destDir.mkdirs()) {
				return false;
			}
		}
		File[] files = srcDir.listFiles();
		// 复制文件夹下的所有文件
		for (int i = 0; i < files.length; i++) {
			// 复制子文件
			if (files[i].isFile()) {
				// Each child file is copied with the same cover flag; the first failure stops the
				// walk and returns false, leaving already copied entries in place.
				isCopySuccess = FileUtils.copyFile(files[i].getAbsolutePath(), destDirName + files[i].getName(), cover);
				if (!isCopySuccess) {
					return isCopySuccess;
				}
			} else if (files[i].isDirectory()) {
				// 复制子目录
				isCopySuccess = FileUtils.copyDirectory(files[i].getAbsolutePath(), destDirName + files[i].getName(), cover);
				// Subdirectories recurse with destDirName plus the child name, mirroring the tree;
				// a failed subtree ends the walk the same way.
				if (!isCopySuccess) {
					return isCopySuccess;
				}
			}
		}
		return isCopySuccess;
	}

	/**
	 * 根据文件路径获取文件类型，例如.txt
	 * @param filePath 文件全路径
	 * @return 文件类型，例如.txt
	 */
	public static String getFileType(String filePath) {
		// Adds the leading dot to a non-empty extension, so "a/b.txt" gives ".txt"; a path without
		// an extension returns the empty result unchanged.
		String fileType = getFileTypeWithoutPoint(filePath);
		if (!StringUtils.isNullOrEmptyString(fileType)) {
			fileType = "." + fileType;
		}
		return fileType;
	}

	/**
	 * 根据文件路径获取不带点的文件类型
	 * @param filePath 文件全路径
	 * @return 不带点的文件类型
	 */
	public static String getFileTypeWithoutPoint(String filePath) {
		String fileType;
		// A dot only counts when it comes after the last separator of either style, so
		// "c:/a.b/file" has no extension while "dir/x.tar.gz" yields "gz"; filePath must not be
		// null.
		if (filePath.lastIndexOf(".") > Math.max(filePath.lastIndexOf('/'), filePath.lastIndexOf('\\'))) {
			fileType = filePath.substring(filePath.lastIndexOf(".") + 1);
		} else {
			// 没有找到"."，说明该路径不带后缀
			fileType = "";
		}
		return fileType;
	}

	/**
	 * 通过文件路径获取文件别名。
	 * <p>
	 * 文件别名是不带后缀名和文件夹的文件名。
	 * </p>
	 * @param filePath 文件路径
	 * @return 别名
	 */
	public static String getFileAlias(String filePath) {
		String name = null;
		// The alias is computed only for an existing regular file; anything else gives null.
		if (FileUtils.isFilePath(filePath)) {
			name = filePath.substring(filePath.lastIndexOf(PathUtils.SYSTEM_SEPARATOR) + 1);
		}
		String alias = null;
		// A name without a dot gives null, and only the text from the last dot on is dropped, so
		// "data.udb" gives "data".
		if (name != null && name.contains(".")) {
			alias = name.substring(0, name.lastIndexOf("."));
		}
		return alias;
	}

	/**
	 * 获取可用的文件路径，以免文件路径重名。
	 * <p>
	 * 该方法返回一个可用的文件路径，如果传入的文件路径是可用的，则返回即可， 否则会在传入的文件路径相同父文件夹、相同文件名基础上重新构造一个文件路径。
	 * 例如，传入的文件路径是 d:/temp/out/data.udb ，
	 * 	如果 d:/temp/out/data.udb 不存在，则直接返回该文件路径；
	 * 	否则，返回 d:/temp/out/data_1.udb ，或者 d:/temp/out/data_2.udb 等 该父文件夹下可用的文件路径。
	 * </p>
	 * @param outputPath 用于导出的文件路径
	 * @return 获取可用的文件路径，以免文件路径重名。
	 */
	public static String getAvaliableFileName(String outputPath) {
		String outFilePath = outputPath;
		int index = 1;
		File outputFile = new File(outFilePath);
		String outputName = getFileNameWithoutExtension(outputFile);
		String outputType = getFileType(outFilePath);
		String parentPath = outputFile.getParent();
		// Starting from suffix 1, the candidate is rebuilt beside the original until no file
		// exists. If data.udb and data_1.udb both exist, the loop tries data_1.udb, then
		// data_2.udb, and returns data_2.udb. Base name and extension are taken once from the
		// original path, so suffixes never stack as data_1_2.
		while (outputFile.exists()) {
			String name = outputName + "_" + index;
			outFilePath = new File(parentPath, name + outputType).getPath();
			outputFile = new File(outFilePath);
			index++;
		}
		return outputFile.getPath();
	}

	/**
	 * 获取文件名
	 * @param filePath 文件路径
	 * @return 带后缀名的文件名
	 */
	public static String getFileName(String filePath) {
		// Only the last name component is returned; no existence check is made.
		File file = new File(filePath);
		return file.getName();
	}

	/**
	 * 判断传入的路径是否为文件路径
	 * @param filePath 文件路径
	 * @return 是否为文件路径，true 表示是文件路径，false 表示不是文件路径
	 */
	public static boolean isFilePath(String filePath) {
		// True only when the path exists and is not a directory; any exception while checking
		// gives false.
		boolean isFilePath = true;
		try {
			File file = new File(filePath);
			if (!file.exists()) {
				isFilePath = false;
			}
			if (file.isDirectory()) {
				isFilePath = false;
			}
		} catch (Exception e) {
			isFilePath = false;
		}
		return isFilePath;
	}

	public static boolean isDir(String dirPath) {
		// True only when the path exists and is a directory.
		boolean isDir = true;
		try {
			File file = new File(dirPath);
			if (!file.exists()) {
				isDir = false;
			}

			if (!file.isDirectory()) {
				isDir = false;
			}
		} catch (Exception e) {
			isDir = false;
		}

		return isDir;
	}


    /**
     * Nine characters that isContainUnLegitFileNameChars rejects in file names.
     */
    private static final char[] illegalFileNameChars = new char[] { '<', '>', '!', ':', '\\', '/', '*', '?', '|' };

    /**
     * Returns true as soon as any character from illegalFileNameChars occurs, as in "a:b" or
     * "x?.txt"; fileName must not be null.
     */
    public static boolean isContainUnLegitFileNameChars(String fileName) {
        // 名称中包含任一非法字符即返回 true
        for (char c : illegalFileNameChars) {
            if (fileName.contains(String.valueOf(c))) {
                return true;
            }
        }
        return false;
    }

	/**
	 * 判断目录中是否存在匹配的内容。
	 * @param dirPath 目录
	 * @param otherPattern 匹配模式，为空时匹配所有内容
	 * @return 目录中存在匹配内容时返回 true，否则返回 false
	 */
	public static boolean isDirEmpty(String dirPath, String otherPattern) {
		// Returns true only when the directory holds at least one matching entry; a missing path,
		// a non-directory, no match or an error all give false.
		if (StringUtils.isNullOrEmpty(dirPath) || !exists(dirPath) || !new File(dirPath).isDirectory()) {
			return false;
		}
		DirectoryStream<Path> directoryStream = null;
		try {
			Path directory = Paths.get(dirPath);
			if (StringUtils.isNullOrEmpty(otherPattern)) {
				directoryStream = Files.newDirectoryStream(directory);
			} else {
				// The pattern uses the glob syntax accepted by Files.newDirectoryStream, such as
				// "*.shp", and is matched against entry names.
				directoryStream = Files.newDirectoryStream(directory, otherPattern);
			}
			// Only the first entry is requested, so a large directory is not listed in full.
			if (directoryStream.iterator().hasNext()) {
				return true;
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		} finally {
			// The stream is closed in finally, so it is released both on the early return and on
			// the error path.
			if (directoryStream != null) {
				try {
					directoryStream.close();
				} catch (IOException e) {
					logger.error(e.getMessage(), e);
				}
			}
		}
		return false;
	}

	/**
	 * 判断目录中是否存在内容。
	 * @param dirPath 目录
	 * @return 目录中存在内容时返回 true，否则返回 false
	 */
	public static boolean isDirEmpty(String dirPath) {
		// Passing null selects the unfiltered stream, so any entry at all makes the result true.
		return isDirEmpty(dirPath, null);
	}

	/**
	 * 创建文件
	 * @param file 文件
	 * @return 是否成功创建文件
	 */
	public static boolean createFile(File file) {
		// An existing path, even a directory, counts as success.
		if (file.exists()) {
			return true;
		}

		try {
			File parent = file.getParentFile();
			// A path with no parent component skips mkdirs and is created relative to the working
			// directory.
			if (parent != null) {
				if (!parent.exists() && !parent.mkdirs()) {
					return false;
				}
			}
			// Checking exists again lets a file created since the first check still count as
			// success.
			return file.exists() || file.createNewFile();
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			return false;
		}
	}

	/**
	 * 构造文件过滤器
	 * @param displayNameFilter 过滤器显示的文本信息
	 * @param suffixes 过滤后缀名
	 * @return 文件过滤器
	 */
	public static String buildFileFilter(final String displayNameFilter, final String... suffixes) {
		StringBuilder builder = new StringBuilder();
		// Produces "display|suffix+suffix", so ("Images", "*.jpg", "*.png") gives
		// "Images|*.jpg+*.png"; with no suffixes only "Images|" remains.
		builder.append(displayNameFilter).append('|');
		for (int i = 0; i < suffixes.length; i++) {
			//使用*.jpg+*.bmp+*.png作为过滤框参数。
			builder.append(suffixes[i]);
			if (i != suffixes.length - 1) {
				builder.append("+");
			}
		}
		return builder.toString();
	}

	/**
	 * 构造文件过滤器
	 * @param filters 过滤器显示的文本信息
	 * @return 文件过滤器
	 */
	public static String buildFileFilters(final String... filters) {
		StringBuilder builder = new StringBuilder();
		for (String filter : filters) {
			// Null and empty entries are skipped and the rest are joined with '#', so ("A|*.a",
			// null, "B|*.b") gives "A|*.a#B|*.b".
			if (filter != null && filter.length() > 0) {
				builder.append(filter).append("#");
			}
		}
		if (builder.length() > 0) {
			// Drops the trailing '#' left after the last appended filter; when nothing was
			// appended the result is "".
			builder.deleteCharAt(builder.length() - 1);
		}
		return builder.toString();
	}


	/**
	 * 重新调整图片大小，保存为 png 格式
	 * @param pathPic    路径
	 * @param newWidth   新的宽度
	 * @param newHeight  新的高度
	 * @throws IOException IO流异常
	 */
	public static void resizeImage(String pathPic, int newWidth, int newHeight) throws IOException{
		try (BufferedInputStream input = new BufferedInputStream(new FileInputStream(pathPic))) {
			// The whole image is decoded into memory before the output stream below truncates the
			// same file.
			BufferedImage original = ImageIO.read(input);
			Image result = original.getScaledInstance(newWidth, newHeight, Image.SCALE_SMOOTH);
			// The scaled image is drawn onto an RGB canvas without an alpha channel, then written
			// back to pathPic as PNG whatever the original format was.
			BufferedImage image = new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_INT_RGB);
			image.getGraphics().drawImage(result,0,0,newWidth,newHeight, null);
			try (BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(pathPic))) {
				ImageIO.write(image,"PNG",output);
			}
		}
	}

	//判断是否是竖图
	public static boolean judgeImageDirection(String pathPic){
		// True only for portrait images, with width strictly less than height; square images,
		// undecodable files (ImageIO.read gives null) and IO errors all give false.
		boolean drect = false;
		try (BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(pathPic))) {
			Image original = ImageIO.read(inputStream);
			if(original != null && original.getWidth(null)<original.getHeight(null)){
				drect = true;
			}
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}
		return drect;
	}

	//逐行输出数据到文件中
	public static void outPutToFile(ArrayList<String> messages,String path) throws IOException {
		File writeFile = new File(path);
		// A failed createNewFile is only logged; opening the stream afterwards either creates the
		// file or throws IOException to the caller.
		if (!writeFile.exists() && !writeFile.createNewFile()) {
			logger.info("create file failed: {}.", path);
		}
		try (FileOutputStream outputStream = new FileOutputStream(writeFile);
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream, StandardCharsets.UTF_8);
			BufferedWriter writer = new BufferedWriter(outputStreamWriter)) {
			// Each message is followed by CRLF, including the last, so two messages produce
			// "a\r\nb\r\n". An empty list yields an empty file, and existing content is replaced.
			for (String message : messages) {
				writer.write(message);
				writer.write("\r\n");//换行
			}
		}
	}

	/**
	 * 读取文件中的内容
	 * @param file 路径文件
	 * @return 文件的内容
	 */
	public static String read(File file) {
		// A missing file gives null here, whereas the String overload gives an empty string for a
		// missing path.
		if (!file.exists()) {
			return null;
		}
		return read(file.getAbsolutePath());
	}

	/**
	 * 读取文件中的内容
	 * <p>
	 * 默认使用 UTF-8 读取内容
	 * </p>
	 * @param filePath 路径文件
	 * @return 文件的内容
	 */
	public static String read(String filePath) {
		// Null, empty or missing paths give "" without opening a stream.
		if (StringUtils.isNullOrEmptyString(filePath) || !exists(filePath)) {
			return "";
		}
		return readFileContent(filePath, StandardCharsets.UTF_8);
	}

	/**
	 * 读取文件中的内容
	 * @param filePath  路径文件
	 * @param charset   编码
	 * @return 文件的内容
	 */
	private static String readFileContent(String filePath,  Charset charset) {
		String content = "";
		BufferedReader br = null;
		try {
			StringBuilder sb = new StringBuilder();
			br = new BufferedReader(new InputStreamReader(new FileInputStream(filePath), charset));
			String line = "";
			// readLine strips CR, LF or CRLF endings and every line is re-terminated with "\n", so
			// "a\r\nb" reads back as "a\nb\n".
			while ((line = br.readLine()) != null) {
				sb.append(line).append("\n");
			}
			// content is only set after the loop completes, so any read failure returns "" rather
			// than partial text.
			content = sb.toString();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					logger.error(e.getMessage(), e);
				}
			}
		}
		return content;
	}

	/**
	 * Collects, depth-first, every directory under dir that directly holds at least one
	 * non-directory entry, adding subfolders before their parent. For root/g.txt and root/a/f.txt
	 * the list becomes [root/a, root].
	 */
	public static void addDirectoryPath(String dir, ArrayList pathStrings) {
		int containsFile = 0;
		File temp = new File(dir);
		if (!temp.exists()) {
			return;
		}
		File[] files = temp.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isDirectory()) {
				addDirectoryPath(files[i].getPath(), pathStrings);
			} else {
				containsFile = 1;
			}
		}
		// The isDirectory check keeps a plain file passed as dir out of the list.
		if (containsFile == 1 && temp.isDirectory()) {
			pathStrings.add(dir);
		}
	}

	/**
	 * Collects the starting directory and every nested directory in pre-order, parent before
	 * children, and no files; root with subfolders a and a/b gives [root, root/a, root/a/b].
	 */
	public static void addDirectoryFile(String dir, ArrayList<File> list) {
		File temp = new File(dir);
		if (!temp.exists()) {
			return ;
		}
		if (temp.isDirectory()) {
			list.add(temp);
		}
		File[] files = temp.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isDirectory()) {
				addDirectoryFile(files[i].getPath(), list);
			}
		}
	}

	/**
	 * Import extensions used when running on Windows, stored without a leading dot like the result
	 * of getFileTypeWithoutPoint; every entry of nonWindowsImportTypes also appears here.
	 */
	private static final String[] windowsImportTypes = {"dxf", "dwg", "dgn", "shp", "grd", "txt", "e00",
			"dem", "dbf", "asc", "tab", "mif", "wor","wat", "wan", "wal", "wap",
			"csv", "xls", "xlsx", "sit", "img", "tif", "tiff", "bmp", "png", "gif", "jpg",
			"jpeg", "jp2", "jpk", "sid", "ecw", "osgb", "3ds", "x", "dxf", "osg", "obj",
			"ifc", "fbx", "dae", "stl", "off", "sgm", "skp", "kml", "kmz", "dem", "bil",
			"raw", "bsq", "bip", "b", "bin","vrt","grib2",
			"txt", "tinz", "sct", "vct", "json", "gpx", "osm", "xml"};

	/**
	 * Smaller list used on other systems, which leaves out formats such as dwg, dgn, skp and fbx.
	 */
	private final static String[] nonWindowsImportTypes = {"shp", "grd", "txt", "e00","dem", "dbf","asc", "tab", "mif", "wor",
			"csv", "xls", "xlsx", "sit", "img", "tif", "tiff", "bmp", "png", "gif", "jpg",
			"jpeg", "jp2", "jpk", "ecw","3ds", "obj", "ifc", "dae", "stl", "off", "sgm", "kml", "kmz",
			"dem", "bil","raw", "bsq", "bip", "b", "bin","tinz", "sct", "vct", "json", "gpx"};

	/**
	 * The table is chosen on each call from SystemUtils.isWindows(), so "dwg", for example, is
	 * found on Windows but not elsewhere.
	 */
	public static boolean isSupportImportType(String fileExt) {
		return ArrayUtils.isArrayContains(SystemUtils.isWindows() ? windowsImportTypes : nonWindowsImportTypes, fileExt);
	}
}
