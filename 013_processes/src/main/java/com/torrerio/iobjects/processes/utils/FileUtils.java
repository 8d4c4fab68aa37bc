/*
 * Static helpers for local files and path strings: existence checks, splitting names and
 * extensions, building unused paths, recursive delete and copy, creating files and folders, temp
 * files, and reading and writing UTF-8 text. A directory copy walks the source with
 * Files.walkFileTree and hands each file to copyFile, which creates missing parent folders and
 * copies through FileChannel.transferTo. createTempFile builds a name under
 * PathUtils.getTempFolder, makes it unused through getAvailableFilePath, and creates it with
 * createFile, retrying when that fails. The class keeps no mutable state; a directory copy passes
 * its result out through a one-element array captured by the visitor.
 */
package com.torrerio.iobjects.processes.utils;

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
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;

public class FileUtils {

	/**
	 * Platform separator: '\' on Windows and '/' elsewhere.
	 */
	public static final String SYSTEM_SEPARATOR = File.separator;

	public static final String CUSTOM_SEPARATOR = "/";

	/**
	 * 判断文件是否存在
	 * @param filePath 文件路径
	 */
	public static boolean exists(String filePath) {
		// Checked before building a File, since new File(null) would throw NullPointerException.
		if (StringUtils.isNullOrEmpty(filePath)) {
			return false;
		}
		File file = new File(filePath);
		return file.exists();
	}

