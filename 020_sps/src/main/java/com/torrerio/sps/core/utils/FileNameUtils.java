package com.torrerio.sps.core.utils;

import cn.hutool.core.io.file.FileNameUtil;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOCase;

/**
 * Static helpers for file-name checks. Invalid-character tests go to Hutool and wildcard matching
 * goes to commons-io.
 */
public class FileNameUtils {

  // ==========================================================================================
  // Constructors
  // ==========================================================================================

  private FileNameUtils() {}

  // ==========================================================================================
  // Methods
  // ==========================================================================================

  /**
   * 测试文件名称中是否包含非法字符，合法返回`false`
   * 
   * @param fileName 文件名称
   * @return 合法返回`false`
   */
  public static boolean containsInvalid(String fileName) {
    // Returns true when the name contains an invalid character, so a valid name gives false.
    return FileNameUtil.containsInvalid(fileName);
  }

  /**
   * 检查文件名称是否匹配到通配符
   * 
   * @see #wildcardMatch(String, String, boolean)
   */
  public static boolean wildcardMatch(String filename, String wildcardMatcher) {
    // The commons-io two-argument form always matches case-sensitively, whatever the platform.
    return FilenameUtils.wildcardMatch(filename, wildcardMatcher);
  }

  /**
   * The case rule follows the running operating system, so the same pattern can match on Windows
   * and fail elsewhere.
   */
  public static boolean wildcardMatchOnSystem(String filename, String wildcardMatcher) {
    return FilenameUtils.wildcardMatchOnSystem(filename, wildcardMatcher);
  }

  /**
   * 检查文件名称是否匹配到通配符
   * 
   * <pre>
   * {@code
   *   boolean res = FileNameUtils.wildcardMatch("sss.txt", "*.txt", true);
   *   assert res == true;
   * }
   * </pre>
   * 
   * @param filename 文件名称
   * @param wildcardMatcher 通配符
   * @param caseSensitivity 是否区分大小写
   */
  public static boolean wildcardMatch(String filename, String wildcardMatcher, boolean caseSensitivity) {
    if (caseSensitivity) {
      return wildcardMatch(filename, wildcardMatcher);
    } else {
      // Example: "SSS.TXT" matches "*.txt" here but not with caseSensitivity true.
      return FilenameUtils.wildcardMatch(filename, wildcardMatcher, IOCase.INSENSITIVE);
    }
  }

}
