/*
 * Static helpers that write Java strings, lists and maps onto a caller-supplied FlatBufferBuilder
 * as string or table offsets, and read a StringVector back into an array or list. Missing input
 * gives ERROR_OFFSET (0) for a single string and an empty array for the list and map helpers. The
 * map helper writes one PropertyMsg table per entry. The nested-map helper reuses it for each
 * inner map and wraps the result in a PropertyMsgMap under the outer key. Every returned offset is
 * only meaningful on the builder it came from, so the caller must place it in a vector or table on
 * that same builder.
 */
package com.torrerio.sps.core.serializer.flatbuf;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.StringVector;
import com.torrerio.sps.core.serializer.flatbuf.message.PropertyMsg;
import com.torrerio.sps.core.serializer.flatbuf.message.PropertyMsgMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * FlatBuffers 工具类
 **/
public class FlatBuffersUtil {

    /**
     * Sentinel returned in place of an offset when there is nothing to write; metaObjectToOffsets
     * compares against it to drop entries that produced no table.
     */
    public static final int ERROR_OFFSET = 0;

    /**
     * 私有构造方法
     */
    private FlatBuffersUtil() {
    }


    /**
     * 通过 flatBufferBuilder 构建指定string 的 offset 值
     *
     * @param flatBufferBuilder
     * @param string
     * @return
     */
    public static int createStringOffset(FlatBufferBuilder flatBufferBuilder, String string) {
        // A null builder or null string yields 0 instead of throwing, so callers can pass a null
        // id or title straight through.
        if (flatBufferBuilder == null || string == null) {
            return ERROR_OFFSET;
        }
        return flatBufferBuilder.createString(string);
    }

    /**
     * 构建列表类型的 数据值 offset 列表
     *
     * @param flatBufferBuilder
     * @param list
     * @return
     */
    public static int[] createListStringOffsets(FlatBufferBuilder flatBufferBuilder, List<String> list) {
        // A null or empty list gives an empty array; a null element inside the list leaves 0 at
        // its position, because createStringOffset returns ERROR_OFFSET for it.
        if (flatBufferBuilder == null || list == null || list.isEmpty()) {
            return new int[]{};
        }

        int[] ints = new int[list.size()];
        for (int i = 0; i < list.size(); i++) {
            String s = list.get(i);
            int dataValueOffset = createStringOffset(flatBufferBuilder, s);
            ints[i] = dataValueOffset;
        }
        return ints;
    }

    /**
     * 创建 map 类型的offset 列表
     *
     * @param flatBufferBuilder
     * @param values
     */
    public static int[] createMapStringOffsets(FlatBufferBuilder flatBufferBuilder, Map<String, String> values) {

        if (flatBufferBuilder == null || values == null || values.isEmpty()) {
            return new int[]{};
        }

        List<Integer> offsets = new ArrayList<>();
        // The resulting array follows the map's own iteration order, so entry order in the buffer
        // is whatever the map implementation yields.
        values.forEach((propName, propVal) -> {
            int keyOffset = FlatBuffersUtil.createStringOffset(flatBufferBuilder, propName);
            int valueOffset = FlatBuffersUtil.createStringOffset(flatBufferBuilder, propVal);
            // Key and value strings are created before startPropertyMsg because FlatBuffers does
            // not allow strings to be written while a table is open.
            PropertyMsg.startPropertyMsg(flatBufferBuilder);
            PropertyMsg.addValue(flatBufferBuilder, valueOffset);
            PropertyMsg.addKey(flatBufferBuilder, keyOffset);
            int offset = PropertyMsg.endPropertyMsg(flatBufferBuilder);
            offsets.add(offset);
        });

        return listIntegerToArray(offsets);
    }

    /**
     * 创建复合类型map 列表的 offset
     *
     * @param flatBufferBuilder
     * @param values
     * @return
     */
    public static int[] createNestMapStringOffsets(FlatBufferBuilder flatBufferBuilder, Map<String, Map<String, String>> values) {
        if (flatBufferBuilder == null || values == null || values.isEmpty()) {
            return new int[]{};
        }
        List<Integer> offsets = new ArrayList<>();
        values.forEach((subKey, subValues) -> {
            // The inner map's PropertyMsg tables and the key string must all exist before
            // createPropertyMsgMap builds the table in one call; a null or empty inner map gives
            // an empty value vector.
            int[] valueOffsets = FlatBuffersUtil.createMapStringOffsets(flatBufferBuilder, subValues);
            int keyOffset = FlatBuffersUtil.createStringOffset(flatBufferBuilder, subKey);
            int valueVectorOffset = PropertyMsgMap.createValueVector(flatBufferBuilder, valueOffsets);
            int mapOffset = PropertyMsgMap.createPropertyMsgMap(flatBufferBuilder, keyOffset, valueVectorOffset);
            offsets.add(mapOffset);
        });
        return listIntegerToArray(offsets);
    }

    /**
     * integer 列表转为数组
     *
     * @param list
     * @return
     */
    public static int[] listIntegerToArray(List<Integer> list) {
        if (list == null) {
            return new int[]{};
        }

        // Each element is unboxed, so the list must not contain null entries; a null list gives an
        // empty array.
        return list.stream().mapToInt(Integer::intValue).toArray();
    }


    /**
     * stringVector 转为 字符串数组
     *
     * @param stringVector
     * @return
     */
    public static String[] stringVectorToArray(StringVector stringVector) {
        if (stringVector == null) {
            return new String[]{};
        }

        // Elements are copied one by one in vector order; a vector of length 0 gives an empty
        // array.
        int length = stringVector.length();
        String[] strings = new String[length];
        for (int i = 0; i < length; i++) {
            strings[i] = stringVector.get(i);
        }
        return strings;
    }

    /**
     * stringVector 转为 字符串列表
     *
     * @param stringVector
     * @return
     */
    public static List<String> stringVectorToList(StringVector stringVector) {
        // Builds a new list from the array copy, so a null vector gives an empty list.
        return Arrays.stream(stringVectorToArray(stringVector)).collect(Collectors.toList());
    }

    /**
     * Object 类型转为 String 的方法
     * @param values
     * @param flatBufferBuilder
     * @return
     */
    public static int[] createStringValuesVector(Object[] values, FlatBufferBuilder flatBufferBuilder) {
        // Only the builder is checked, so values must not be null. Each element is written through
        // String.valueOf: 42 becomes "42" and a null element becomes "null".
        if (flatBufferBuilder == null) {
            return new int[0];
        }

        int[] valueOffsets = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            valueOffsets[i] = flatBufferBuilder.createString(String.valueOf(values[i]));
        }
        return valueOffsets;
    }
}