	/**
	 * 输出list对象到指定路径，0.txt,其中传入路径需要为合法路径
	 * @param outList 需要存储到文件中的对象
	 * @param outTXTPath 需要输出的文件
	 */
	public static void outPutToFile(ArrayList<String> outList, String outTXTPath) throws IOException {
		File txtFile = new File(outTXTPath);
		// The result of createNewFile is ignored; the FileOutputStream below creates or truncates
		// the file either way.
		if (!txtFile.exists()) {
			txtFile.createNewFile();
		}
		try {
            //使用FileOutputStream输出txt不会出现乱码
			try (
					FileOutputStream fileOutputStream = new FileOutputStream(txtFile);
					OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, StandardCharsets.UTF_8);
					BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter);

			) {
				// Every entry, the last one included, is followed by CRLF whatever the platform,
				// so an empty list yields an empty file.
				for (String str : outList) {
					bufferedWriter.write(str);
					bufferedWriter.write("\r\n");
				}
			}
		} catch (Exception e) {
			// Write errors are printed and swallowed, so only createNewFile can make this method
			// throw IOException.
			e.printStackTrace();
		}
	}

	/**
	 * 获取文件上级文件夹路径，例如    D:/data/file1,返回    D:/data
	 * @param filePath 文件路径
	 * @return 上级文件夹路径
	 */
    public static String getParentFilePath(String filePath) {
        if (StringUtils.isNullOrEmpty(filePath)) {
            return null;
        }
        File file = new File(filePath);
        // A bare name such as "a.txt" has no parent in its File object and gives "", while a null
        // or empty input gives null.
        if (null == file.getParentFile()) {
            return "";
        }
        // The absolute form resolves a relative parent against user.dir, so "data/f" gives
        // user.dir followed by "/data".
        return file.getParentFile().getAbsolutePath();
    }

	/**
	 * 获取父目录路径，结尾不包含分隔符，没有父目录时返回null
	 */
	public static String getParentDirectory(String filename) {
		File file = new File(filename);
		String parentPath = file.getParent();
		if (parentPath == null) {
			return null;
		}
		// new File collapses a leading "//": on Windows the parent then starts with "\\",
		// elsewhere with a single "/". Both branches restore the "//" prefix, and the Windows
		// branch also turns backslashes into '/', so "//host/share/a.txt" gives "//host/share".
		if (filename.startsWith("//") && parentPath.startsWith("\\\\")) {
			parentPath = ("//" + parentPath.substring(2)).replace('\\', '/');
		} else if (filename.startsWith("//") && parentPath.startsWith("/")) {
			parentPath = ("//" + parentPath.substring(1));
		}
		return parentPath;
	}

	/**
	 * 获取绝对路径，结尾不包含符号"/"
	 */
	public static String getAbsolutePath(String filePath) {
		if (StringUtils.isNullOrEmpty(filePath)) {
			return null;
		}

		String filePathTemp = new File(filePath).getAbsolutePath();

		if (StringUtils.isNullOrEmpty(filePathTemp)) {
			return null;
		}
		// The same "//" prefix restoration as in getParentDirectory, applied to the absolute path.
		if (filePath.startsWith("//") && filePathTemp.startsWith("\\\\")) {
			filePathTemp = ("//" + filePathTemp.substring(2)).replace('\\', '/');
		} else if (filePath.startsWith("//") && filePathTemp.startsWith("/")) {
			filePathTemp = ("//" + filePathTemp.substring(1));
		}

		return filePathTemp;
	}

    /**
     * <p>根据传入路径返回一个目录下的路径，这个路径是根据传入路径生成，如果存在，则在结尾加入一个健壮的数字</p>
     * 例如:其中C:/tempsk/222.udb已存在：<br>
     *
     * 输入：路径C:/tempsk/222.udb 返回：路径C:/tempsk/222_1.udb。
     *
     */
    public static String getAvailableFilePath(String filePath) {
        File file = new File(filePath);
        String fileName = getFileNameWithoutExtension(file);
        String fileType = getFileType(filePath);
        String parentPath = file.getParent();
        int i = 1;
        // Tries name_1, name_2 and so on in the same folder until one does not exist. With "a.udb"
        // and "a_1.udb" present, "a.udb" yields "a_2.udb". The counter always goes on the original
        // base name, and a path that does not exist comes back unchanged.
        while (file.exists()) {
            String currentFileName = fileName + "_" + i;
            // With a null parent, new File(null, child) keeps the candidate relative, as the input
            // was.
            filePath = new File(parentPath, currentFileName + fileType).getPath();
            file = new File(filePath);
            i++;
        }
        return file.getPath();
    }

    /**
	 * 获取文件名称,包括扩展名<br>
	 * 例如:D:/testdata/job.udb 获取为"job.udb"。
	 */
	public static String getFileName(String filePath) {
		File fileName = new File(filePath);
		return fileName.getName();
	}

	/**
	 * 例如:D:/testdata/job.udb,
	 * 获取为"job"。
	 */
	public static String getFileNameWithoutExtension(File file) {
		if (file == null) {
			return null;
		}
		String fullFileName = file.getName();
		int lastIndexOf = fullFileName.lastIndexOf(".");
		// A name without a dot, or one ending in a dot, is returned whole; "job.udb" gives "job"
		// and "a.b.c" gives "a.b".
		if (lastIndexOf == -1 || lastIndexOf == fullFileName.length() - 1) {
			return fullFileName;
		}
		return fullFileName.substring(0, lastIndexOf);
	}

	public static String getFileNameWithoutExtension(String filePathName) {
		if (StringUtils.isNullOrEmpty(filePathName)) {
			return null;
		}
		return getFileNameWithoutExtension(new File(filePathName));
	}

	/**
	 * 获取文件类型 D:/testdata/job.udb 获取为".udb"
	 */
	public static String getFileType(String filePath) {
		// An empty type gets no "." added, which covers both a name without a dot and a name
		// ending in one, such as "a.".
		String type = getFileTypeWithoutPoint(filePath);
		if (!StringUtils.isNullOrEmpty(type)) {
			type = "." + type;
		}
		return type;
	}

	/**
	 * 获取文件类型 D:/testdata/job.udb 获取为"udb"
	 */
     public static String getFileTypeWithoutPoint(String filePath) {
        String fullFileName = new File(filePath).getName();
        String fileType = "";
        // Only the last path component is inspected, so the dot in a folder name such as
        // "d.x/file" gives "".
        if (fullFileName.contains(".")) {
            fileType = fullFileName.substring(fullFileName.lastIndexOf(".") + 1);
        }
        return fileType;
    }

	/**
	 * 删除文件，可以删除多层文件夹
	 * @param file 需要删除的文件或文件夹
	 */
	public static boolean delete(File file) {
		boolean result = true;
		try {
			if (file.exists()) {
				if (file.isDirectory()) {
					// Children are removed depth-first before the folder, since File.delete fails
					// on a non-empty directory; the loop stops at the first failure and leaves the
					// remaining entries in place.
					File[] files = file.listFiles();
					for (int i = 0; i < files.length; i++) {
						result = delete(files[i]);
						if (!result) {
							break;
						}
					}
				}
				result = file.delete();
			} else {
				// A path that does not exist counts as failure.
				result = false;
			}
		} catch (Exception e) {
			// An exception is printed, and the method returns the last recorded result.
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 根据文件路径删除文件
	 * @param filePath 文件路径
	 */
	public static boolean delete(String filePath) {
		return delete(new File(filePath));
	}

	/**
	 * 判断给定路径是否为目录路径
	 */
     public static boolean isDir(String filePath) {
        // Any exception, such as one from a null path, yields false.
        try {
            if (!new File(filePath).exists()) {
                return false;
            }
            if (new File(filePath).isDirectory()) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

	/**
	 * 获取文件扩展名
	 */
	public static String getFileNameExtension(String fileNameOrPath) {
		if (StringUtils.isNullOrEmpty(fileNameOrPath)) {
			return null;
		}
		return getFileNameExtension(new File(fileNameOrPath));
	}

	/**
	 * 获取文件扩展名
	 */
	public static String getFileNameExtension(File file) {
		if (file == null) {
			return null;
		}
		// A directory is given no extension, so it returns null.
		if (file.isDirectory()) {
			return null;
		}
		String fullFileName = file.getName();
		int lastIndexOf = fullFileName.lastIndexOf(".");
		// When there is no usable dot, the whole name is returned, and callers compare the result
		// with the name to spot that case, as renameFile does.
		if (lastIndexOf == -1 || lastIndexOf == fullFileName.length() - 1) {
			return fullFileName;
		}
		return fullFileName.substring(lastIndexOf + 1);
	}

	/**
	 * 文件重命名
	 * @param file 需要重新命名的文件
	 * @param newName 新的文件名
	 * @return 重命名后的文件路径
	 */
	public static String renameFile(final File file, String newName) {
		String oldName = file.getPath();
		// The parent prefix is found by cutting the path at the last occurrence of the name, which
		// keeps its trailing separator; "d/x/a.txt" gives "d/x/".
		String parentFilePath = oldName.substring(0, oldName.lastIndexOf(file.getName()));
		File newFile;
        String fileNameExtension = FileUtils.getFileNameExtension(file.getPath());
        // A null result (a directory) or the whole name (no extension) means newName is used as
        // given; otherwise the old extension is kept, so renaming "a.txt" to "b" gives "b.txt".
        if (fileNameExtension == null || fileNameExtension.equals(file.getName())) {
            newFile = new File(parentFilePath + newName);
        } else {
            newFile = new File(parentFilePath + newName + "." + fileNameExtension);
        }
		// renameTo reports failure by returning false, which the method maps to null.
		boolean result = file.renameTo(newFile);
		if (result) {
			return newFile.getPath();
		} else {
			return null;
		}
	}

	/**
	 * 文件夹拷贝，（目录下的所有文件拷贝到目标目录）
	 * @param srcDirName 源文件夹路径
	 * @param destDirName 目标文件夹路径
	 * @param overlay 是否覆盖
	 * @return 如果拷贝成功，返回true，否则返回false。
	 */
	public static boolean copyDirectory(String srcDirName, String destDirName, final boolean overlay) {
		File dirObject = new File(srcDirName);
		// 判断源目录是否存在
		if (!dirObject.exists()) {
			return false;
		}
		// 判断源目录是否是目录
		if (!dirObject.isDirectory()) {
			return false;
		}

		destDirName = PathUtils.addEndSeparator(destDirName);//考虑到destDirName可能不规范，所以结尾添加一个路径分隔符。
		// 判断目标目录是否存在
		final File destDir = new File(destDirName);
		if (destDir.exists()) {
			//判断是否覆盖,覆盖则直接删除该文件夹。
			if (overlay) {
				new File(destDirName).delete();
			} else {
				return false;//目标目录存在并且不覆盖则返回false。
			}
		} else {
			if (!destDir.mkdirs()) {
				return false;//目标目录不存在则新建，如果新建失败那么返回false。
			}
		}


        // The anonymous visitor cannot assign to a local variable, so the outcome lives in a
        // one-element array; it starts as true, so a source tree holding no files counts as
        // success.
        final boolean[] copyFlag = {true};
        try {
            Files.walkFileTree(Paths.get(srcDirName), new SimpleFileVisitor<Path>() {
                @Override
                public FileVisitResult visitFile(Path file, BasicFileAttributes attributes) {
                    if (file != null) {
                        String currentFile = file.toAbsolutePath().toString();
                        // The path relative to the source root is appended to the destination;
                        // with source "/data/in", "/data/in/a/b.txt" yields "/a/b.txt".
                        String tempDestFile = SYSTEM_SEPARATOR + Paths.get(srcDirName).relativize(file).toString();
                        if (!StringUtils.isNullOrEmpty(tempDestFile)) {
                            tempDestFile = destDir.getAbsolutePath() + tempDestFile;
                            // Each file goes to the same relative place under the destination, and
                            // copyFile creates the subfolders it needs, so folders that contain no
                            // files are not reproduced.
                            copyFlag[0] = copyFile(currentFile, tempDestFile, overlay);
                        }
                    }
                    //出现拷贝文件失败的情况，直接终止。
                    if (!copyFlag[0]) {
                        return FileVisitResult.TERMINATE;
                    }
                    return FileVisitResult.CONTINUE;
                }
            });
        } catch (Exception exception) {
            // An I/O error raised during the walk counts as failure.
            copyFlag[0] = false;
        }
        return copyFlag[0];

	}

	/**
	 * 文件拷贝，（源文件拷贝到目标文件）
	 * @param srcFileName 原文件
	 * @param destFileName 目标文件
	 * @param overlay 是否覆盖
	 * @return 是否，true,false
	 */
	public static boolean copyFile(String srcFileName, String destFileName, boolean overlay) {
		File srcFile = new File(srcFileName);
		// 判断源文件是否存在
		if (!srcFile.exists()) {
			return false;
		}

		File destFile = new File(destFileName);

		// 判断目标文件是否存在
		if (destFile.exists()) {
			// 如果目标文件存在并允许覆盖
			if (overlay) {
				// 删除已经存在的目标文件
				new File(destFileName).delete();
			} else {
				return false;
			}
		} else {
			// 如果目标文件所在目录不存在，则创建目录
			if (destFile.getParentFile() != null && !destFile.getParentFile().exists()) {
				// 目标文件所在目录不存在
				if (!destFile.getParentFile().mkdirs()) {
					// 复制文件失败：创建目标文件所在目录失败
					return false;
				}
			}
		}

		// 源文件和目标文件相等
		if (srcFile.equals(destFile)) {
			return false;//相等则无法拷贝
		}

		//通过文件通道拷贝文件
		try (
				FileInputStream fileInputStream = (new FileInputStream(srcFile));
				FileOutputStream fileOutputStream = new FileOutputStream(destFile);
				FileChannel in = fileInputStream.getChannel();//得到对应的文件通道
				FileChannel out = fileOutputStream.getChannel();//得到对应的文件通道
		) {
			// Copies in.size() bytes from position 0 into the destination channel.
			// Try-with-resources closes the streams and channels, and any IOException yields
			// false.
			in.transferTo(0, in.size(), out);//连接两个通道，并且从in通道读取，然后写入out通道
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	/**
	 * 创建文件及其父文件夹.如果文件已存在，直接返回true
	 * @param createFile 需要创建的文件
	 * @return 成功，返回 true,失败返回false;
	 */
	public static boolean createFile(File createFile) {
		// Any existing path, file or folder, counts as success.
		if (createFile.exists()) {
			return true;
		}
		try {
			// Parent folders are created first because createNewFile does not create them.
			if (createFile.getParentFile() != null && !createFile.getParentFile().exists()) {
				// 创建文件所在目录不存在，创建父目录
				if (!new File(createFile.getParent()).mkdirs()) {
					return false;
				}
			}
			if (!createFile.exists()) {
				// createNewFile returns false when the file already exists by the time it runs,
				// and that is reported as failure.
				if (createFile.createNewFile()) {
					return true;
				}
				return false;
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 创建文件夹及其父文件夹。
	 * @param directory 目录路径
	 * @return 目录为空返回false，父目录创建失败返回false，目录创建失败返回false，否则返回true。
	 */
	public static boolean createDirectory(File directory) {
		if (null == directory || StringUtils.isNullOrEmpty(directory.getPath())) {
			return false;
		}
		if (directory.exists()) {
			return true;
		}
		// 尝试着创建父目录
		if (directory.getParentFile() != null && !directory.getParentFile().exists()) {
			// 创建文件所在目录不存在，创建父目录
			if (!new File(directory.getParent()).mkdirs()) {
				return false;
			}
		}
		if (!directory.exists()) {
			boolean isSuccess = directory.mkdirs();
			if (!isSuccess) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 创建一个临时文件。<br>
	 *
	 * @param prefix 文件名，【不包含文件名后缀和扩展名】
	 * @param suffix 文件扩展名，开头的"."可有可无
	 * @param deleteOnExit 是否在虚拟机退出时删除
	 * @return 临时文件，多次创建失败时返回null
	 */
	public static File createTempFile(String prefix, String suffix, boolean deleteOnExit) {

		return createTempFileWithRetry(prefix, suffix, deleteOnExit, 0);
	}

	private static File createTempFileWithRetry(String prefix, String suffix, boolean deleteOnExit, int retryCount) {
		// At most 11 attempts are made: calls with retryCount 0 through 10 go on, and the call
		// with 11 returns null.
		if (retryCount > 10) {
			return null;
		}
		retryCount++;
		if (StringUtils.isNullOrEmpty(prefix)) {
			// A null or empty prefix is replaced by a time-based name.
			prefix = "temp" + System.currentTimeMillis();
		}
		// One trailing dot is removed from the prefix and one leading dot from the suffix, so "a."
		// with ".txt" becomes "a.txt" and not "a..txt".
		if (prefix.endsWith(".")) {
			prefix = prefix.substring(0, prefix.length() - 1);
		}
		if (suffix != null && suffix.startsWith(".")) {
			suffix = suffix.substring(1);
		}
		String tempfileStr = new File(PathUtils.getTempFolder() + prefix + "." + suffix).getAbsolutePath();
		// The name is made unused only after it is built, so an existing "temp.txt" leads to
		// "temp_1.txt".
		tempfileStr = getAvailableFileName(tempfileStr);
		File tempFile = new File(tempfileStr);
		if (createFile(tempFile)) {
			if (deleteOnExit) {
				tempFile.deleteOnExit();
			}

			return tempFile;
		}
		// The retry receives the prefix and suffix as already trimmed.
		return createTempFileWithRetry(prefix, suffix, deleteOnExit, retryCount);
	}

	/**
	 * <p>根据传入路径返回一个目录下的路径，这个路径是根据传入路径生成，如果存在，则在结尾加入一个健壮的数字</p>
	 * 例如:其中C:/tempsk/222.udb已存在：<br>
	 *
	 * 输入：路径C:/tempsk/222.udb 返回：路径C:/tempsk/222_1.udb。
	 *
	 */
	public static String getAvailableFileName(String filePath) {
		return getAvailableFilePath(filePath);
	}

	/**
	 * 获取上级文件夹名称，文件不存在时返回null
	 * 例如:"C:/Data/User/temp_1/testdataLog.txt"返回为temp_1
	 * @param filePath 文件路径
	 */
	public static String getParentFileName(String filePath) {
		if (StringUtils.isNullOrEmpty(filePath)) {
			return null;
		}
		File file = new File(filePath);
		if (!file.exists()) {
			return null;
		}
		// Going through the absolute file means a relative name such as "a.txt" still has a
		// parent, the working directory.
		return file.getAbsoluteFile().getParentFile().getName();

	}

	/**
	 * @param filter 需要删除的包含在文件名称中的字符串
	 */
	public static boolean delete(File file1, String filter) {
		boolean result = true;
		try {
			if (file1.exists()) {
				if (file1.isDirectory()) {
					File[] files = file1.listFiles();
					for (int i = 0; i < files.length; i++) {
						result = delete(files[i], filter);
						if (!result) {
							break;
						}
					}
				}
				// Children are visited whether or not their own names match, and any entry, folder
				// or file, is deleted only when its name contains the filter.
				if (file1.getName().contains(filter)) {
					result = file1.delete();
				}
			} else {
				result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return result;
	}

	/**
	 * 读取文件文件内容(UTF-8编码)
	 * @param path String 文件路径
	 * @return String 文件内容，程序异常返回空字符串
	 */
	public static String read(String path) {
		String content = "";
		if (StringUtils.isNullOrEmpty(path)) {
			return content;
		}

		// A missing file gives "" without any attempt to read it.
		if (exists(path)) {
			content = read(path, StandardCharsets.UTF_8);
		}
		return content;
	}

	/**
	 * 读取文件文件内容
	 * @param path String 文件路径
	 * @param charset 编码格式
	 * @return String 文件内容，程序异常返回空字符串
	 */
	public static String read(String path, Charset charset) {
		String result = "";
		BufferedReader bufferReader = null;

		try {
			StringBuilder st = new StringBuilder();
			String len = "";

			FileInputStream fileInputStream = new FileInputStream(path);
			bufferReader = new BufferedReader(new InputStreamReader(fileInputStream, charset));
			// Lines are joined again with "\n", so CRLF files come back with LF, and a non-empty
			// result always ends with "\n".
			while ((len = bufferReader.readLine()) != null) {
				st.append(len).append("\n");
			}
			result = st.toString();
		} catch (Exception e) {
			// The error is printed and "" is returned, because result is set only after the whole
			// file has been read.
			e.printStackTrace();
		} finally {
			// The reader is closed in finally, which also closes the FileInputStream it wraps.
			if (bufferReader != null) {
				try {
					bufferReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

}
