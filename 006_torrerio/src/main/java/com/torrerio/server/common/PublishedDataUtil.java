/*
 * Reads, writes and rewrites the workspacePath of any configuration object by reflection, so the
 * objects need no common type. Only a public, non-static String field with that name counts. For
 * any other object, reads return null and writes do nothing.
 */
package com.torrerio.server.common;

import com.torrerio.services.util.Tool;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.apache.commons.lang3.StringUtils;

/**
 * 读写服务提供者配置中所发布的数据（工作空间）路径，即配置的 workspacePath 属性。
 */
public class PublishedDataUtil {
    private static final String DATA_PATH_FIELD = "workspacePath";

    /**
     * @return 配置中的数据路径；配置为 null 或没有该属性时为 null
     */
    public static String get(Object config) {
        Field field = getField(config);
        if (field == null) {
            return null;
        }
        try {
            Object value = field.get(config);
            return value == null ? null : value.toString();
        } catch (IllegalAccessException e) {
            // A field that cannot be read is treated like a missing one.
            return null;
        }
    }

    public static void set(Object config, String path) {
        Field field = getField(config);
        if (field == null) {
            return;
        }
        try {
            field.set(config, path);
        } catch (IllegalAccessException e) {
            // 字段不可写时保持原值
        }
    }

    /**
     * 把配置中相对于 iServer 的数据路径换成完整路径
     */
    public static void replaceDataPath(Object config) {
        String path = get(config);
        // Null or blank paths are left unchanged. Only a non-blank path goes through the
        // application-path lookup and is written back.
        if (StringUtils.isNotBlank(path)) {
            set(config, Tool.getApplicationPath(path));
        }
    }

    private static Field getField(Object config) {
        if (config == null) {
            return null;
        }
        try {
            // getField sees only public fields, inherited ones included, so a private
            // workspacePath is treated as absent.
            Field field = config.getClass().getField(DATA_PATH_FIELD);
            if (field.getType() != String.class || Modifier.isStatic(field.getModifiers())) {
                return null;
            }
            return field;
        } catch (NoSuchFieldException e) {
            return null;
        }
    }
}
