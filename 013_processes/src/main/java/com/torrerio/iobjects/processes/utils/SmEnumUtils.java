/*
 * Resolves display titles and display order for the library's Enum types, using SmEnumDescription
 * implementations found through SPIUtils when the class loads and kept in a static map keyed by
 * enum class. A title comes from a description's titles, then a getTitle method, then name(). Item
 * order puts a description's sorted items first and the other constants after them, and findEnum
 * matches text against either a constant's name or its title.
 */
package com.torrerio.iobjects.processes.utils;

import cn.hutool.core.util.ReflectUtil;

import com.torrerio.data.Enum;
import com.torrerio.iobjects.common.utils.SPIUtils;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.iobjects.processes.convertor.SmEnumDescription;
import com.torrerio.sps.core.Optional;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 枚举辅助类
 *
 */
public class SmEnumUtils {

  /**
   * 枚举类型与其描述的映射
   */
  private static final Map<Class<? extends Enum>, SmEnumDescription>
    descriptionsByEnumType = new HashMap<>();

  static {
    // Each discovered description is stored under its getEnumType(); when two describe the same
    // type, the later one replaces the earlier.
    SPIUtils.foreachRemaining(SmEnumDescription.class, description -> {
      // old 为被替换的描述，同一枚举类型存在多个描述时可据此排查。
      SmEnumDescription old = descriptionsByEnumType.put(description.getEnumType(), description);
    });
  }

  private SmEnumUtils() {

  }

  public static <T extends Enum> Map<T, String> createTitlesMap(Class<T> enumType) {
    Map<T, String> titles = new ConcurrentHashMap<>();
    Enum[] enums = Enum.getEnums(enumType);
    for (Enum o : enums) {
      // Every constant maps to its name(), not to a description title; computeIfAbsent keeps the
      // first entry if a constant repeats.
      T enumValue = (T) o;
      titles.computeIfAbsent(enumValue, Enum::name);
    }
    return titles;
  }

  public static SmEnumDescription findDescription(Class<? extends Enum> enumType) {
    // Lookup is by exact class, so a description registered for a supertype is not found for a
    // subclass.
    return descriptionsByEnumType.getOrDefault(enumType, null);
  }


  /**
   * 获取枚举标题。
   * <strong>获取顺序</strong>:
   * <ol>
   * <li>优先查找 {@link SmEnumDescription} 以及实现类 {@code SmEnum***Description}</li>
   * <li>其次查找类函数{@code getTitle}</li>
   * <li>最后使用{@link Enum#name()}的赋值。</li>
   * </ol>
   *
   * @param smEnum 枚举项
   * @return 获取显示标题
   */
  public static String getEnumTitle(Enum smEnum) {
    if (smEnum == null) {
      return "";
    }
    SmEnumDescription description = findDescription(smEnum.getClass());
    if (description != null) {
      // The description's title is used only when present and non-empty; a missing entry or an
      // empty string falls through to getTitle.
      String title = Optional.ofNullable(description.getTitles())
        .filter(it -> it.containsKey(smEnum))
        .map(it -> (String) it.get(smEnum)).orElse("");
      if (!StringUtils.isNullOrEmpty(title)) {
        return title;
      }
    }
    Method titleMethod = ReflectUtil.getMethod(smEnum.getClass(), "getTitle");
    if (titleMethod != null) {
      Object result = ReflectUtil.invoke(smEnum, titleMethod);
      // A getTitle result is used only when non-empty; otherwise name() is the last fallback.
      if (!StringUtils.isNullOrEmptyString(result)) {
        return result.toString();
      }
    }
    return smEnum.name();
  }

  /**
   * 获取枚举按显示顺序的成员列表。
   *
   * @param enumType 枚举类型。
   * @return 枚举类型的按显示顺序的成员列表。
   */
  public static <T extends Enum> T[] getEnumItems(Class<T> enumType) {
    if (enumType == null) {
      return null;
    }
    Enum[] enums = Enum.getEnums(enumType);
    T[] orderedItems = (T[]) Array.newInstance(enumType, enums.length);
    SmEnumDescription desc = findDescription(enumType);
    if (desc != null) {
      Enum[] sortedItems = desc.getSortedItems();
      if (sortedItems != null) {
        // The sorted items fill the front of the array, which needs no more sorted items than
        // constants, since arraycopy throws when they exceed the array length.
        System.arraycopy(sortedItems, 0, orderedItems, 0, sortedItems.length);
      }
    }

    // Each constant not yet present goes to the first empty slot; e.g. constants A, B, C, D with
    // sorted items [C, A] give [C, A, B, D].
    for (Enum t : enums) {
      for (int j = 0; j < orderedItems.length; j++) {
        if (t == orderedItems[j]) {
          break;
        }
        if (orderedItems[j] == null) {
          orderedItems[j] = (T) t;
          break;
        }
      }
    }

    return orderedItems;
  }

  /**
   * 找到指定标题的枚举
   *
   * @param enumType   枚举类型。
   * @param titleOrKey 显示标题或英文
   * @return 找到指定标题的枚举, 不存在返回null.
   */
  public static <T extends Enum> T findEnum(Class<T> enumType, String titleOrKey) {
    if (enumType == null || StringUtils.isNullOrEmpty(titleOrKey)) {
      return null;
    }
    Enum[] enums = Enum.getEnums(enumType);
    for (Enum o : enums) {
      // Each constant's name is tried before its title, and constants are tried in getEnums order,
      // so the first one to match either way wins.
      if (StringUtils.stringEquals(o.name(), titleOrKey, true)) {
        return (T) o;
      }
      if (StringUtils.stringEquals(getEnumTitle(o), titleOrKey, true)) {
        return (T) o;
      }
    }
    return null;
  }

}
