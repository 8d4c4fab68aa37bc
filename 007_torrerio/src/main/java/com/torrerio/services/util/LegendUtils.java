/*
 * Looks up legend images as class-path resources and returns their URLs as strings.
 */
package com.torrerio.services.util;

import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.Theme;

import java.net.URL;

/**
 * 图例图片的地址：专题图与数据集类型的示意图片，位于类路径的 staticFiles/Theme/image/ 下，
 * 如单值专题图为 ThemeUNIQUE.png，点数据集为 DatasetPOINT.png。
 */
public final class LegendUtils {

    private static final String IMAGE_DIR = "staticFiles/Theme/image/";

    private LegendUtils() {
    }

    /**
     * @return 专题图类型的示意图片地址；没有类型或图片时为 null。
     */
    public static String getThemeImageAddress(Theme theme, ClassLoader classLoader) {
        if (theme == null || theme.type == null) {
            return null;
        }
        // The enum constant name forms the file name exactly, so the image name must match its
        // case.
        return imageAddress("Theme" + theme.type.name() + ".png", classLoader);
    }

    /**
     * @return 数据集类型的示意图片地址；没有类型或图片时为 null。
     */
    public static String getVectorImageAddress(DatasetType type, ClassLoader classLoader) {
        if (type == null) {
            return null;
        }
        return imageAddress("Dataset" + type.name() + ".png", classLoader);
    }

    private static String imageAddress(String name, ClassLoader classLoader) {
        // A null loader falls back to the one that loaded this class. The string may be a file: or
        // a jar: URL, depending on where the resource lies.
        URL url = (classLoader == null ? LegendUtils.class.getClassLoader() : classLoader).getResource(IMAGE_DIR + name);
        return url == null ? null : url.toString();
    }
}
