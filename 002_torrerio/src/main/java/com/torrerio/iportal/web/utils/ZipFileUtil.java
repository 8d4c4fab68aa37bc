/*
 * Wraps zip4j for folder compression with an optional AES-256 password and comment, for full or
 * single-entry extraction, and for archive checks: validity, encryption, comment and
 * compression-ratio screening. Each method opens its own ZipFile in try-with-resources, so no
 * archive state is shared between calls. Every caught exception is logged, with the message at
 * warn and the stack at debug, and becomes false or a default value instead of being thrown.
 */
package com.torrerio.iportal.web.utils;

import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.File;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.AbstractFileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * Zip4j
 * 
 *
 */
public class ZipFileUtil {
    private ZipFileUtil() {
    }

	private static final ResourceManager resourceManager =
			new ResourceManager(IPortalResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(ZipFileUtil.class, resourceManager);
    /**
     * 2^30 bytes, used as a size limit in zipBombDetected.
     */
    private static final long oneGigabyte = 0x40000000L;
    /**
     * Compressed-to-uncompressed ratio below which an archive counts as a bomb; 0.01 means more
     * than 100 times expansion.
     */
    private static final double compressionRatioThreshold = 0.01;

	/**
	 * 压缩使用密码保护
	 * @param folderToAdd
	 * @param destZipFile
	 * @param password
	 * @param comment 注释
	 * @return
	 */
    public static boolean compressionFolder(File folderToAdd, File destZipFile, String password, String comment) {
    	// Only null selects the unencrypted overload; an empty password still takes the encrypted
    	// path.
    	if (password == null) {
			return compressionFolder(folderToAdd, destZipFile, comment);
		}
        boolean result = false;
        if(ObjectUtils.allNotNull(folderToAdd, destZipFile)) {
            ZipParameters zipParameters = new ZipParameters();
            zipParameters.setEncryptFiles(true);
            zipParameters.setEncryptionMethod(EncryptionMethod.AES);
            zipParameters.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
            try(ZipFile zip = new ZipFile(destZipFile, password.toCharArray())) {
                zip.addFolder(folderToAdd, zipParameters);
				if (comment != null) {
					zip.setComment(comment);
				}
                // Reached only after the folder and comment were written without exception. A null
                // folder or destination returns false without touching disk.
                result = true;
            } catch (Exception e) {
				logger.warn(e.getMessage());
				logger.debug(e.getMessage(), e);
            }
        }
        return result;
	}

	/**
	 * 无密码的压缩
	 * @param folderToAdd
	 * @param destZipFile
	 * @param comment 注释
	 * @return
	 */
	public static boolean compressionFolder(File folderToAdd, File destZipFile, String comment) {
		boolean result = false;
		if(ObjectUtils.allNotNull(folderToAdd, destZipFile)) {
			try(ZipFile zip = new ZipFile(destZipFile)) {
				zip.addFolder(folderToAdd);
				if (comment != null) {
					zip.setComment(comment);
				}
				result = true;
			} catch (Exception e) {
				logger.warn(e.getMessage());
				logger.debug(e.getMessage(), e);
			}
		}
		return result;
	}

	/**
	 * 无密码且无注释的压缩
	 * @param folderToAdd
	 * @param destZipFile
	 * @return
	 */
	public static boolean compressionFolder(File folderToAdd, File destZipFile) {
		return compressionFolder(folderToAdd, destZipFile, null);
	}

	/**
	 * 无密码或有密码解压
	 * @param srcZipFile
	 * @param destPath
	 * @param password
	 * @return
	 */
	public static boolean decompress(File srcZipFile, String destPath, String password) {
		boolean result = false;
		if(ObjectUtils.allNotNull(srcZipFile, destPath)) {
			// A blank or null password is handed to zip4j as null, meaning no password.
			try(ZipFile zip = new ZipFile(srcZipFile, StringUtils.isNotBlank(password) ? password.toCharArray() : null)) {
				zip.extractAll(destPath);
				result = true;
			} catch (Exception e) {
				logger.warn(e.getMessage());
				logger.debug(e.getMessage(), e);
			}
		}
		return result;
	}

	/**
	 * 无密码或有密码解压指定文件
	 * @param srcZipFile
	 * @param fileName zip中单个文件的相对路径
	 * @param destPath
	 * @param password
	 * @return
	 */
	public static boolean decompressFile(File srcZipFile, String fileName, String destPath, String password) {
		boolean result = false;
		// Both fileName and destPath must be non-blank, unlike decompress, which only checks for
		// null.
		if(srcZipFile != null && StringUtils.isNoneBlank(fileName, destPath)) {
			try(ZipFile zip = new ZipFile(srcZipFile, StringUtils.isNotBlank(password) ? password.toCharArray() : null)) {
				zip.extractFile(fileName, destPath);
				result = true;
			} catch (Exception e) {
				logger.warn(e.getMessage());
				logger.debug(e.getMessage(), e);
			}
		}
		return result;
	}

	/**
	 * 判断是否是zip文件
	 * 不是zip格式或0KB的文件返回false，否则返回true
	 * @param srcZipFile
	 * @return
	 */
	public static boolean isValidZipFile(File srcZipFile) {
		// Null or zero-length files return false before zip4j is opened.
		if(srcZipFile != null && srcZipFile.length() > 0) {
			try(ZipFile zip = new ZipFile(srcZipFile)) {
				return zip.isValidZipFile();
			} catch (Exception e) {
				logger.warn(e.getMessage());
				logger.debug(e.getMessage(), e);
			}
		}
		return false;
	}

	/**
	 * 判断压缩文件是否加密
	 * @param srcZipFile
	 * @return
	 */
	public static boolean isEncrypted(File srcZipFile) {
		if(srcZipFile != null) {
			try(ZipFile zip = new ZipFile(srcZipFile)) {
				// False is also returned for a null file or on error, so the result cannot tell an
				// unreadable archive from an unencrypted one.
				return zip.isEncrypted();
			} catch (Exception e) {
				logger.warn(e.getMessage());
				logger.debug(e.getMessage(), e);
			}
		}
		return false;
	}

	/**
	 * 获取压缩文件注释的字符串
	 * @param srcZipFile
	 * @return
	 */
	public static String getComment(File srcZipFile) {
		// Starts as an empty string, which is returned for a null file or on error; otherwise
		// whatever zip4j reports is returned.
		String comment = "";
		if(srcZipFile != null) {
			try(ZipFile zip = new ZipFile(srcZipFile)) {
				comment = zip.getComment();
			} catch (Exception e) {
				logger.warn(e.getMessage());
				logger.debug(e.getMessage(), e);
			}
		}
		return comment;
	}

	/**
	 * 判断是否存在ZIP炸弹，即压缩比例识别
	 * 存在返回true，否则返回false
	 * @param srcZipFile
	 * @return
	 */
	public static boolean zipBombDetected(File srcZipFile) {
		// The AtomicBoolean lets the lambda set the result, since a local boolean cannot be
		// assigned inside it. It stays false for a null file or on any error.
		AtomicBoolean detected = new AtomicBoolean(false);
		Optional.ofNullable(srcZipFile).ifPresent(srcFile -> {
			try(ZipFile zip = new ZipFile(srcFile)) {
				// Compressed size is the archive's length on disk; uncompressed size is the sum
				// over all entry headers.
				long compressedSize = zip.getFile().length();
				long uncompressedSize = zip.getFileHeaders().stream()
						.mapToLong(AbstractFileHeader::getUncompressedSize).sum();
				// Example: a 1 MB archive declaring 200 MB of content gives 0.005, below 0.01, so
				// it is flagged. An archive with no declared content divides by zero and gives
				// Infinity or NaN, which never passes this check.
				if((double) compressedSize / uncompressedSize < compressionRatioThreshold) {
					//近100倍压缩的zip文件
					detected.set(true);
				}else {
					//TODO 需要定义自己的规则
					detected.set(uncompressedSize >= oneGigabyte && compressedSize < 0.1);
				}
			} catch (Exception e) {
				logger.warn(e.getMessage());
				logger.debug(e.getMessage(), e);
			}
		});

		return detected.get();
	}
}
